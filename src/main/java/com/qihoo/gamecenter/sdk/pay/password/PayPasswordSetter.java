/*
 * Starts the Qcoin mobile pay-password set or reset flow for the logged-in user, then waits for
 * its outcome through a broadcast receiver registered on the host activity. setPayPassword checks
 * cookies, user id and network, registers the receiver, and then launches the flow with the caller
 * tag "mg_is_caller". The broadcast action the receiver listens for is the package name followed
 * by that same tag. SetResultReceiver reads the outcome, records a newly set password in PayConfig
 * and in preferences, shows toasts for failures, unregisters itself and reports to the
 * EditDoneListener.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.EditDoneListener;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * 设置密码
 */
public class PayPasswordSetter {
    public EditDoneListener callback;
    public Activity activity;
    public SetResultReceiver receiver;

    public String cookieToken;
    public String cookieSecret;

    public PayPasswordSetter(Context context) {
        // The context must be an Activity; any other type fails here with a ClassCastException.
        this.activity = (Activity) context;
    }

    public void setPayPassword(boolean isSetPwd) {
        String[] qtCookies = AccountInfo.getQtCookies();
        // Missing cookies give only a toast, and the callback is not invoked.
        if (qtCookies == null) {
            TraceLog.info("SetPayPassWord", "qtCookies is null");
            ToastUtil.show(activity, "信息获取失败");
            return;
        }
        if (!TextUtils.isEmpty(qtCookies[0])) {
            // Drops the first two characters of the cookie value. An empty cookie leaves the field
            // at its previous value.
            cookieToken = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            cookieSecret = qtCookies[1].substring(2);
        }
        String qid = AccountInfo.getUserId();
        if (TextUtils.isEmpty(qid)) {
            ToastUtil.show(activity, "用户未登录");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, "网络环境不通");
            if (callback != null) {
                // This is the only early exit that notifies the callback, with state 0 where the
                // receiver path uses 1.
                callback.onDone(65312, null, 0);
            }
            return;
        }
        // The receiver is registered before the flow starts, so its result broadcast cannot arrive
        // unheard.
        registerResultReceiver();
        QcoinUtil.setMobilePwd(activity, qid, cookieToken, cookieSecret,
                isSetPwd, "mg_is_caller", "");
    }

    private void registerResultReceiver() {

        // Registration is skipped when a receiver already exists, so repeated calls reuse one
        // receiver.
        if (receiver == null) {
            try {
                IntentFilter filter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                receiver = new SetResultReceiver();
                // Android 13 and later require an explicit export flag for runtime receivers; this
                // one is registered as not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(receiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the field lets the next setPayPassword call try registering again.
                receiver = null;
            }
        }
    }

    private void unregisterResultReceiver() {
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
                // The field is cleared only after a successful unregister.
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(EditDoneListener callback) {
        this.callback = callback;
    }

    public class SetResultReceiver extends BroadcastReceiver {
        private SetResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String mPCErrorCode = bundle.getString("pc_error_code");
            String mUCErrorCode = bundle.getString("uc_error_code");
            String mErrorMsg = bundle.getString("error_msg");

            TraceLog.debug("SetPayPassWord", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
            TraceLog.debug("SetPayPassWord", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
            TraceLog.debug("SetPayPassWord", "SetResultReceiver mErrorMsg " + mErrorMsg);
            // 1008: qt 失效，重新打开容器界面
            if ("1008".equals(mPCErrorCode)) {
                Intent mIntent = new Intent();
                mIntent.putExtra("action_code", 4009911);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Opens ContainerActivity with action code 4009911, unregisters, and returns
                // without calling the callback.
                mIntent.setClassName(getActivity(PayPasswordSetter.this), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                getActivity(PayPasswordSetter.this).startActivity(mIntent);
                unregisterFrom(PayPasswordSetter.this);
                return;
            }

            // getInt yields 0 for an absent key, which takes the silent case 0.
            int setState = bundle.getInt("set_state");
            int manState = bundle.getInt("man_state");
            TraceLog.info("SetPayPassWord", "SetPayPawd onReceive-setState:" + setState);
            switch (setState) {

                case 0:

                    break;

                case 300:
                    // State 300 records that a password now exists, both in PayConfig and in the
                    // "pay_pwd_switch" preference.
                    PayConfig.setHasMobilePwd(1);
                    SpUtils.putInt(context, "pay_pwd_switch", 1);

                    break;

                case 400:
                    break;

                case 500:
                    ToastUtil.show(getActivity(PayPasswordSetter.this), "设置密码失败");
                    break;

                case 600:
                    ToastUtil.show(getActivity(PayPasswordSetter.this), "重置密码失败");
                    break;

                default:
                    ToastUtil.show(getActivity(PayPasswordSetter.this), "未知情况"); // 默认操作

            }
            // Values 0, 700 and 800 are silent; any other man_state shows the unknown-state toast.
            switch (manState) {

                case 0:
                    break;

                case 700:
                    break;

                case 800:
                    break;

                default:
                    ToastUtil.show(getActivity(PayPasswordSetter.this), "未知情况"); // 默认操作
            }
            TraceLog.info("SetPayPassWord", "PreferenceConsts.PAY_PWD_SWITCH:" + SpUtils.getInt(getActivity(PayPasswordSetter.this), "pay_pwd_switch"));
            // The receiver is unregistered before the callback runs, and the callback gets state 1
            // whatever setState was.
            unregisterFrom(PayPasswordSetter.this);
            if (getCallback(PayPasswordSetter.this) != null) {
                getCallback(PayPasswordSetter.this).onDone(65312, null, 1);
            }
        }
    }

    /**
     * These static accessors let the inner receiver reach the outer instance's fields.
     */
    public static Activity getActivity(PayPasswordSetter setter) {
        return setter.activity;
    }

    public static void unregisterFrom(PayPasswordSetter setter) {
        setter.unregisterResultReceiver();
    }

    public static EditDoneListener getCallback(PayPasswordSetter setter) {
        return setter.callback;
    }

}
