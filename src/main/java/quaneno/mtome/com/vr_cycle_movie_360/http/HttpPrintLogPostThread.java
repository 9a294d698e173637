/*
 * Sends one diagnostic log entry to the server from a worker thread. The entry is tagged with the
 * device model, package name and app version code and name. The log text and its origin label come
 * from the constructor; the version values are looked up through the login activity's package
 * manager when the thread runs. The server's answer is only written to the local log, and
 * exceptions are logged and swallowed. The caller never receives a result.
 */
package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class HttpPrintLogPostThread extends Thread {

    private DataApplication mAppData;
    private LoginActivity loginActivity;
    /**
     * A free-text label for the place the log came from, sent after Where: in the entry.
     */
    private String where;
    private String logStr;

    public HttpPrintLogPostThread(DataApplication appData, LoginActivity act, String where, String logStr) {
        this.mAppData = appData;
        this.loginActivity = act;
        this.where = where;
        this.logStr = logStr;
    }

    /**
     * Looks up this app's own package info and returns versionCode as decimal text, so 12 becomes
     * "12". It returns "unknown" if the package cannot be found.
     */
    private String getAppVersionCode() {
        PackageInfo pInfo;
        try {
            pInfo = loginActivity.getPackageManager().getPackageInfo(loginActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
        return Integer.toString(pInfo.versionCode);
    }

    /**
     * Same lookup as getAppVersionCode but returns versionName. If that name is null, the
     * concatenation in run prints it as the text null.
     */
    private String getAppVersionName() {
        PackageInfo pInfo;
        try {
            pInfo = loginActivity.getPackageManager().getPackageInfo(loginActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
        return pInfo.versionName;
    }

    /**
     * Reads the static Build.MODEL field, falling back to an empty model name if that read throws.
     */
    private String getDeviceModel() {
        try{
            String deviceModel = Build.MODEL;
            return deviceModel;
        } catch (Exception e) {
            return "";
        }
    }

    public void run() {

        try {
            // With no connection per wifiDataConnect, the thread ends without sending and without
            // logging.
            if (mAppData.wifiDataConnect(loginActivity)) {

                URL url = new URL("https://www.vrserver.example:6443/setting/log_Save");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");

                // Read timeout is 10 s and connect timeout is 15 s; a timeout lands in the catch
                // below and is only logged.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);

                // Fields keep a fixed order, for example
                // "log=DeviceModel:X/ApplicationName:pkg/VersionCode:12/VersionName:1.0/Where:w/Log:text".
                // A slash inside where or logStr is sent unchanged; the value is form-encoded.
                String data = "log=" + URLEncoder.encode(
                        "DeviceModel:" + getDeviceModel()
                        + "/ApplicationName:" + loginActivity.getApplicationContext().getPackageName()
                        + "/VersionCode:" + getAppVersionCode()
                        + "/VersionName:" + getAppVersionName()
                        + "/Where:" + where
                        + "/Log:" + logStr, "UTF-8");
                Log.e("quaneno", "HttpPrintLogPostThread data : " + data);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line = null;
                while(((line = reader.readLine()) != null)) {
                    Log.e("quaneno", "HttpPrintLogPostThread line : " + line);
                    // A line containing either SUCCESS or FAIL is logged as a successful save;
                    // only a line with neither word is logged as failed. Both outcomes affect
                    // nothing but the local log.
                    if (line.contains("SUCCESS") || line.contains("FAIL")) {
                        Log.e("quaneno", "Log save Success");
                    } else {
                        Log.e("quaneno", "Log save Failed");
                    }
                }

            }
        } catch (Exception e) {
            // The exception ends the thread here, and the login activity is not told.
            e.printStackTrace();
            Log.e("quaneno", "HttpPrintLogPostThread Exception : " + e.getMessage());
            return;
        }

    }

}
