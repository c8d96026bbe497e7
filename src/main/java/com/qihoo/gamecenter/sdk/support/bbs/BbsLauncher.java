/*
 * Puts the function code, the page address and its origin tag into the caller's intent, then has
 * Matrix start the container activity.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Opens a web page in the container (function code 2049, run by launcher.BbsLauncher).
 */
public class BbsLauncher {
    public static final int FUNCTION_CODE = 2049;

    public static void launch(Context context, Intent intent, String url, String from, IDispatcherCallback callback) {
        // The intent is changed in place; every shown caller passes a new Intent.
        intent.putExtra("function_code", FUNCTION_CODE);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", from);
        Matrix.invokeActivity(context, intent, callback);
    }
}
