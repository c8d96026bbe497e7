package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.text.TextUtils;

/**
 * The text shown and reported for a login errno.
 */
public class LoginErrors {
    public static final int CANCEL = -1;
    public static final int NETWORK = -2;
    public static final int SSL = -3;

    /** The server's own message when it gave one, else the text of the errno. */
    public static String getErrorMessage(int errno, String errmsg) {
        if (!TextUtils.isEmpty(errmsg)) {
            return errmsg;
        }
        switch (errno) {
            case 0:
                return "";
            case CANCEL:
                return "用户取消登录";
            case NETWORK:
                return "网络连接失败，请检查网络";
            case SSL:
                return "安全连接失败";
            // For example, errno 1005 with no message gives "登录失败(1005)".
            default:
                return "登录失败(" + errno + ")";
        }
    }

    /** A result JSON {errno, errmsg}. */
    public static org.json.JSONObject result(int errno, String errmsg) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("errno", errno);
            json.put("errmsg", getErrorMessage(errno, errmsg));
        } catch (org.json.JSONException e) {
            // put with a String key and a plain value does not throw
        }
        return json;
    }
}
