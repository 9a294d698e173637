/*
 * Posts the movie list version and the current language to the server on a worker thread, then
 * hands every response line, unparsed, to the exercise activity's serverResultProcess. If
 * wifiDataConnect returns false, nothing is sent and the activity gets no callback. Any exception
 * while connecting, writing or reading is turned into a stored error reason plus a fixed FAIL
 * result string. The activity therefore sees failures through the same method it uses for server
 * answers.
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

public class HttpMovieListPostThread extends Thread {

    private DataApplication mAppData;
    private ExerciseActivity activity;
    private String movieListVersion;

    public HttpMovieListPostThread(DataApplication appData, ExerciseActivity act, String version) {
        this.mAppData = appData;
        this.activity = act;
        this.movieListVersion = version;
    }

    public void run() {

        try {
            // The connectivity check is the only gate; when it returns false the thread ends
            // silently.
            if (mAppData.wifiDataConnect(activity)) {

                //동영상 목록 버전과 언어를 보내고, 서버가 보낸 각 줄을 액티비티에서 처리한다
                URL url = new URL("https://www.vrserver.example:4443/vr_cycle/avi_Information_360");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                // The read timeout is 15 s and the connect timeout is 20 s; exceeding either
                // throws a SocketTimeoutException, which the catch below handles like any other
                // error.
                con.setReadTimeout(15000);
                con.setConnectTimeout(20000);

                // The version is inserted as given, so a version of 1.2.0 becomes version=1.2.0
                // followed by &language= and the language value.
                String data = "version=" + movieListVersion + "&language=" + mAppData.getLanguage();
                Log.e("quaneno", "HttpMovieListPostThread data : " + data);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line = null;
                // Each line is delivered as soon as it is read, so a multi-line answer gives one
                // callback per line, all running on this worker thread.
                while(((line = reader.readLine()) != null)) {
                    Log.e("quaneno", "HttpMovieListPostThread line : " + line);
                    activity.serverResultProcess(line);
                }



            }
        } catch (Exception e) {
            Log.e("quaneno", "HttpMovieListPostThread Exception : " + e.getMessage());
            // The reason is stored before the FAIL string is delivered, and e.getMessage() may be
            // null, in which case null is stored.
            activity.setErrReason(e.getMessage());
            activity.serverResultProcess("{result:FAIL,reason:service_err_000}");
            return;
        }

    }

}
