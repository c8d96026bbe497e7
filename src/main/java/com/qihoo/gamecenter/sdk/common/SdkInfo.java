package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

import java.io.File;

/** The SDK's own version, its channel id and where it keeps its files. */
public final class SdkInfo {
    public static final String SDK_VERSION = "1.0.0";
    public static final int SDK_NEW_VERSION_CODE = 1000;

    private SdkInfo() {
    }

    public static String getChannelId(Context context) {
        return CommonUtils.getChannel(context);
    }

    /** The prefix of the debug-unlock hash; no unlock is shipped, so it matches nothing. */
    public static String getKeyPrefix() {
        return "";
    }

    /** The SDK's folder in the app's files, ending with a separator. */
    public static String getBasePath(Context context) {
        // mkdirs runs on every call and its result is not checked, so the path is returned even if
        // the folder is missing.
        File dir = new File(context.getFilesDir(), "gamecenter_sdk");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
