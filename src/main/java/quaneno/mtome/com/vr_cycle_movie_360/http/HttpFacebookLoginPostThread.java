/*
 * Worker thread that sends a Facebook login to the server and passes the answer to the login
 * activity. When the application data reports a connection, it posts the id, the URL-encoded name,
 * the stored push token and the timezone. Lines containing SUCCESS or FAIL go through as is; other
 * lines and exceptions become "service_err_000". Unlike the exercise threads, serverResultProcess
 * takes the result first and the endpoint URL second.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpFacebookLoginPostThread extends Thread {

    private LoginActivity loginActivity;
    private DataApplication mAppData;
    private String id;
    private String name;

    public HttpFacebookLoginPostThread(DataApplication appData, LoginActivity activity, String id, String name) {
        mAppData = appData;
        loginActivity = activity;
        this.id = id;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            if (mAppData.wifiDataConnect(loginActivity)) {
                URL url = new URL("https://www.fitserver.example:4443/vr_cycle/facebook_Login_360"); // URL 설정
                HttpURLConnection http = (HttpURLConnection) url.openConnection(); // 접속
                http.setDoOutput(true); // 내용을 서버로 전송할것(post로 전송할것)
                http.setRequestMethod("POST"); // POST로 전송

                // Here the read timeout is 10 s and the connect timeout 15 s, the reverse of the
                // exercise requests.
                http.setReadTimeout(10000);
                http.setConnectTimeout(15000);

                String fb_name;
                // UTF-8 form encoding turns "Kim Lee" into "Kim+Lee" and non-ASCII letters into
                // %XX bytes. A null name makes URLEncoder throw, which ends in the catch block.
                fb_name = URLEncoder.encode(name, "UTF-8");
                // The token is the value stored by the instance-id service. If getToken_Id returns
                // null, concatenation writes the text "null".
                String data = "id=" + id + "&name=" + fb_name +
                        "&token=" + mAppData.getToken_Id() +
                        "&timezone=" + mAppData.getTimeZone();
                Log.e("appnet", "HttpFacebookLoginPostThread data : " + data);

                // 데이터를 써주는 부분
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                outStream.write(data); // 보내기

                outStream.flush(); // 다음 통신을 위해 비우기

                // 서버에서 주는 응답 정보 받아오는 부분
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                String temp;
                // Each line read produces one callback on this background thread.
                while ((temp = reader.readLine()) != null) {
                    Log.e("appnet", "HttpFacebookLoginPostThread line : " + temp);

                    if (temp.contains("SUCCESS") || temp.contains("FAIL")) {
                        loginActivity.serverResultProcess(temp, "https://www.fitserver.example:4443/vr_cycle/facebook_Login_360");
                    } else {
                        loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/facebook_Login_360");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("appnet", "HttpFacebookLoginPostThread e : " + e.getMessage());
            // Any failure, from encoding to reading the reply, reports the same error token as an
            // unrecognized line.
            loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/facebook_Login_360");
        }
    }
}
