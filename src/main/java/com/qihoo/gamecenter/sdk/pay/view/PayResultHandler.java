package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;

/**
 * Answers the caller once with the result of the payment and closes the pay page.
 */
public class PayResultHandler {
    private final Activity activity;
    private boolean answered;

    public PayResultHandler(Activity activity) {
        this.activity = activity;
    }

    /** Sends the result code (0 paid, 1 failed, -1 cancelled, -2 under way, or a relogin code) once. */
    public void finish(int code) {
        // Back and the page's own result can both call this; only the first code reaches the
        // caller and finishes the page.
        if (answered) {
            return;
        }
        answered = true;
        ((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(code));
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
        // Back counts as a cancel, code -1.
        finish(-1);
    }
}
