/* Stand-in for the host SDK (which can't be had): keeps the game's global listener. */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;

public class SDKGlobalListenerHelper {
    private static final SDKGlobalListenerHelper INSTANCE = new SDKGlobalListenerHelper();
    private volatile SDKGlobalListener listener;

    public static SDKGlobalListenerHelper getInstance() {
        return INSTANCE;
    }

    public SDKGlobalListener getInnerSDKGlobalListener() {
        return listener;
    }

    public void setInnerSDKGlobalListener(SDKGlobalListener listener) {
        this.listener = listener;
    }
}
