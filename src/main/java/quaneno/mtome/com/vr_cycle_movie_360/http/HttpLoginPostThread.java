/*
 * Worker thread that performs the member login POST and passes each reply line to the login
 * activity. It runs only when the application data reports a connection. The request sends id,
 * URL-encoded password, stored push token, device SDK level, model and brand, language, timezone
 * and a fixed app version. Lines containing SUCCESS or FAIL go through unchanged; other lines and
 * exceptions become "service_err_000". The result is the first argument and the endpoint URL the
 * second.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpLoginPostThread extends Thread {

    private LoginActivity loginActivity;
    private DataApplication mAppData;
    private String id;
    private String pw;

    public HttpLoginPostThread(DataApplication appData, LoginActivity activity, String id, String pw) {
        mAppData = appData;
        loginActivity = activity;
        this.id = id;
        this.pw = pw;
    }

    @Override
    public void run() {
        try {
            if (mAppData.wifiDataConnect(loginActivity)) {
                URL url = new URL("https://www.fitserver.example:4443/vr_cycle/member_Login_360"); // URL 설정
                HttpURLConnection http = (HttpURLConnection) url.openConnection(); // 접속
                http.setDoOutput(true); // 내용을 서버로 전송할것(post로 전송할것)
                http.setRequestMethod("POST"); // POST로 전송

                // The read timeout is 10 s and the connect timeout 15 s; either one firing ends in
                // the catch.
                http.setReadTimeout(10000);
                http.setConnectTimeout(15000);

                // The password goes through UTF-8 form encoding, so "p&w=1" is sent as "p%26w%3D1"
                // and cannot split into extra fields. SDK_INT, MODEL and BRAND come from the
                // running device.
                String data = "id=" + id + "&pw=" + URLEncoder.encode(pw, "UTF-8") + "&token=" + mAppData.getToken_Id() +
                        "&os_version=" + Build.VERSION.SDK_INT + "&device_model=" + Build.MODEL +
                        "&device_brand=" + Build.BRAND + "&language=" + mAppData.getLanguage() +
                        "&timezone=" + mAppData.getTimeZone() + "&app_version=1.11.1";
                // the password is left out of the log
                Log.e("appnet", "HttpLoginPostThread data : id=" + id);

                // 데이터를 써주는 부분
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                outStream.write(data); // 보내기

                outStream.flush(); // 다음 통신을 위해 비우기

                // 서버에서 주는 응답 정보 받아오는 부분
                String temp;
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                // One callback per line runs on this background thread, so a multi-line reply
                // calls the activity several times.
                while ((temp = reader.readLine()) != null) {
                    Log.e("appnet", "HttpLoginPostThread line : " + temp);
                    if (temp.contains("SUCCESS") || temp.contains("FAIL")) {
                        loginActivity.serverResultProcess(temp, "https://www.fitserver.example:4443/vr_cycle/member_Login_360");
                    } else {
                        loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/member_Login_360");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("appnet", "HttpLoginPostThread Exception : " + e.getMessage());
            // Network, timeout and HTTP-status failures all surface to the activity as the same
            // error token.
            loginActivity.serverResultProcess("service_err_000", "https://www.fitserver.example:4443/vr_cycle/member_Login_360");
        }
    }
}
