/*
 * Builds a 300-wide panel from the Views helpers, holding a title, the text and a close button;
 * Views.text gets 16 and 13 for the two texts. setNoticeContent fills both texts, and
 * setNoticeGravity aligns them. The close button only tells the listener; the view does not remove
 * itself.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.support.utils.Views;

/**
 * The server notice shown over the app: a title, the text, and a close button.
 */
public class NoticeView extends LinearLayout {

    public interface NoticeClosedListener {
        void onNoticeClosed();
    }

    private final TextView title;
    private final TextView content;
    private NoticeClosedListener listener;

    public NoticeView(Context context) {
        super(context);
        LinearLayout panel = Views.panel(context);
        title = Views.text(context, "", 16);
        content = Views.text(context, "", 13);
        panel.addView(title);
        panel.addView(content);
        // With no listener set, pressing close does nothing.
        panel.addView(Views.button(context, context.getString(R.string.support_close), v -> {
            if (listener != null) {
                listener.onNoticeClosed();
            }
        }));
        addView(panel, new LayoutParams(Views.dp(context, 300), LayoutParams.WRAP_CONTENT));
    }

    /**
     * Aligns the text inside each text view, not the panel itself.
     */
    public void setNoticeGravity(int gravity) {
        title.setGravity(gravity);
        content.setGravity(gravity);
    }

    public void setNoticeClosedListener(NoticeClosedListener listener) {
        this.listener = listener;
    }

    public void setNoticeContent(String title, String content) {
        this.title.setText(title);
        this.content.setText(content);
    }
}
