/*
 * Static builders for screens made in code rather than from layouts. panel gives a padded vertical
 * layout on a rounded background, text gives a padded label sized in sp, and button gives a label
 * on a rounded background that changes when pressed. row lays views side by side in equal widths,
 * and dp converts dip sizes to pixels for all of them.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.R;

/**
 * The pieces the support screens are built of in code: a rounded panel, texts and buttons.
 */
public class Views {

    public static int dp(Context context, int dp) {
        // The pixel value is truncated, not rounded: 1dp at density 1.5 gives 1.5 and becomes 1,
        // while 16dp at 1.5 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static LinearLayout panel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(R.color.support_panel));
        shape.setCornerRadius(dp(context, 8));
        panel.setBackground(shape);
        return panel;
    }

    public static TextView text(Context context, CharSequence text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        // The size is in sp, so it follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(context.getResources().getColor(R.color.support_text));
        view.setPadding(0, dp(context, 4), 0, dp(context, 4));
        return view;
    }

    public static Button button(Context context, CharSequence label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(context.getResources().getColor(R.color.support_button_text));
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches. The empty state set matches every state, so it must come last.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(context, R.color.support_button_pressed));
        states.addState(new int[0], shape(context, R.color.support_button));
        button.setBackground(states);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    private static GradientDrawable shape(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.getResources().getColor(color));
        shape.setCornerRadius(dp(context, 4));
        return shape;
    }

    /** A row of buttons that share the width. */
    public static LinearLayout row(Context context, View... children) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(0, dp(context, 8), 0, 0);
        for (View child : children) {
            // Width 0 with weight 1 gives each child an equal share of the free width: two
            // children split it in half and three in thirds, whatever their text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(dp(context, 4), 0, dp(context, 4), 0);
            row.addView(child, lp);
        }
        return row;
    }
}
