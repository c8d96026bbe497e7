/*
 * Reads the host app's identity from its manifest meta-data, gathers device identifiers, signs
 * request parameters and makes random per-request keys, and adds small parsing, sizing and display
 * helpers. Every meta-data flag and id goes through getMeta, which answers "" when the context,
 * the bundle or the value is missing, so those callers never get null. The telephony and Wi-Fi
 * reads catch failures such as a missing permission and also answer "". The only shared state is
 * one SecureRandom used by every random key.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's identity (read from the host app's manifest meta-data gamecenter.appid,
 * gamecenter.appkey, gamecenter.appsecret and gamecenter.channel), the device's, request signing
 * and random keys, and small parsing and sizing helpers.
 */
public final class CommonUtils {
    /**
     * The 62-letter alphabet of randomKey.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonUtils() {
    }

    /**
     * Null when the package lookup fails or the manifest declares no meta-data at all.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /** A manifest meta-data value as text, or "". */
    public static String getMeta(Context context, String name) {
        Bundle meta = context == null ? null : metaData(context);
        Object value = meta == null ? null : meta.get(name);
        // String.valueOf turns non-text meta-data into text, e.g. a numeric appid that Android
        // stores as an Integer, or a boolean flag that becomes "true".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getAppId(Context context) {
        return getMeta(context, "gamecenter.appid");
    }

    public static String getAppKey(Context context) {
        return getMeta(context, "gamecenter.appkey");
    }

    public static String getAppSecret(Context context) {
        return getMeta(context, "gamecenter.appsecret");
    }

    /** The secret that signs requests: the app secret. */
    public static String getSignKey(Context context) {
        return getAppSecret(context);
    }

