/*
 * Sends form parameters to a URL over HttpURLConnection and parses the whole reply as one
 * JSONObject. The caller chooses GET or POST. Every failure, from building the query to parsing,
 * becomes a null result, and an opened connection is disconnected in finally.
 */
package com.zaltaren.ladyload;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches a JSON object from the content server.
 */
public class JSONParser {

    /**
     * Sends the parameters form-encoded, in the query string for "GET" or as the body for
     * "POST", and parses the reply. Returns null when the server can't be reached or the reply
     * is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            // Each name and value is UTF-8 form-encoded and the pairs are joined by &, e.g.
            // ("q","a b") and ("n","1") give q=a+b&n=1. A null list ends in the catch and returns
            // null.
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            // Only the exact string "POST" sends a POST; any other method, "post" included, goes
            // as GET.
            boolean post = "POST".equals(method);
            if (!post && query.length() > 0) {
                // Appends with & when the URL already has a query, else starts one with ?.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 s; a timeout throws and so also gives null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line ends, so lines are rejoined with \n, which the JSON
                // parser reads as whitespace.
                text.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(text.toString());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
