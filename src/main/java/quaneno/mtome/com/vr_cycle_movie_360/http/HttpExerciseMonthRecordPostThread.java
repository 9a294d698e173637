/*
 * Worker thread that asks the monthly-record endpoint for one user's month and forwards the reply
 * to the exercise activity. It runs only when the application data reports a connection, and sends
 * id, month and the app language as form fields. Each response line containing "result" goes to
 * serverResultDataProcess whole. Any other line, and any exception, sends "service_err_000"
 * instead. The endpoint URL is the first argument, which lets the activity route the answer.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpExerciseMonthRecordPostThread extends Thread {

    private ExerciseActivity exerciseActivity;
    private DataApplication mAppData;
    private String id;
    private String month;

    public HttpExerciseMonthRecordPostThread(DataApplication appData, ExerciseActivity activity, String id, String month) {
        mAppData = appData;
        exerciseActivity = activity;
        this.id = id;
        this.month = month;
    }

    @Override
    public void run() {
        try {

            if (mAppData.wifiDataConnect(exerciseActivity)) {
                URL url = new URL("https://www.fitserver.example:4443/vr_cycle/exercise_Monthly_Record_360"); // URL 설정
                HttpURLConnection http = (HttpURLConnection) url.openConnection(); // 접속
                http.setDoOutput(true); // 내용을 서버로 전송할것(post로 전송할것)
                http.setRequestMethod("POST"); // POST로 전송

                // The connect timeout is 10 s and the read timeout 15 s; either one ending throws
                // into the catch below.
                http.setConnectTimeout(10000);
                http.setReadTimeout(15000);

                // With id "u1" and month "05", the body reads id=u1&month=05&language= followed by
                // whatever getLanguage returns.
                String data = "id=" + id + "&month=" + month + "&language=" + mAppData.getLanguage();
                Log.e("appnet", "HttpExerciseMonthRecordPostThread data : " + data);

                // 데이터를 써주는 부분
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                outStream.write(data); // 보내기
                outStream.flush(); // 다음 통신을 위해 비우기

                // 서버에서 주는 응답 정보 받아오는 부분
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    Log.e("appnet", "HttpExerciseMonthRecordPostThread line : " + temp);
                    // The activity receives the full matching line to parse. Blank or unrelated
                    // lines still trigger a callback, carrying the error token.
                    if (temp.contains("result")) {
                        exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Monthly_Record_360", temp);
                    } else {
                        exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Monthly_Record_360", "service_err_000");
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("appnet", "HttpExerciseMonthRecordPostThread e : " + e);
            // Timeouts, unreachable hosts and HTTP error statuses all end here with the same error
            // token as an unmatched line.
            exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Monthly_Record_360", "service_err_000");
        }
    }
}
