/*
 * Shows a settings screen inside a host activity that also acts as a ControlHost and
 * ActivityCallback. run stores the activity and intent, removes the title bar, requests the
 * progress feature, reads the orientation flag from the intent and applies it, then installs a
 * SettingControl. SettingControl is an inner class that reads the activity, intent and landscape
 * fields set by run, so run must finish before its lifecycle callbacks fire. Its onCreateControl
 * sets a SettingView as the content.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;

public class SettingLayer implements ActivityControls.ActivityLaunchHandler {
    
    public Activity activity;
    
    public Intent intent;
    
    /**
     * Stays false when the intent is null or has no "screen_orientation" extra.
     */
    public boolean landscape = false;

    @Override
    public void run(ControlHost host, Intent intent) {
        this.activity = (Activity)host;
        this.intent = intent;
        
        // Android requires window features to be requested before setContentView, which runs later
        // in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        
        if (intent != null) {
            this.landscape = intent.getBooleanExtra("screen_orientation", false);
        }
        
        WindowUtils.setOrientation(landscape, activity);
        
        // The host must also implement ActivityCallback. If the cast or the construction throws,
        // the error is logged and printed, and no control is installed.
        try {
            ((ActivityCallback) activity).setActivityControl(new SettingControl(host));
        } catch(Throwable e) {
            TraceLog.error("SettingLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
   
    public class SettingControl extends BaseActivityControl {
        
        public SettingControl(ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            TraceLog.debug("SettingLayer", "onCreateControl Entry!");
            super.onCreateControl(savedInstanceState);

            // With no "ui_background_pictrue" extra, the window background is cleared. Otherwise
            // the existing window background is kept behind the SettingView.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            activity.setContentView(new SettingView(activity, landscape));
        }
        
        @Override
        public void onDestroyControl() {
            TraceLog.debug("SettingLayer", "onDestroyControl Entry!");
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            super.onBackPressedControl();
        }
    }
}
