package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the address each host name resolved to. A host whose name now resolves elsewhere, or
 * no longer resolves, counts as hijacked, and requests may go to the remembered address.
 */
public final class DnsCache {
    private static DnsCache instance;
    private final Map<String, String> known = new ConcurrentHashMap<String, String>();

    private DnsCache() {
    }

    /**
     * The context is not used; one cache serves the whole process.
     */
    public static synchronized DnsCache getInstance(Context context) {
        if (instance == null) {
            instance = new DnsCache();
        }
        return instance;
    }

    private static String hostOf(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? null : host;
    }

    private static boolean isLiteral(String host) {
        // Digits and dots are taken as IPv4 and any colon as IPv6. Such hosts need no lookup, so
        // they never count as hijacked.
        return host.matches("[0-9.]+") || host.indexOf(':') >= 0;
    }

    /** Whether the url's host now resolves to another address than the one remembered. */
    public boolean isHijacked(String url) {
        String host = hostOf(url);
        if (host == null || isLiteral(host)) {
            return false;
        }
        String now;
        try {
            // The lookup blocks the calling thread.
            now = InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            now = null;
        }
        String before = known.get(host);
        // The first look at a host only records its address and answers false. A failed first
        // lookup records nothing.
        if (before == null) {
            if (now != null) {
                known.put(host, now);
            }
            return false;
        }
        // The address from the first successful lookup is kept and never replaced. A later failed
        // lookup (now null) counts as hijacked.
        return !before.equals(now);
    }

    /** The remembered address of the url's host, or null. */
    public String getIp(String url) {
        String host = hostOf(url);
        return host == null ? null : known.get(host);
    }
}
