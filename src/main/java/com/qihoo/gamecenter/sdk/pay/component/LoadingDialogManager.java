package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * The one "please wait" dialog of the pay pages.
 */
public enum LoadingDialogManager {
    INSTANCE;

    /** Told when the loading is over. */
    public interface LoadingCallback {
        void onComplete(boolean success);
    }

    private Dialog dialog;

    public void show(Activity activity, String msg) {
        // Only one dialog lives at a time. Any earlier one is closed before a new one is built,
        // even when the activity turns out to be finishing.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(msg);
        text.setPadding(40, 40, 40, 40);
        dialog = new Dialog(activity);
        // Back cannot close it. Only dismiss() or setLoadingCallback() does.
        dialog.setCancelable(false);
        dialog.setContentView(text);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when it was not showing, so isShowing() reports false and the next
            // show() starts fresh.
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The loading that is shown is over: it closes and the callback goes on. */
    public void setLoadingCallback(LoadingCallback callback) {
        dismiss();
        if (callback != null) {
            callback.onComplete(true);
        }
    }
}
