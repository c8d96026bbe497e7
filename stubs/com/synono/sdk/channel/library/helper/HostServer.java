/*
 * Stand-in for the host SDK (which can't be had): its calls to the host's own server. That server is the
 * stand-in server, named by the system property gamecenter.server; each answer is {"errno", "errmsg", "data"}.
 */
package com.synono.sdk.channel.library.helper;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class HostServer {
    interface Answer {
        void onAnswer(JSONObject json);
    }

    /** Posts the form on a worker thread; the answer (or errno -1 on a failed call) comes on the main thread. */
    static void post(String path, Map<String, String> form, Answer answer) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject json;
            try {
                json = new JSONObject(request(path, form));
            } catch (Exception e) {
                json = new JSONObject();
                try {
                    json.put("errno", -1).put("errmsg", String.valueOf(e));
                } catch (Exception ignored) {
                    // put never fails for these values
                }
            }
            JSONObject result = json;
            main.post(() -> answer.onAnswer(result));
        }).start();
    }

    private static String request(String path, Map<String, String> form) throws Exception {
        String base = System.getProperty("gamecenter.server");
        if (base == null) {
            throw new IllegalStateException("no host server set");
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            return data.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    static Map<String, String> data(JSONObject json) {
        return com.synono.sdk.openapi.base.open.utils.JsonUtils.getKeyMap(String.valueOf(json.optJSONObject("data")));
    }
}
