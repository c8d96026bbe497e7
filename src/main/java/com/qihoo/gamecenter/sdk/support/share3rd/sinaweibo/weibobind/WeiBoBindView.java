package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.support.utils.Views;

/**
 * The Weibo bind screen. The Weibo SDK that would sign in can't be had, so the screen says the bind
 * is not available; closing it answers the caller with "null", as back does.
 */
public class WeiBoBindView extends LinearLayout {
    private final Activity activity;

    /**
     * The intent is not read, so the screen is the same for every call.
     */
    public WeiBoBindView(final Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setGravity(Gravity.CENTER);
        // The dimmed backdrop fills the screen, with the panel centered at 280dp wide.
        setBackgroundColor(getResources().getColor(R.color.support_dim));
        LinearLayout panel = Views.panel(activity);
        panel.addView(Views.text(activity, activity.getString(R.string.support_weibo_bind), 16));
        panel.addView(Views.text(activity, activity.getString(R.string.support_weibo_missing), 13));
        // Only finishes the activity. The caller's answer comes from onFinish, the same as for
        // back.
        panel.addView(Views.button(activity, activity.getString(R.string.support_close), v -> activity.finish()));
        addView(panel, new LayoutParams(Views.dp(activity, 280), LayoutParams.WRAP_CONTENT));
    }

    /** The screen ends: the caller gets its answer (the container answers each call once). */
    public void onFinish() {
        ((ActivityCallback) activity).execCallback("null");
    }
}
