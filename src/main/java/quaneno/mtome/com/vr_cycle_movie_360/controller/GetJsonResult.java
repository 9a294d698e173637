package quaneno.mtome.com.vr_cycle_movie_360.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonResult {

    /**
     * GETs the URL, whose parameters are already in its query string, and parses the whole body as
     * one JSON object.
     */
    public static JSONObject getJSONObjectFromURL(String url) throws IOException, JSONException {

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        // Connect timeout 10 s, read timeout 15 s.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        reader.close();

        return new JSONObject(body.toString());
    }
}
