/*
 * Fetches the music list by posting a fixed version string, then parses each response line as a
 * JSON object and delivers it to the music activity's rcvJsonResult. Failures are reported through
 * appearException: timeouts get their own code and every other exception gets a general code. If
 * wifiDataConnect returns false, the activity hears nothing.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpMusicListThread extends Thread{

	private MusicActivity mActivity;
	private DataApplication mAppData;

	public HttpMusicListThread(MusicActivity activity, DataApplication mAppData) {
		this.mActivity = activity;
		this.mAppData = mAppData;
	}
	
	public void run(){

		try {
			if (mAppData.wifiDataConnect(mActivity)) {
				URL url = new URL("https://www.vrserver.example:6443/setting/music_Information");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				// Only a connect timeout is set here, so reads use HttpURLConnection's default of
				// no timeout.
				con.setConnectTimeout(10000); //타임아웃 10초

				//고정 버전(0.0.0)을 보내 음악 목록을 받아옴
				String data = "version=0.0.0";
				Log.e("quaneno", "HttpSaveExDataThread data : " + data);

				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						con.getInputStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					Log.e("quaneno", "line : " + line);

					// Every line must be one complete JSON object. A line that does not parse
					// throws JSONException, which stops the loop and is reported as the general
					// EXCEPTION code.
					JSONObject jsonOb = new JSONObject(line);

					mActivity.rcvJsonResult(jsonOb);
				}
				wr.close();
				reader.close();

			}
		} catch(SocketTimeoutException e) {
			e.printStackTrace();
			mActivity.appearException("EXCEPTION_SOCKET_TIME_OUT");

		} catch (Exception e) {
			mActivity.appearException("EXCEPTION");
		}
	}

}
