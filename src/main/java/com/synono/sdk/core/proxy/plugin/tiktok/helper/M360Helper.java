/*
 * Keeps static state and helpers for the platform SDK: the current activity, user id, init
 * listener and account-switch callback are set from outside and read by the init callback.
 * Platform results arrive as JSON strings; getErrno, getErrmsg and getData parse them with
 * JsonUtils on every call, and isSuccess and isCancel compare the parsed errno. Intent builders
 * set the function_code extra that Matrix dispatches on, and mInitCallBack reacts to platform
 * flags by opening the switch-account screen or reporting init success.
 */
package com.synono.sdk.core.proxy.plugin.tiktok.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Map;

/**
 * 类描述：360辅助类
 */
public class M360Helper {

    /**
     * Set after a successful login verification; null until then.
     */
    public static String mQihooUserId;
    public static InitListener initListener;
    public static IDispatcherCallback mAccountSwitchCallback;
    /**
     * Last activity given to the user plugin's login; mInitCallBack needs it non-null to open the
     * switch screen.
     */
    public static Activity mAct;

    public static void setActivity(Activity activity) {
        mAct = activity;
    }

    public static void setUserId(String qihooUserId) {
        mQihooUserId = qihooUserId;
    }

    /**
     * 设置初始化回调
     *
     * @param listener
     */
    public static void setInitListener(InitListener listener) {
        initListener = listener;
    }

    /**
     * 设置账号切换回调
     *
     * @param dispatcherCallback
     */
    public static void setAccountSwitchCallback(IDispatcherCallback dispatcherCallback) {
        mAccountSwitchCallback = dispatcherCallback;
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public static String getUserId() {
        return mQihooUserId;
    }

    /**
     * 获取状态码-1则取消
     *
     * @param jsonStr
     * @return
     */
    public static boolean isCancel(String jsonStr) {
        return getErrno(jsonStr) == -1;
    }

    /**
     * 获取状态码0则成功
     *
     * @param jsonStr
     * @return
     */
    public static boolean isSuccess(String jsonStr) {
        return getErrno(jsonStr) == 0;
    }

    /**
     * 获取状态码
     *
     * @param jsonStr
     * @return
     */
    public static int getErrno(String jsonStr) {
        // Every call parses the whole string again; callers that read several fields parse it once
        // per field.
        Map<String, String> resultMap = JsonUtils.getKeyMap(jsonStr);
        int errno;
        try {
            // A missing errno key or a non-numeric value makes parseInt throw, giving -9999; e.g.
            // {"errno":"5"} gives 5 and {} gives -9999, so neither success nor cancel.
            errno = Integer.parseInt(resultMap.get("errno"));
        } catch (Exception e) {
            errno = -9999;
            e.printStackTrace();
        }
        return errno;
    }

    /**
     * 获取返回的错误信息
     *
     * @param jsonStr
     * @return
     */
    public static String getErrmsg(String jsonStr) {
        Map<String, String> resultMap = JsonUtils.getKeyMap(jsonStr);
        String errmsg = resultMap.get("errmsg");
        // A missing or empty errmsg becomes "", so this method does not return null.
        if (TextUtils.isEmpty(errmsg)) {
            errmsg = "";
        }
        return errmsg;
    }

    /**
     * 获取返回的数据信息
     *
     * @param jsonStr
     * @return
     */
    public static Map<String, String> getData(String jsonStr) {
        Map<String, String> resultMap = JsonUtils.getKeyMap(jsonStr);
        // data is itself a JSON string nested in the result, so it is parsed a second time;
        // callers read keys such as access_token from the inner map.
        String data = resultMap.get("data");
        return JsonUtils.getKeyMap(data);
    }

    /**
     * Returns null for a null activity; the boolean extra carries whether the activity is
     * currently in landscape.
     */
    public static Intent getLoginIntent(Activity activity) {
        Intent intent = null;
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra("screen_orientation", isLandscape);
            intent.putExtra("function_code", 257);
        }
        return intent;
    }

    /**
     * Unlike the login and switch intents, this one has no target class and no orientation extra,
     * only the function code.
     */
    public static Intent getLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
    }

    /**
     * Built like getLoginIntent, differing only in the function code.
     */
    public static Intent getSwitchAccountIntent(Activity activity) {
        Intent intent = null;
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra("screen_orientation", isLandscape);
            intent.putExtra("function_code", 258);
        }
        return intent;
    }

    /**
     * 360平台初始化回调
     */
    public static CPCallBackMgr.MatrixCallBack mInitCallBack = new CPCallBackMgr.MatrixCallBack() {

        // Flags other than 258 and 2092 are only logged.
        @Override
        public void execute(Context context, int flag, String extra) {
            PlatformLogHelper.d("平台回调：" + flag + " --- " + extra);
            if (flag == 258) {
                // 平台请求切换账号，打开切换账号界面
                if (mAct != null) {
                    // Nothing opens if setActivity was never called, and the callback passed on is
                    // whatever setAccountSwitchCallback last stored.
                    Intent intent = getSwitchAccountIntent(mAct);
                    Matrix.invokeActivity(mAct, intent, mAccountSwitchCallback);
                }
            } else if (flag == 2092) {
                // 初始化完成
                if (initListener != null) {
                    initListener.onInitSuccess();
                }
            }
        }
    };
}
