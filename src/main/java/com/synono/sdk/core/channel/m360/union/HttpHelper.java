/*
 * Small HttpURLConnection helpers. request returns the UTF-8 body of a 200 answer, or null for any
 * other status or any exception. requestWithHeaders is the same call. report sends a URL-encoded
 * form and discards the answer. open rewrites the URL, routes the connection through the given
 * Network when there is one, and applies the one timeout to both connect and read. Every path
 * disconnects in finally.
 */
package com.synono.sdk.core.channel.m360.union;

import android.net.Network;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The number-authentication requests: GET with optional headers over the given network (the
 * cellular one when WuVerification found it), and the form POST of the trace reports. The host
 * setting {@code gamecenter.server} replaces the scheme and host of every URL.
 */
public class HttpHelper {

    public static String request(String url, HashMap<String, String> headers, Network network, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, network, timeout);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // Reading the status code sends the request. A 200 with an empty body returns "", so
            // only null signals failure.
            return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
        } catch (Exception e) {
            TraceLog.error("HttpHelper", "request error: " + e);
            return null;
        } finally {
            // conn is null when open threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String requestWithHeaders(String url, HashMap<String, String> headers, Network network, int timeout) {
        return request(url, headers, network, timeout);
    }

    /** Posts the params as a form; the answer is not read. */
    public static void report(String url, HashMap<String, String> params, int timeout) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // The first pair gets no '&'. For example, {a=1, b="x y"} encodes to
                    // a=1&b=x+y, in HashMap iteration order. A null value is sent as "null".
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
                }
            }
            // Reports never take a Network and use the default route.
            conn = open(url, null, timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The output stream is closed before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Reading the status completes the exchange; the code itself is ignored.
            conn.getResponseCode();
        } catch (Exception e) {
            TraceLog.error("HttpHelper", "report error: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, Network network, int timeout) throws Exception {
        URL u = new URL(Constants.rewrite(url));
        HttpURLConnection conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
        // Milliseconds; 0 means no timeout.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
