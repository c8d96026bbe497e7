package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

/**
 * The address of the web login page that a vendor-OS login opens.
 */
public class LoginPageUtils {
    /**
     * The appid is added as given, without URL encoding.
     */
    public static String getPageUrl(Context context) {
        return Constants.SERVER_URL + "/page/login?appid=" + CommonUtils.getAppId(context);
    }
}
