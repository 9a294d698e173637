/*
 * Uploads one finished exercise record to the server and reports the answer to the exercise
 * activity: count, calories, distance and time, plus the user's exercise level, language and time
 * zone. On a SUCCESS line it first clears the application's temporarily saved exercise data and
 * moves to a new unique number, then calls getSaveExThreadData. FAIL lines are passed on
 * unchanged, and an exception passes service_err_000. If wifiDataConnect returns false, nothing is
 * sent and no callback happens.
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

public class HttpSaveExDataThread extends Thread{

	private ExerciseActivity mMainActivity;
	private String mID;
	private String mCount;
	private String mKcal;
	private String mDistance;
	private String mTime;
	private DataApplication mAppData;
	
	public HttpSaveExDataThread(ExerciseActivity main, String id, String count, String kcal, String distance, String time, DataApplication appData) {
		this.mMainActivity = main;
		this.mID = id;
		this.mCount = count;
		this.mKcal = kcal;
		this.mDistance = distance;
		this.mTime = time;
		this.mAppData = appData;
	}
	
	public void run(){
		
		try {
			if (mAppData.wifiDataConnect(mMainActivity)) {
				String urlStr = "https://www.vrserver.example:4443/vr_cycle/exercise_Save_360";

				URL url = new URL(urlStr);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");

				// Fields go in a fixed order and are appended without encoding; for example,
				// id=u1&ex_count=30&ex_kcal=12.5 and so on, through the timezone value.
				String data = "id=" + mID + "&ex_count=" + mCount + "&ex_kcal=" + mKcal + "&ex_distance=" + mDistance + "&ex_time=" + mTime + "&ex_level=" + mAppData.getUserExerciseLevel() + "&language=" + mAppData.getLanguage() + "&timezone=" + mAppData.getTimeZone();
				Log.e("quaneno", "HttpSaveExDataThread data : " + data);

				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					Log.e("quaneno", "HttpSaveExDataThread result : " + line);
					if (line.contains("SUCCESS")) {
						//저장 성공 시 임시 저장된 운동 기록을 비움
						mAppData.setUniqueNum(mAppData.getNewUniNum());
						mAppData.savedTempData(false);
						mAppData.saveExDataToTemp("");
						mMainActivity.getSaveExThreadData(line);

					} else if (line.contains("FAIL")) {
						// A FAIL line leaves the temporary record untouched, so the stored
						// exercise data remains after a rejected save.
						mMainActivity.getSaveExThreadData(line);
					}

				}

				wr.close();
				reader.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The exception path also leaves the temporary record in place and reports the fixed
			// code instead of a server line.
			mMainActivity.getSaveExThreadData("service_err_000");
		}
		
	}
	
}
