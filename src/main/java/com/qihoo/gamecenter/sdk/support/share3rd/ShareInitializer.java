package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * Readies the third-party share SDKs after login. None of them is part of this build (the WeChat,
 * QQ and Weibo sharers are set up when first used), so there is nothing to warm up.
 */
public class ShareInitializer {
    /**
     * Only logs. It keeps no state, so repeated calls change nothing.
     */
    public void init(Context context) {
        TraceLog.debug("ShareInitializer", "no share SDK to init");
    }
}
