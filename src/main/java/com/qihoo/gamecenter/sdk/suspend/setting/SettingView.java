/*
 * A scrolling panel built entirely in the constructor. It holds a title, rows gated by
 * SupportConfig checks, a forum row gated by a stored flag, and a close button that finishes the
 * activity. Each row either opens a page through BbsLauncher when it has an address, or opens a
 * support screen through Matrix by function code. Either way the orientation flag is passed along.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.utils.Views;

/**
 * The settings center: an entry for each support screen the user config turns on (messages,
 * memory clear, customer service, forum).
 */
public class SettingView extends ScrollView {
    private final Activity activity;
    /**
     * Sent to every opened screen as the screen_orientation extra.
     */
    private final boolean landscape;

    public SettingView(Activity activity, boolean landscape) {
        super(activity);
        this.activity = activity;
        this.landscape = landscape;
        setBackgroundColor(getResources().getColor(R.color.support_panel));
        LinearLayout list = Views.panel(activity);
        list.addView(Views.text(activity, activity.getString(R.string.support_settings), 18));
        if (SupportConfig.shouldShowMessage(activity)) {
            list.addView(entry(R.string.support_messages, 2051, null));
        }
        if (SupportConfig.shouldShowMemoryClear(activity)) {
            list.addView(entry(R.string.support_memory_clear, 2052, null));
        }
        if (SupportConfig.shouldShowService(activity)) {
            list.addView(entry(R.string.support_customer_service, BbsLauncher.FUNCTION_CODE, SupportConfig.getKefuUrl(activity)));
        }
        // Defaults to true, so the forum row shows while the key has never been written.
        if (SpUtils.getBoolean(activity, "has_show_bbs", true)) {
            list.addView(entry(R.string.support_forum, BbsLauncher.FUNCTION_CODE, SupportConfig.getBbsUrl(activity)));
        }
        list.addView(Views.button(activity, activity.getString(R.string.support_close), v -> activity.finish()));
        addView(list);
    }

    /** A row that opens the screen of a function code (a page when it has an address). */
    private LinearLayout entry(int label, final int functionCode, final String url) {
        return Views.row(activity, Views.button(activity, activity.getString(label), v -> {
            Intent intent = new Intent();
            intent.putExtra("screen_orientation", landscape);
            // The choice rests only on whether an address exists. If getKefuUrl or getBbsUrl gives
            // null, that row goes to Matrix with BbsLauncher.FUNCTION_CODE instead.
            if (url != null) {
                BbsLauncher.launch(activity, intent, url, "setting", null);
            } else {
                intent.putExtra("function_code", functionCode);
                Matrix.invokeActivity(activity, intent, null);
            }
        }));
    }
}
