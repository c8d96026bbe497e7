/*
 * Holds one lazily created, process-wide instance with a Context. syncLoginStatus clears stored
 * account data on logout and does nothing on login.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class SettingsManager {
    public Context context;

    public static SettingsManager instance;

    public SettingsManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept, and later calls return that instance whatever context
     * they pass.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void syncLoginStatus(boolean login) {
        TraceLog.debug("SettingsManager", "syncLoginStatusToFloatWindow login: " + login);
        if (!login) {
            // The stored login info is cleared first, then the AccountInfo state is reset.
            AccountInfo.clearLoginInfo();
            AccountInfo.reset();
        }
    }
}
