/*
 * Sends the user's id, with the language and time zone held by DataApplication, as a form POST to
 * the server's today-record endpoint on a worker thread, and reports the reply to
 * ExerciseActivity.serverResultDataProcess along with the endpoint address. A reply line that
 * contains SUCCESS or FAIL is passed on as it is. Any other line, and any exception, is reported
 * as service_err_000. The callback runs on this worker thread.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpTodayRecordPostThread extends Thread {

    private ExerciseActivity exerciseActivity;
    private DataApplication mAppData;
    private String id;

    public HttpTodayRecordPostThread(DataApplication mAppData, ExerciseActivity exerciseActivity, String id) {
        this.mAppData = mAppData;
        this.exerciseActivity = exerciseActivity;
        this.id = id;
    }

    public void run(){

        try{
            // With no usable connection the thread ends here without calling the activity, so no
            // result of any kind is reported.
            if (!mAppData.wifiDataConnect(exerciseActivity)) { // 데이터 통신 가능 여부 확인
                return;
            }
            URL url = new URL("https://www.vr-fitness.example:4443"+"/vr_cycle/today_Exercise_Record_360");
            HttpURLConnection con = (HttpURLConnection) url.openConnection(); // 서버 접속
            con.setDoOutput(true); // 쓰기모드 지정
            con.setRequestMethod("POST"); // 전송방식 -> POST
            con.setConnectTimeout(10000); //타임아웃시간설정 10초
            con.setReadTimeout(15000); //타임아웃시간설정 15초

            // For id "u1" the body begins "id=u1&language=" and then the stored language and time
            // zone are appended as they are.
            String data = "id=" + id;
            data = data +"&language=" + mAppData.getLanguage() + "&timezone=" + mAppData.getTimeZone();
            Log.e("quaneno", "HttpTodayRecordPostThread data : " + data);

            OutputStreamWriter wr = new OutputStreamWriter(new BufferedOutputStream(con.getOutputStream()));
            wr.write(data); // 데이터 저장

            // The flush pushes the body out through the buffered stream before getInputStream,
            // which completes the request and waits for the reply.
            wr.flush(); // 버퍼 비우기

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null ;
            // The callback runs once per reply line, so a reply of two lines reaches the activity
            // twice.
            while((line = reader.readLine()) != null){
                Log.e("quaneno", "HttpTodayRecordPostThread line : " + line);

                if(line.contains("SUCCESS") || line.contains("FAIL")){
                    exerciseActivity.serverResultDataProcess("https://www.vr-fitness.example:4443"+"/vr_cycle/today_Exercise_Record_360",line);
                }else{
                    //서버에서 오류발송 - SUCCESS 및 FAIL이 아닌 JSON값이 들어오므로 잘못된 경우
                    exerciseActivity.serverResultDataProcess("https://www.vr-fitness.example:4443"+"/vr_cycle/today_Exercise_Record_360","service_err_000");
                }
            }
        }catch( Exception e ){
            // This also covers the 10 s connect and 15 s read timeouts, and HTTP error statuses,
            // because getInputStream throws an IOException for those.
            e.printStackTrace();
            Log.e("quaneno", "HttpTodayRecordPostThread e : " + e.getMessage());
            //네트워크 불가 상태
            exerciseActivity.serverResultDataProcess("https://www.vr-fitness.example:4443"+"/vr_cycle/today_Exercise_Record_360","service_err_000");
        }
    }
}
