package com.qihoo.gamecenter.sdk.common.cert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The server certificates the SDK pins, by name, with the version the server sent them under.
 * They are checked for an update once a day. Writes commit at once: the update runs on its own
 * thread.
 */
public final class CertStore {
    private static final String PREFS = "gamecenter_certs";
    /**
     * One day in ms: 86 400 000.
     */
    private static final long UPDATE_INTERVAL = 24L * 60 * 60 * 1000;
    private static CertStore instance;

    private CertStore() {
    }

    public static synchronized CertStore getInstance() {
        if (instance == null) {
            instance = new CertStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when no version is stored or the last save is more than a day old. */
    public boolean needUpdate(Context context) {
        SharedPreferences p = prefs(context);
        // A missing saved_at reads 0 and counts as old. This uses wall-clock time, so setting the
        // clock back delays the next update.
        return TextUtils.isEmpty(p.getString("version", ""))
                || System.currentTimeMillis() - p.getLong("saved_at", 0) > UPDATE_INTERVAL;
    }

    public String getVersion(Context context) {
        return prefs(context).getString("version", "");
    }

    public void saveVersion(Context context, String version) {
        // The version and its time go in one commit, so needUpdate never sees one without the
        // other.
        prefs(context).edit().putString("version", version).putLong("saved_at", System.currentTimeMillis()).commit();
    }

    public void saveCertificate(Context context, String name, String certificate) {
        // A separate commit: saving a certificate does not renew the day.
        prefs(context).edit().putString("cert_" + name, certificate).commit();
    }
}