    public static String getChannel(Context context) {
        String channel = getMeta(context, "gamecenter.channel");
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    /** MD5 of the host app's first signing certificate, or "". */
    public static String getAppSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; a package with none answers "", the same as a
            // failed lookup.
            return info.signatures == null || info.signatures.length == 0 ? ""
                    : Md5Util.md5Hex(info.signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of a text, as used for SDK signatures. */
    public static String sign(String text) {
        return text == null ? "" : Md5Util.md5Hex(text);
    }

    public static String getDeviceId(Context context) {
        // A null context or a missing ANDROID_ID gives "".
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        try {
            // Reading the IMEI needs the phone-state permission; without it the SecurityException
            // lands in the catch and "" is returned.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The text the device id (mid, m2) is hashed from. */
    public static String getMidSource(Context context) {
        // Plain concatenation with no separator, so an empty part just drops out; on a device with
        // no IMEI the source is the Android id followed by the serial.
        return getDeviceId(context) + getImei(context) + Build.SERIAL;
    }

    /** The device id the servers know a device by: an MD5 of the device's ids. */
    public static String getM2(Context context) {
        // QhOaidUtils hashes the same source with a "qdas" prefix, so its m2 differs from this
        // one.
        return Md5Util.md5Hex(getMidSource(context));
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }

    /** The host app's package name. */
    public static String getSrc(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        // Falls back to "Android " plus the release when the system agent is unset, then appends
        // the SDK version.
        return (TextUtils.isEmpty(agent) ? "Android " + Build.VERSION.RELEASE : agent) + " GameCenterSDK/"
                + getVersionName();
    }

    public static String getVersionName() {
        return SdkInfo.SDK_VERSION;
    }

    /** "k1=v1&k2=v2...&sign=md5(that query + key)", keys in order; "sign" is also put in params. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String signParams(Map params, String key) {
        // The TreeMap sorts the keys by natural order, so every key must be comparable with the
        // others (in practice all Strings); mixed key types throw ClassCastException. Removing the
        // old sign from this copy leaves params untouched until the new sign is put.
        TreeMap<Object, Object> sorted = new TreeMap<Object, Object>(params);
        sorted.remove("sign");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<Object, Object> e : sorted.entrySet()) {
            // Null values are left out of both the signed text and the returned query, but stay in
            // params.
            if (e.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(e.getKey()).append('=').append(e.getValue());
        }
        // Worked example: {b=2, a=1} with key k signs the text "a=1&b=2k" and returns
        // "a=1&b=2&sign=" plus that MD5; the key is appended with no separator.
        String sign = Md5Util.md5Hex(query + (key == null ? "" : key));
        // Writes into the caller's map, so params must be mutable; a later call removes this sign
        // before signing again and so reaches the same value.
        params.put("sign", sign);
        // When every value is null the query is empty, and the result is just "sign=" plus the MD5
        // of the key alone.
        return query.append(query.length() > 0 ? "&" : "").append("sign=").append(sign).toString();
    }

    public static String buildSignedParams(Map<?, ?> params, String key) {
        return signParams(params, key);
    }

    public static String buildSignedQuery(Map<?, ?> params, String key) {
        return signParams(params, key);
    }

    /** A random 16-character key for one request's encryption. */
    public static String randomKey() {
        // Each of the 16 characters is drawn independently from 62, about 95 bits in all (16 ×
        // log2 62).
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String generateKey() {
        return randomKey();
    }

    public static String generateRandomKey() {
        return randomKey();
    }

    public static String createCryptKey() {
        return randomKey();
    }

    /**
     * Returns a new random key on each call, like generateKey; no stored key is read.
     */
    public static String getPrivateKey() {
        return randomKey();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A text size in dp scaled with the screen's shorter side against a 360 dp phone. */
    public static float getScaledSize(Context context, int size) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float shortDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        // Clamped to 0.8..1.3: a 411 dp short side gives 411/360 ≈ 1.14, so size 14 becomes about
        // 16; any short side of 288 dp or less stops at 0.8.
        float scale = Math.max(0.8f, Math.min(1.3f, shortDp / 360f));
        return size * scale;
    }

    /** An amount in whole units (e.g. fen) as a long; 0 when it is empty or not a number. */
    public static long parseAmount(String amount) {
        try {
            // Math.round rounds half up, so "12.5" gives 13 and "-0.5" gives 0; amounts past the
            // long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and "NaN" gives 0.
            return TextUtils.isEmpty(amount) ? 0L : Math.round(Double.parseDouble(amount.trim()));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static double parseNumber(String number) {
        try {
            // Double.parseDouble accepts "NaN" and "Infinity", and those come back as such rather
            // than as 0.
            return TextUtils.isEmpty(number) ? 0d : Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** The index-th argument, or null when there are fewer. */
    public static String getArg(int index, String[] args) {
        // A negative index or a null array gives null rather than throwing.
        return args != null && index >= 0 && index < args.length ? args[index] : null;
    }

    public static String toSafeString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo p : processes) {
                    // Only the process named exactly after the package counts; a secondary process
                    // with a ":suffix" name is not matched, and an app that is not listed, or is
                    // listed below foreground importance, is reported as background.
                    if (p.processName.equals(context.getPackageName())) {
                        return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
            // no answer: treated as background
        }
        return false;
    }

    /** The host app turns the quit page's prefetch off with meta-data gamecenter.quitinfo.disabled. */
    public static boolean isQuitInfoDisabled(Context context) {
        // Only the exact text "true" turns this on; getMeta turns a boolean meta-data value into
        // that text.
        return "true".equals(getMeta(context, "gamecenter.quitinfo.disabled"));
    }

    /** Error stats are sent unless the host app sets meta-data gamecenter.report.disabled. */
    public static boolean isReportEnabled(Context context) {
        // A null context counts as enabled, whereas the other flags stay off unless meta-data sets
        // them to "true".
        return context == null || !"true".equals(getMeta(context, "gamecenter.report.disabled"));
    }

    /** The host app picks the alternate agreement pages with meta-data gamecenter.agreement.alternate. */
    public static boolean useAlternateAgreementUrls(Context context) {
        return "true".equals(getMeta(context, "gamecenter.agreement.alternate"));
    }

    @SuppressWarnings("unchecked")
    public static void onStatEvent(Context context, String eventId, Map params) {
        // StatReporter copies the map before keeping it, so later changes to params do not reach
        // the recorded event.
        StatReporter.onEvent(context, eventId, params);
    }

    public static void showServerError(Context context, int errorCode, String errorMsg, boolean longToast) {
        // The toast text is the message followed by the code in parentheses, e.g. message
        // "timeout" with code 6 shows "timeout(6)".
        ToastUtil.show(context, errorMsg + "(" + errorCode + ")", longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, 0);
    }
}
