package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The handlers that the container runs for a function code, and the work run after a login.
 */
public interface ActivityControls {

    interface ActivityLaunchHandler {
        /**
         * Called from onCreate, before the control's onCreateControl.
         */
        void run(ControlHost host, Intent intent);
    }

    interface PrefetchHandler {
        /**
         * Answers through the callback instead of a return value.
         */
        void prefetch(Context context, Intent intent, IDispatcherCallback callback);
    }
}
