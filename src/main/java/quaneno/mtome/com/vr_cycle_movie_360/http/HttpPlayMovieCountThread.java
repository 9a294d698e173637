/*
 * Sends information about a played movie to the server and forwards the result line to the
 * exercise activity's getSavePlayMovieThreadData. Only lines containing SUCCESS or FAIL are
 * forwarded; other lines are just logged. An exception delivers the fixed code service_err_000
 * through the same callback. A false wifi check ends the thread without any callback.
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

public class HttpPlayMovieCountThread extends Thread{

	private ExerciseActivity mMainActivity;
	private String mPlayMovieInfo;
	private DataApplication mAppData;

	public HttpPlayMovieCountThread(ExerciseActivity main, String playMovieInfo, DataApplication appData) {
		this.mMainActivity = main;
		this.mPlayMovieInfo = playMovieInfo;
		this.mAppData = appData;
	}
	
	public void run(){
		
		try {

			if (mAppData.wifiDataConnect(mMainActivity)) {

				URL url = new URL("https://www.vrserver.example:4443/vr_cycle/frequently_Used_Videos");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");

				// The play information string is sent as the single form field data, exactly as
				// the caller built it.
				String data = "data=" + mPlayMovieInfo;
				Log.e("quaneno", "HttpPlayMovieCountThread data : " + data);

				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String line = null;
				while((line = reader.readLine()) != null) {
					Log.e("quaneno", "HttpPlayMovieCountThread result : " + line);
					// Both branches make the same call. A line containing both words goes through
					// the first branch, and a line containing neither is dropped after logging.
					if (line.contains("SUCCESS")) {
						mMainActivity.getSavePlayMovieThreadData(line);

					} else if (line.contains("FAIL")) {
						mMainActivity.getSavePlayMovieThreadData(line);
					}

				}

				wr.close();
				reader.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures go to the play-count callback too, which goes on to the exercise save.
			mMainActivity.getSavePlayMovieThreadData("service_err_000");
		}

	}
}
