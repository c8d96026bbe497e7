/*
 * A plain dialog whose content is one padded TextView. The static instance field holds the dialog
 * in use. dismissCurrent closes it only if it is showing, and clears the field either way.
 */
package com.synono.sdk.core.channel.m360.union;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The one progress dialog of the number authentication, with its text.
 */
public class LoadingDialog extends Dialog {
    public static LoadingDialog instance;

    public LoadingDialog(Context context, String text) {
        super(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(48, 48, 48, 48);
        setContentView(view);
    }

    public static void dismissCurrent() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = null;
    }
}
