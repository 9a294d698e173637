/*
 * Registers a new member by posting id, password, email, time zone and language, and reports every
 * response line to the signup activity's serverResultProcess. Lines containing SUCCESS or FAIL are
 * passed on as they are; any other line is replaced with service_err_000. Exceptions also deliver
 * service_err_000. A false wifi check ends the thread without a callback.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quaneno.mtome.com.vr_cycle_movie_360.activity.SignupActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpSignupPostThread extends Thread {

    private DataApplication mAppData;
    private SignupActivity signupActivity;
    private String id;
    private String pw;
    private String email;

    public HttpSignupPostThread(DataApplication appData, SignupActivity act, String userId, String userPw, String userEmail) {
        this.mAppData = appData;
        this.signupActivity = act;
        this.id = userId;
        this.pw = userPw;
        this.email = userEmail;
    }

    public void run() {

        try {
            if (mAppData.wifiDataConnect(signupActivity)) {

                URL url = new URL("https://www.vrserver.example:4443/vr_cycle/member_Join");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                // Read timeout is 10 s and connect timeout is 15 s; a timeout is caught below and
                // reported as service_err_000.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);

                String data = "id=" + id + "&pw=" + URLEncoder.encode(pw, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&timezone=" + mAppData.getTimeZone() + "&language=" + mAppData.getLanguage();
                // The logged copy repeats every field except the password.
                Log.e("quaneno", "HttpSignupPostThread data : id=" + id + "&email=" + email + "&timezone=" + mAppData.getTimeZone() + "&language=" + mAppData.getLanguage());

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line = null;
                while(((line = reader.readLine()) != null)) {
                    // The check runs per line, so a multi-line answer can give several callbacks.
                    // For example, a FAIL line followed by a blank line yields FAIL and then
                    // service_err_000.
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        Log.e("quaneno", "HttpSignupPostThread line : " + line);
                        signupActivity.serverResultProcess(line);

                    } else {
                        signupActivity.serverResultProcess("service_err_000");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("quaneno", "HttpSignupPostThread Exception : " + e.getMessage());
            // The same fixed code is used for exceptions and for unrecognised lines, so the
            // activity cannot tell the two cases apart.
            signupActivity.serverResultProcess("service_err_000");
        }

    }

}
