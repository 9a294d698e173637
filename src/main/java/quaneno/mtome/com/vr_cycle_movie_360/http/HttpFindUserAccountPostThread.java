/*
 * Worker thread that sends an email address to the find-ID-and-password endpoint and forwards the
 * reply to the login activity. It does nothing when the application data reports no connection.
 * When there is a connection, it posts the encoded email and the app language. Lines containing
 * SUCCESS or FAIL are passed on with the endpoint URL as the second argument. Other lines and
 * exceptions report "service_err_000".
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

public class HttpFindUserAccountPostThread extends Thread {

    private LoginActivity loginActivity;
    private DataApplication mAppData;
    private String email;

    public HttpFindUserAccountPostThread(DataApplication appData, LoginActivity activity, String email) {
        mAppData = appData;
        loginActivity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        try {

            if (mAppData.wifiDataConnect(loginActivity)) {
                URL url = new URL("https://www.fitserver.example:4443/vr_cycle/find_ID_Password"); // URL 설정
                HttpURLConnection http = (HttpURLConnection) url.openConnection(); // 접속
                http.setDoOutput(true); // 내용을 서버로 전송할것(post로 전송할것)
                http.setRequestMethod("POST"); // POST로 전송

                // The read timeout is 10 s and the connect timeout 15 s; hitting either goes to
                // the catch.
                http.setReadTimeout(10000);
                http.setConnectTimeout(15000);

                String data = "email=" + URLEncoder.encode(email, "UTF-8") + "&language=" + mAppData.getLanguage();
                Log.d("devlog", "HttpFindUserAccountPostThread data : " + data);

                // 데이터를 써주는 부분
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                outStream.write(data); // 보내기

                outStream.flush(); // 다음 통신을 위해 비우기

                // 서버에서 주는 응답 정보 받아오는 부분
                String temp;
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                while ((temp = reader.readLine()) != null) {
                    // Only matching lines are logged. A non-matching line still produces a
                    // callback, silently replaced by the error token.
                    if (temp.contains("SUCCESS") || temp.contains("FAIL")) {
                        Log.d("devlog", "HttpFindUserAccountPostThread line : " + temp);
                        loginActivity.serverResultProcess(temp, "https://www.fitserver.example:4443/vr_cycle/find_ID_Password");
                    } else {
                        loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/find_ID_Password");
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions, including an HTTP error status thrown by getInputStream, report the same
            // error token to the activity.
            e.printStackTrace();
            Log.d("devlog", "HttpFindUserAccountPostThread e : " + e.getMessage());
            loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/find_ID_Password");
        }
    }
}
