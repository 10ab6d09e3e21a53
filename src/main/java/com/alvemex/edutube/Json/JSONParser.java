/*
 * Performs one blocking HTTP request and returns its body parsed as a JSON object, so callers must
 * run it off the main thread. The params are URL-encoded into one query string. For GET it is
 * appended to the URL, and for POST it is written as a form body. Any exception, from encoding
 * through reading to parsing, is logged and yields null.
 */
package com.alvemex.edutube.Json;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request with the given params (GET: in the query, POST: as a form) and parses the
 * answer as a JSON object; null when the request or the parse fails.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            // Each key and value is UTF-8 encoded by URLEncoder, which turns a space into '+': q =
            // "a b" becomes q=a+b. params must not be null, and an empty map gives an empty query.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if (method.equals("GET") && query.length() > 0) {
                // A URL that already has a query gets '&' instead of a second '?'.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for an HTTP error status, so such answers also end as null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(body.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "request failed: " + url, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
