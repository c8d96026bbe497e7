package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.Response;

/**
 * The SDK's requests on top of OkHttpExecutor. The static calls answer the content of a successful
 * request (decrypted with the request's key) or null; an instance hands on OkHttpExecutor's whole
 * result {error_code, error_msg, content}.
 */
public class HttpUtils {
    private final OkHttpExecutor executor;

    private HttpUtils(Context context) {
        executor = new OkHttpExecutor(context);
    }

    /**
     * Each call builds a new HttpUtils, and with it a new OkHttpExecutor; instances share nothing.
     */
    public static HttpUtils getInstance(Context context) {
        return new HttpUtils(context);
    }

    /** GET url; the result of OkHttpExecutor. */
    public String request(String url) {
        return executor.get(url);
    }

    /** POST the form to url; the result of OkHttpExecutor, its content decrypted with key. */
    public String post(Map body, String url, String key) {
        return executor.post(url, body, key);
    }

    /** GET url and answer its content, decrypted with key when there is one; null on failure. */
    public static String request(Context context, String url, String key) {
        return contentOf(new OkHttpExecutor(context).get(url, key));
    }

    public static String getWithKey(Context context, String url, String key) {
        return request(context, url, key);
    }

    public static String doGet(Context context, String url, String key) {
        return request(context, url, key);
    }

    /** The content of a successful OkHttpExecutor result, else null. */
    public static String contentOf(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing error_code counts as -1, so only an explicit 0 is success. A missing
            // content, a null result and a result that is not JSON all give null.
            return json.optInt("error_code", -1) == 0 ? json.optString("content", null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHttps(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    /** Null, or text that is empty. */
    public static boolean isEmpty(Object value) {
        // A value is tested through its toString, so an object whose text is "" counts as empty.
        return value == null || TextUtils.isEmpty(value.toString());
    }

    /** The "name=value" part of each Set-Cookie header. */
    public static String[] parseCookies(Response response) {
        List<String> headers = response.headers("Set-Cookie");
        String[] cookies = new String[headers.size()];
        for (int i = 0; i < cookies.length; i++) {
            // The split keeps only what precedes the first ';', dropping the attributes: "sid=ab;
            // Path=/" gives "sid=ab".
            cookies[i] = headers.get(i).split(";", 2)[0].trim();
        }
        return cookies;
    }

    /** The body's stream, unpacked when the server sent it gzip or deflate encoded. */
    public static InputStream getInputStream(Response response) throws IOException {
        // Closing the returned stream also closes the body's stream. Only a single encoding value
        // of gzip or deflate is recognised.
        InputStream in = response.body().byteStream();
        String encoding = response.header("Content-Encoding");
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(in);
        }
        if ("deflate".equalsIgnoreCase(encoding)) {
            return new InflaterInputStream(in);
        }
        return in;
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
