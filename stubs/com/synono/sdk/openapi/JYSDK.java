/* Stand-in for the host SDK (which can't be had): the host's state that the plugins read. The host game sets it. */
package com.synono.sdk.openapi;

import android.app.Activity;

public class JYSDK {
    private static final JYSDK INSTANCE = new JYSDK();
    private volatile boolean inited;
    private volatile Activity contextActivity;

    public static JYSDK getInstance() {
        return INSTANCE;
    }

    public boolean isSDKInited() {
        return inited;
    }

    public void setSDKInited(boolean inited) {
        this.inited = inited;
    }

    public Activity getContextActivity() {
        return contextActivity;
    }

    public void setContextActivity(Activity activity) {
        contextActivity = activity;
    }
}
