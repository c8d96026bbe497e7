/* Stand-in for the host SDK (which can't be had): the channel's log. */
package com.synono.sdk.channel.library.helper;

import android.util.Log;

public class PlatformLogHelper {
    private static volatile String tag = "JYChannel";

    public static void setLogTag(String logTag) {
        tag = logTag;
    }

    public static void d(String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(tag, msg);
    }
}
