package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in account: one store that the login writes and pay and support read. Kept in memory;
 * the account's ids, token and qt are also saved so that load() brings them back.
 */
public final class AccountInfo {
    private static final String PREFS = "gamecenter_account";

    /**
     * Kept from the first call given a context. Until then save() and load() do nothing, and
     * getLastQid returns "".
     */
    private static Context appContext;
    private static String accessToken;
    private static String qid;
    private static String qt;
    private static String userName;
    private static String nickName;
    private static String userMail;
    private static String mid;
    private static String customUid;
    private static int accountType;
    private static boolean loggedIn;
    private static boolean externalCall;
    private static boolean debug;
    /** Set by the login when the device runs the vendor OS, and when the vendor account signed in. */
    public static boolean vendorDevice;
    public static boolean vendorLogin;

    private AccountInfo() {
    }

    private static SharedPreferences prefs(Context context) {
        if (context != null) {
            // The application context is kept so a passed activity is not held. When
            // getApplicationContext() is null, the given context is kept instead.
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only qid, token, qt and user name are saved; the other fields live in memory only. commit()
     * writes on the calling thread before returning.
     */
    private static void save() {
        SharedPreferences p = prefs(null);
        if (p != null) {
            p.edit().putString("qid", qid).putString("access_token", accessToken).putString("qt", qt)
                    .putString("user_name", userName).commit();
        }
    }

    /** Brings back the saved account when nothing is signed in in memory. */
    public static synchronized void load() {
        SharedPreferences p = prefs(null);
        // Skipped while a token is in memory, so it never overwrites a live sign-in; loggedIn
        // follows the saved token.
        if (p != null && TextUtils.isEmpty(accessToken)) {
            qid = p.getString("qid", null);
            accessToken = p.getString("access_token", null);
            qt = p.getString("qt", null);
            userName = p.getString("user_name", null);
            loggedIn = !TextUtils.isEmpty(accessToken);
        }
    }

    public static void refresh() {
        load();
    }

    /** Signs out: clears the account in memory and the saved one (the last qid stays). */
    public static synchronized void clear() {
        accessToken = null;
        qid = null;
        qt = null;
        userName = null;
        nickName = null;
        userMail = null;
        mid = null;
        customUid = null;
        accountType = 0;
        loggedIn = false;
        vendorLogin = false;
        // Writes the nulls; putString with null removes the key. last_qid is a separate key and
        // stays.
        save();
    }

    public static void reset() {
        clear();
    }

    public static void clearLoginInfo() {
        clear();
    }

    public static synchronized void setAccessToken(String token) {
        accessToken = token;
        // loggedIn follows the token: null or empty signs out in memory.
        loggedIn = !TextUtils.isEmpty(token);
        save();
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getLoginToken() {
        return accessToken;
    }

    public static String getToken() {
        return accessToken;
    }

    public static synchronized void setQid(String id) {
        qid = id;
        save();
    }

    public static String getQid() {
        return qid;
    }

    public static String getUserId() {
        return qid;
    }

    public static String getAccountId() {
        return qid;
    }

    /** Sets the signed-in qid and remembers it as the last one. */
    public static void saveQid(Context context, String id) {
        // prefs(context) comes first so the save() inside setQid has a context to write with.
        prefs(context);
        setQid(id);
        setLastQid(id);
    }

    public static void setLastQid(String id) {
        SharedPreferences p = prefs(null);
        // A null id leaves the last qid as it was.
        if (p != null && id != null) {
            p.edit().putString("last_qid", id).commit();
        }
    }

    public static String getLastQid(Context context) {
        SharedPreferences p = prefs(context);
        return p == null ? "" : p.getString("last_qid", "");
    }

    /** The account's Q and T cookies, "Q=...; T=..." as the server sets them. */
    public static synchronized void setQt(String value) {
        qt = value;
        save();
    }

    public static String getQt() {
        return qt;
    }

    /** {"Q=...", "T=..."} taken from the qt; a cookie that is missing is "". */
    public static String[] getQtCookies() {
        // For example, "Q=a; T=b; path=/" gives {"Q=a", "T=b"}; a later duplicate overwrites an
        // earlier one.
        String[] cookies = {"", ""};
        if (qt != null) {
            for (String part : qt.split(";")) {
                part = part.trim();
                if (part.startsWith("Q=")) {
                    cookies[0] = part;
                } else if (part.startsWith("T=")) {
                    cookies[1] = part;
                }
            }
        }
        return cookies;
    }

    public static String[] getCookies() {
        return getQtCookies();
    }

    public static void setUserName(String name) {
        userName = name;
        save();
    }

    public static String getUserName() {
        return userName;
    }

    public static void setNickName(String name) {
        nickName = name;
    }

    public static String getNickName() {
        return nickName;
    }

    public static void setUserMail(String mail) {
        userMail = mail;
    }

    public static String getUserMail() {
        return userMail;
    }

    /** AccountType: 1 mail, 2 phone, 0 other. */
    public static void setAccountType(int type) {
        accountType = type;
    }

    public static void setMid(String value) {
        mid = value;
    }

    public static String getMid() {
        return mid;
    }

    public static void setCustomUid(String value) {
        customUid = value;
    }

    public static String getCustomUid() {
        return customUid;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Changes only the flag, not the token; load() and setAccessToken() set it again from the
     * token.
     */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static boolean isQiku() {
        return vendorDevice;
    }

    public static boolean isVendorDevice() {
        return vendorDevice;
    }

    public static boolean isQikuLogin() {
        return vendorLogin;
    }

    /** Whether the login was started by the game rather than from inside the SDK. */
    public static void setExternalCall(boolean value) {
        externalCall = value;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
