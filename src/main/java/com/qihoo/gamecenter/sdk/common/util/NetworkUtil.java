package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Network state, the keyed request url (query in clear; body and its signature encrypted with a
 * random key, the key encrypted for the server), the container dispatch and small helpers.
 */
public final class NetworkUtil {
    private static Context appContext;

    /** One request parameter. */
    public static class Param {
        public final String name;
        public final String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private NetworkUtil() {
    }

    public static void init(Activity activity) {
        // The application context is kept, so no activity is held after its screen is gone.
        appContext = activity.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context falls back to the one from init; with neither, the answer is false.
        Context c = context != null ? context : appContext;
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Shows message when there is no network; returns whether there is one. */
    public static boolean checkNetwork(Context context, String message, Object unused) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtil.show(context, message);
        return false;
    }

    /** The flag is the senders' screen_orientation: true for landscape. */
    public static void setOrientation(boolean landscape, Activity activity) {
        // The sensor orientations let the screen turn between both landscape (or both portrait)
        // sides.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        setOrientation(landscape, activity);
    }

    /** Starts the container with the intent's function code (when it names no other component). */
    public static void startActivity(Context context, Intent intent, IDispatcherCallback callback) {
        Matrix.invokeActivity(context, intent, callback);
    }

    public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
        Matrix.invokeActivity(context, intent, callback);
    }

    public static void startLogin(Context context, Intent intent, IDispatcherCallback callback) {
        Matrix.invokeActivity(context, intent, callback);
    }

    public static String getSdkVersion() {
        return SdkInfo.SDK_VERSION;
    }

    public static String sdkVersion() {
        return SdkInfo.SDK_VERSION;
    }

    /** A one-time value for a request: the time in ms and four random digits. */
    public static String createNonce() {
        // Example: nextInt gives 42, so the value is the millis followed by "0042"; the random
        // part is always four digits.
        return System.currentTimeMillis() + String.format("%04d", new SecureRandom().nextInt(10000));
    }

    public static String getNonce() {
        return createNonce();
    }

    public static String randomNonce() {
        return createNonce();
    }

    public static String randomKey() {
        return CommonUtils.randomKey();
    }

    public static String createRequestKey() {
        return CommonUtils.randomKey();
    }

    public static String createDesKey() {
        return CommonUtils.randomKey();
    }

    public static String getDesKey() {
        return CommonUtils.randomKey();
    }

    public static String encrypt(String text, String key) {
        return CipherUtils.encrypt(text, key);
    }

    /** Plain JSON is passed through, so an answer may be decrypted twice. */
    public static String decrypt(String text, String key) {
        return CipherUtils.decrypt(text, key);
    }

    /**
     * api + the query params in clear + d (the body params and "sign", the MD5 of the signed
     * params in name order followed by the key, encrypted with key) + k (key, encrypted for the
     * server) + crypt_type=rsa. The server answers encrypted with the same key.
     */
    public static String buildUrl(String api, List<Param> query, List<Param> body, List<Param> signed, String key) {
        StringBuilder url = new StringBuilder(api);
        // ".../a" gets "?", ".../a?x=1" gets "&", and an api already ending in "?" or "&" gets
        // nothing.
        if (!api.endsWith("?") && !api.endsWith("&")) {
            url.append(api.indexOf('?') >= 0 ? '&' : '?');
        }
        if (query != null && !query.isEmpty()) {
            // The trailing "&" lets d= follow directly.
            url.append(join(query, true)).append('&');
        }
        // With no body and no signed params, d is the encrypted empty string.
        String data = body == null ? "" : join(body, true);
        if (signed != null && !signed.isEmpty()) {
            // The signature travels only inside the encrypted d, never in the clear query.
            data += (data.length() > 0 ? "&" : "") + "sign=" + sign(signed, key);
        }
        url.append("d=").append(encode(CipherUtils.encrypt(data, key)));
        // The key itself is sent only in the form KeyEncryptor makes of it; the same key encrypted
        // d above.
        url.append("&k=").append(encode(KeyEncryptor.getInstance().encrypt(key)));
        url.append("&crypt_type=rsa");
        return url.toString();
    }

    public static String buildSignedUrl(String api, List<Param> query, List<Param> body, List<Param> signed, String key) {
        return buildUrl(api, query, body, signed, key);
    }

    /** MD5 of "n1=v1&n2=v2..." (names in order, values unencoded) followed by the key. */
    public static String sign(List<Param> params, String key) {
        // Sorting a copy leaves the caller's list as it was. String.compareTo puts uppercase names
        // before lowercase ones, equal names keep their order, and a null name throws.
        List<Param> sorted = new ArrayList<Param>(params);
        Collections.sort(sorted, new Comparator<Param>() {
            @Override
            public int compare(Param a, Param b) {
                return a.name.compareTo(b.name);
            }
        });
        // Example: [b=2, a=1] with key "K" signs "a=1&b=2K". Values are not url-encoded here,
        // unlike in d.
        return Md5Util.md5Hex(join(sorted, false) + key);
    }

    private static String join(List<Param> params, boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        for (Param p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as "name="; names are never encoded.
            String value = p.value == null ? "" : p.value;
            sb.append(p.name).append('=').append(urlEncode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always present, so the catch is only a formality.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Remembers which account the stored qt belongs to. */
    public static void saveQtAccount(Context context, String account) {
        // An empty account leaves the stored one unchanged.
        if (!TextUtils.isEmpty(account)) {
            SpUtils.putString(context, "qt_account", account);
        }
    }

    public static boolean hasFlag(int value, int flag) {
        // True when any bit of flag is set, so a multi-bit flag needs only one of them.
        return (value & flag) != 0;
    }

    public static int clearFlag(int value, int flag) {
        // Example: clearFlag(0b0110, 0b0010) is 0b0100.
        return value & ~flag;
    }

    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
    }

    public static void closeQuietly(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
    }
}
