/*
 * Dims the screen behind a centred panel, 300 wide, holding a title, a description and a row of
 * two buttons. Each button calls its method on the listener set by setOnPlanningClickListener;
 * with none set, a press does nothing. setPlanningContent fills the texts and decides whether the
 * details button shows.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.support.utils.Views;

/**
 * The activity overlay: title, description, "确定" and, when the activity has a page, "查看详情".
 */
public class PlanningView extends LinearLayout {

    public interface PlanningClickListener {
        void onOkClick();

        void onInfoClick();
    }

    private final TextView title;
    private final TextView content;
    private final Button info;
    private PlanningClickListener listener;

    public PlanningView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.support_dim));
        LinearLayout panel = Views.panel(context);
        title = Views.text(context, "", 16);
        content = Views.text(context, "", 13);
        panel.addView(title);
        panel.addView(content);
        // Kept in a field so setPlanningContent can hide it later; it is visible until that call.
        info = Views.button(context, context.getString(R.string.support_details), v -> {
            if (listener != null) {
                listener.onInfoClick();
            }
        });
        panel.addView(Views.row(context, Views.button(context, context.getString(R.string.support_ok), v -> {
            if (listener != null) {
                listener.onOkClick();
            }
        }), info));
        addView(panel, new LayoutParams(Views.dp(context, 300), LayoutParams.WRAP_CONTENT));
    }

    public void setOnPlanningClickListener(PlanningClickListener listener) {
        this.listener = listener;
    }

    public void setPlanningContent(String title, String content, String url, int activityId) {
        this.title.setText(title);
        this.content.setText(content);
        // Example: a null or "" url hides the button with GONE, so the row holds only the ok
        // button; any other url shows it.
        info.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }
}
