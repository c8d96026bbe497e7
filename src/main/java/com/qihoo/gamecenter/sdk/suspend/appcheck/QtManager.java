package com.qihoo.gamecenter.sdk.suspend.appcheck;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

/**
 * Hands the signed-in account's Q/T credential to the plugin pages the float menu starts.
 */
public class QtManager {
    private static QtManager instance;

    public static synchronized QtManager getInstance(Context context) {
        // Created on first use; the context is not kept.
        if (instance == null) {
            instance = new QtManager();
        }
        return instance;
    }

    public String getQt() {
        // Read on each call so it follows account changes. A null credential becomes "" for the
        // plugin pages.
        String qt = AccountInfo.getQt();
        return qt == null ? "" : qt;
    }
}
