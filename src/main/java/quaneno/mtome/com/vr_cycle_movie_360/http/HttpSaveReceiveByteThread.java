/*
 * Reports a byte count for the current user to the server and only logs the answer. Whatever
 * happens in between, the finally block calls sendByteFinished. Success, FAIL, an exception or a
 * false wifi check all end with that one notification. The activity learns that the attempt is
 * over but not how it went.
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

public class HttpSaveReceiveByteThread extends Thread{
	
	private ExerciseActivity mMainActivity;
	private String mByte;
	private DataApplication mAppData;
	
	public HttpSaveReceiveByteThread(ExerciseActivity main, String bytes, DataApplication appData) {
		this.mMainActivity = main;
		this.mByte = bytes;
		this.mAppData = appData;
	}
	
	public void run(){
		
		try {
			if (mAppData.wifiDataConnect(mMainActivity)) {

				URL url = new URL("https://www.vrserver.example:4443/vr_cycle/download_Information");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");

				// The user id is read from stored user data under the key user_id, and the size
				// string is sent exactly as passed to the constructor.
				String data = "id=" + mAppData.getUserData("user_id") + "&size=" + mByte;
				Log.e("quaneno", "HttpSaveReceiveByteThread data : " + data);

				OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String line = null;
				while((line = reader.readLine()) != null) {
					Log.e("quaneno", "HttpSaveReceiveByteThread result : " + line);

					// Lines containing neither SUCCESS nor FAIL are only logged by the line above.
					if (line.contains("SUCCESS")) {
						Log.e("quaneno", "바이트 보내기 성공");

					} else if (line.contains("FAIL")) {
						Log.e("quaneno", "바이트 보내기 실패");
					}

				}

				wr.close();
				reader.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including when wifiDataConnect returns false, because that
			// check sits inside the try.
			mMainActivity.sendByteFinished();
		}
		
	}
	
	
}
