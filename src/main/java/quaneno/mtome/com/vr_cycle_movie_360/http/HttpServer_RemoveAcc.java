/*
 * Asks the server to delete the account for a given id and password, and passes SUCCESS or FAIL
 * lines to the exercise activity's removeAccResult. The wifi check runs outside the try block, so
 * an exception thrown by that check is not caught here. With no connection, no callback is made.
 * Errors during the request itself report service_err_000.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * Thread that posts an account-removal request (id and password) and reports the outcome to the
 * exercise activity.
 */
public class HttpServer_RemoveAcc extends Thread {
	
	private ExerciseActivity mMainActivity;
	private String id = null, pw = null;
	private DataApplication appData;

	public HttpServer_RemoveAcc(ExerciseActivity main, DataApplication appData,
                                String id, String pw) {
		this.mMainActivity = main;
		this.appData = appData;
		this.id = id;
		this.pw = pw;
	}
	
	public void run() {
		if (appData.wifiDataConnect(mMainActivity)) {
			try {
				
				String urlStr = "https://www.vrserver.example:6443/setting/member_Withdrawal";
				URL url = new URL(urlStr);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				
				// Only the password is UTF-8 form-encoded, so an & or = inside it stays part of
				// the value; the id is appended as given. The log line below leaves the password
				// out.
				String data = "id=" + id + "&pw=" + URLEncoder.encode(pw, "UTF-8");
				Log.e("quaneno", "AccessServer_RemoveAcc data : id=" + id);
				
				OutputStreamWriter wr = new OutputStreamWriter(
						con.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						con.getInputStream(), "UTF-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					Log.e("quaneno", "AccessServer_RemoveAcc line : " + line);
					// Both branches make the same call; a line with neither word produces no
					// callback.
					if (line.contains("SUCCESS")) {
						mMainActivity.removeAccResult(line);

					} else if (line.contains("FAIL")) {
						mMainActivity.removeAccResult(line);

					}

				}
				
			} catch (Exception e) {
				// On error the activity is called back with the code of an unexpected answer.
				e.printStackTrace();
				mMainActivity.removeAccResult("service_err_000");
			}
		}
	}
}
