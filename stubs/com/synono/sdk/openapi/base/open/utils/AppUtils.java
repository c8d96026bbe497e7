/* Stand-in for the host SDK (which can't be had): the app's name. */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

public class AppUtils {
    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
