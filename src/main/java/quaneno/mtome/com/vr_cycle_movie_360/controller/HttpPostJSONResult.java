/*
 * Posts a body to a URL and returns the first response line that contains SUCCESS or FAIL, parsed
 * as a JSON object.
 */
package quaneno.mtome.com.vr_cycle_movie_360.controller;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostJSONResult {

    public static JSONObject httpPostJSONObjectFromURL(String url) throws IOException, JSONException {

        JSONObject resultJson = null;
        BufferedReader reader = null;
        String command = null;

        // The argument packs both parts as "base@body", so "base@a=1" posts "a=1" to "base".
        // Without an '@', index 1 throws. Only the text between the first and second '@' is sent.
        command = url.split("@")[1];

        url = url.split("@")[0];
        URL sendUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)sendUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        OutputStreamWriter wr = new OutputStreamWriter(new BufferedOutputStream(
                conn.getOutputStream()));

        wr.write(command);
        wr.flush();
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        String line;
        while((line = reader.readLine()) != null){

            // Returns null if no line holds either marker. A matching line that is not a JSON
            // object throws JSONException.
            if(line.contains("SUCCESS") || line.contains("FAIL")) {

                resultJson = new JSONObject(line);
                break;
            }
        }

        return resultJson;
    }
}
