package com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;

import java.security.SecureRandom;

/**
 * The SMS phone bind's code and poll address, and which accounts have a bound phone or mail.
 */
public class SmsBindUrls {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh 6-digit code for one bind SMS. */
    public static String getRandCode(Context context) {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /**
     * The qid comes from AccountInfo at call time, not from a parameter, so it follows whichever
     * account is current.
     */
    public static String getQueryUrl(Context context, String code) {
        return Constants.SERVER_URL + "/user/smsbind/query?randcode=" + code + "&qid=" + AccountInfo.getQid();
    }

    /**
     * One flag for the whole app, not kept per account like the phone flag.
     */
    public static boolean isMailBound(Context context) {
        return LoginPrefs.getBoolean(context, "login_mail_bound", false);
    }

    /**
     * An empty or null qid reads as unbound without touching the prefs.
     */
    public static boolean isPhoneBound(Context context, String qid) {
        return !TextUtils.isEmpty(qid) && LoginPrefs.getBoolean(context, "login_phone_bound_" + qid, false);
    }

    /**
     * The flag is only ever set to true here, so nothing in this class clears it.
     */
    public static void setPhoneBound(Context context, String qid) {
        LoginPrefs.putBoolean(context, "login_phone_bound_" + qid, true);
    }
}
