/*
 * Sends an app error report to a server endpoint. The report carries the app name, a fixed version
 * string, the OS SDK level, user id, language, device model and brand, and the error position. The
 * response body is never read; only the response code is requested, which makes the request go
 * out. wifiDataConnect is given null instead of an activity. Exceptions are logged and dropped, so
 * the caller gets no result.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.os.Build;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpSendErrMailPostThread extends Thread {

    private DataApplication mAppData;
    private String errPosition;

    public HttpSendErrMailPostThread(DataApplication appData, String errPosition) {
        this.mAppData = appData;
        this.errPosition = errPosition;
    }

    public void run() {

        try {
            if (mAppData.wifiDataConnect(null)) {

                URL url = new URL("https://www.vrserver.example:6443/setting/app_error_send_mail");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                // Short timeouts of 5 s for reads and 6 s for connecting keep a stalled report
                // from holding the thread for long.
                con.setReadTimeout(5000);
                con.setConnectTimeout(6000);

                // os_version is the numeric SDK level, for example 28 for Android 9. The error
                // position is appended as given after error_position=.
                String data = "app_name=" + mAppData.getString(R.string.app_name)
                        + "&app_version=1.11.1"
                        + "&os_version=" + Build.VERSION.SDK_INT
                        + "&id=" + mAppData.getUserData("user_id")
                        + "&language=" + mAppData.getLanguage()
                        + "&device_model=" + Build.MODEL
                        + "&device_brand=" + Build.BRAND
                        + "&error_position=" + errPosition;
                Log.e("quaneno", "HttpSendErrMailPostThread data : " + data);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();
                // The request is sent when its answer is asked for.
                con.getResponseCode();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("quaneno", "HttpSendErrMailPostThread Exception : " + e.getMessage());
            return;
        }

    }

}
