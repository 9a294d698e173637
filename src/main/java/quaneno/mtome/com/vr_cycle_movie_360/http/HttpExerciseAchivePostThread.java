/*
 * Worker thread that posts a user id to the exercise-achievement endpoint and reports every
 * response line to the exercise activity. run() does anything only when the application data
 * reports a connection; otherwise it ends with no callback at all. A line containing SUCCESS or
 * FAIL is passed through as is, while any other line or any exception becomes "FAIL". Results go
 * to serverResultDataProcess with the endpoint URL first, so the activity can tell which request
 * answered.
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

public class HttpExerciseAchivePostThread extends Thread {

    private ExerciseActivity exerciseActivity;
    private DataApplication mAppData;
    private String user_Id;

    public HttpExerciseAchivePostThread(DataApplication appData, ExerciseActivity activity, String id) {
        mAppData = appData;
        exerciseActivity = activity;
        user_Id = id;
    }

    @Override
    public void run() {
        try {

            if (mAppData.wifiDataConnect(exerciseActivity)) {
                URL url = new URL("https://www.fitserver.example:4443/vr_cycle/exercise_Achivement"); // URL 설정
                HttpURLConnection http = (HttpURLConnection) url.openConnection(); // 접속
                http.setDoOutput(true); // 내용을 서버로 전송할것(post로 전송할것)
                http.setRequestMethod("POST"); // POST로 전송

                // Connecting may take up to 10 s and each read up to 15 s. Past that, an exception
                // sends the FAIL result from the catch block.
                http.setConnectTimeout(10000);
                http.setReadTimeout(15000);

                // The body is a single form field, for example id=u1 for the user "u1".
                String data = "id=" + user_Id;
                Log.e("appnet", "HttpExerciseAchivePostThread data : " + data);

                // 데이터를 써주는 부분
                OutputStreamWriter outStream = new OutputStreamWriter(http.getOutputStream());
                outStream.write(data); // 보내기
                outStream.flush(); // 다음 통신을 위해 비우기

                // 서버에서 주는 응답 정보 받아오는 부분
                String temp;
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                // There is one callback per line, so a two-line reply reaches the activity twice.
                // These calls run on this worker thread, not the UI thread.
                while ((temp = reader.readLine()) != null) {
                    Log.e("appnet", "HttpExerciseAchivePostThread line : " + temp);
                    if (temp.contains("SUCCESS") || temp.contains("FAIL")) {
                        exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Achivement", temp);
                    } else {
                        exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Achivement", "FAIL");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions also cover an HTTP error status, because getInputStream throws in that
            // case, so the activity still receives a FAIL.
            exerciseActivity.serverResultDataProcess("https://www.fitserver.example:4443/vr_cycle/exercise_Achivement", "FAIL");
            Log.e("appnet", "HttpExerciseAchivePostThread exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
