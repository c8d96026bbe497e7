/*
 * Shows a message as a popup near the top of the current game activity, with a button that opens
 * it in the message list and one that closes it. Only one popup is held in the popup field, and
 * show first dismisses the previous one. Every end of a popup reaches the listener through
 * dismissed, including the case where no activity can host it.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageItem;
import com.qihoo.gamecenter.sdk.support.utils.Views;

/**
 * Shows one new system message at a time over the game; a tap opens it in the message list.
 * Each popup's end, however it ends, is told to the listener.
 */
public class PopupManager {
    /** The function code of the message list (launcher.SystemMessageLauncher). */
    public static final int LIST_FUNCTION_CODE = 2051;

    public interface PopupListener {
        void onPopupDismiss(MessageItem item);
    }

    private PopupListener listener;
    private PopupWindow popup;

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void show(Context context, final MessageItem item) {
        // Dismissing the old popup runs its dismiss listener, so its item is reported before the
        // new one is shown.
        dismiss();
        final Activity activity = Matrix.getActivity();
        // Nothing is shown here, but the item is still reported, so each shown item gets its
        // dismiss report.
        if (activity == null || activity.isFinishing()) {
            dismissed(item);
            return;
        }
        LinearLayout panel = Views.panel(activity);
        panel.addView(Views.text(activity, item.title, 15));
        panel.addView(Views.text(activity, item.content, 12));
        panel.addView(Views.row(activity,
                Views.button(activity, activity.getString(R.string.support_details), v -> {
                    Intent intent = new Intent();
                    intent.putExtra("function_code", LIST_FUNCTION_CODE);
                    intent.putExtra("sysmsg_list_expand_msg", item.toString());
                    Matrix.invokeActivity(activity, intent, null);
                    dismiss();
                }),
                Views.button(activity, activity.getString(R.string.support_close), v -> dismiss())));
        popup = new PopupWindow(panel, Views.dp(activity, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing the field first makes a later dismiss a no-op for this popup.
        popup.setOnDismissListener(() -> {
            popup = null;
            dismissed(item);
        });
        // Placed at the top centre, 24dp below the window's top edge.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                Views.dp(activity, 24));
    }

    private void dismissed(MessageItem item) {
        if (listener != null) {
            listener.onPopupDismiss(item);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
