/* Stand-in for the host SDK (which can't be had): a two-button confirm dialog; each button hands its view to its listener. */
package com.synono.sdk.channel.library.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class ConfirmDialogHelper {
    /** iconId -1: no icon. */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String content, String no, String yes,
                                                int iconId, View.OnClickListener onNo, View.OnClickListener onYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false)
                .setNegativeButton(no, (d, which) -> click(d, which, onNo))
                .setPositiveButton(yes, (d, which) -> click(d, which, onYes));
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        return builder.show();
    }

    private static void click(DialogInterface dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
