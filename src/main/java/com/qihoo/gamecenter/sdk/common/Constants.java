package com.qihoo.gamecenter.sdk.common;

import android.text.TextUtils;

/**
 * The platform's server base, and the one setting that points every platform host at another
 * server (a test's or the example's stand-in).
 */
public final class Constants {
    /** System property naming the server that stands in for every platform host. */
    public static final String HOST_SETTING = "gamecenter.server";

    public static final String SERVER_URL = "https://sdk-api.example";
    public static final String serverUrl = SERVER_URL;
    public static final String BASE_URL = SERVER_URL;

    private Constants() {
    }

    /**
     * Replaces scheme, host and port of an http(s) url with the HOST_SETTING server when it is
     * set; otherwise returns the url unchanged.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(HOST_SETTING);
        // An unset or empty property turns the rewrite off.
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        // The scheme matches in any case; other schemes are left alone.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        // One trailing slash is dropped so the path's own slash is not doubled.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // the stand-in (a java.net.URI reader) refuses these raw in a query, as JSON values carry them
        return server + url.substring(end).replace("{", "%7B").replace("}", "%7D").replace("|", "%7C").replace("\"", "%22");
    }
}
