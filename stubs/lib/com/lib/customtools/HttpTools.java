// Stand-in for the unavailable com.lib.customtools library: written from the app's call sites only.
package com.lib.customtools;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Blocking HTTP form POSTs. Call from a worker thread. */
public class HttpTools {

    private static final String Tag = "HttpTools";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** POSTs params as application/x-www-form-urlencoded (UTF-8); returns the body, or "" on any failure. */
    public static String get_https_post_response(Context context, String url, Map<String, String> params) {
        return post(url, params);
    }

    /** Same form POST without a Context; returns the body, or "" on any failure. */
    public static String getOkHttpsPostRequest(String url, Map<String, String> params) {
        return post(url, params);
    }

    static String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(Tag, "POST " + url + " answered HTTP " + code);
                return "";
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.w(Tag, "POST " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static String encodeForm(Map<String, String> params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
