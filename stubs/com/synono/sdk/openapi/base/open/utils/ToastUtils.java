/* Stand-in for the host SDK (which can't be had): a short toast. */
package com.synono.sdk.openapi.base.open.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
