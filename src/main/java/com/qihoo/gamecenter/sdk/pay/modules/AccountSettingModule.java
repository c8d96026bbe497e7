/*
 * Launch handler that turns the host into an account-setting screen. run keeps the host as an
 * Activity and its launch intent, fills in the wallet extras for 1030, then installs an inner
 * control through reflection. The inner control is a non-static inner class, so it reads and
 * writes the module's activity, intent and contentView fields, which run must set before the
 * host's lifecycle callbacks reach it. The control builds the content view on create, refreshes it
 * on each resume, lets it consume back presses first, and restarts the activity for two action
 * codes delivered by a new intent.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Installs an AccountActivityControl on the host through reflection on setActivityControl: the pay
 * account page (1028), and the float menu's wallet (1030) on its wallet tab.
 */
public class AccountSettingModule implements ActivityControls.ActivityLaunchHandler {

    /**
     * Set by run and read by the inner control; contentView stays null until onCreateControl, so
     * the resume and back handlers depend on create having run first.
     */
    public Activity activity;
    public AccountSettingMainContentView contentView;
    public Intent intent;

    @Override
    public void run(com.qihoo.gamecenter.sdk.common.ControlHost host,
                    Intent intent) {
        // The cast throws ClassCastException if the host is not an Activity, before any extra is
        // changed.
        this.activity = (Activity) host;
        this.intent = intent;
        // the float menu's wallet (1030) names no user: the wallet tab of the session's user
        if (intent.getIntExtra("function_code", 0) == 1030) {
            // These extras go into the same intent object that onCreateControl later hands to
            // AccountSettingMainContentView, so they must be written here, before the control is
            // installed.
            intent.putExtra("checked_menu", "wallet");
            intent.putExtra("qihoo_user_id", AccountInfo.getQid());
            intent.putExtra("access_token", AccountInfo.getAccessToken());
        }
        try {

            // getDeclaredMethod looks only at methods declared by the host's own runtime class, so
            // a setActivityControl inherited from a superclass is not found and ends in
            // NoSuchMethodException.
            Method actionMethod = this.activity.getClass().getDeclaredMethod(
                    "setActivityControl",
                    com.qihoo.gamecenter.sdk.common.ControlHost.class);
            actionMethod.invoke(activity,
                    new AccountActivityControl(host));

        } catch (SecurityException e) {
            // Every reflection failure is only logged; run then returns with no control installed
            // and nothing reported to the caller.
            TraceLog.log("Account", e.toString());
        } catch (NoSuchMethodException e) {
            TraceLog.log("Account", e.toString());
        } catch (IllegalArgumentException e) {
            TraceLog.log("Account", e.toString());
        } catch (IllegalAccessException e) {
            TraceLog.log("Account", e.toString());
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown inside setActivityControl
            // itself.
            TraceLog.log("Account", e.toString());
        }

    }

    public class AccountActivityControl extends BaseActivityControl {

        public AccountActivityControl(com.qihoo.gamecenter.sdk.common.ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            if (savedInstanceState != null) {
                // putExtras overwrites launch extras that share a key, so restored state wins over
                // the original intent values, including the wallet extras written by run.
                intent.putExtras(savedInstanceState);
            }
            contentView = new AccountSettingMainContentView(activity, intent);
            activity.setContentView(contentView);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                                            Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            TraceLog.debug("Account", "onActivityResult");
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onResumeControl() {
            // Refreshes before super, on every resume including the first one right after create.
            contentView.refresh();
            super.onResumeControl();
        }

        @Override
        public void onBackPressedControl() {
            // The view gets the first chance; only when it returns false does the default back
            // handling run.
            if (!contentView.handleBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);

            if (intent == null) {
                return;
            }

            // A missing action_code reads as -1, which matches neither code, so such intents are
            // ignored.
            int errorNo = intent.getIntExtra("action_code", -1);

            if (errorNo == 4010201 || errorNo == 4009911) {
                LoadingDialogManager.INSTANCE.dismiss();
                // 关闭系统弹出对话框
                if (PayDialog.getCurrent() != null) {
                    PayDialog.getCurrent().dismiss();
                }

                // Finishes this screen first, then starts an activity with the incoming intent as
                // it is, extras included.
                activity.finish();
                activity.startActivity(intent);
            }
            return;
        }
    }
}
