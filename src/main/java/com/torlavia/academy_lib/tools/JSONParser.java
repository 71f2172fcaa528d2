/*
 * Blocking HTTP GET helper that returns the response body as a JSON object, so it has to run off
 * the main thread, as it does in VoteNodeidTask.
 */
package com.torlavia.academy_lib.tools;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class JSONParser {

    /**
     * GETs the url and parses the answer as one JSON object; null on any failure.
     */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("JSONParser", url + ": " + e);
            return null;
        } finally {
            // Disconnecting in finally runs on both success and failure. connection stays null
            // when the URL cannot be parsed.
            if (connection != null)
                connection.disconnect();
        }
    }
}
