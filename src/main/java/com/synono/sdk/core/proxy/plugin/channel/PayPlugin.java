/*
 * Runs a payment through the Matrix SDK. pay moves to the UI thread, and startPay first creates an
 * order with PlatformPayHelper. On success, getPayIntent builds a ContainerActivity intent from
 * the order number, the current game info, the channel config and M360Helper's user id, and
 * Matrix.invokeActivity launches it. The result string comes back to an IDispatcherCallback, whose
 * error_code picks the PayListener method to call. Order-creation failures go straight to
 * onPayFailure.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.channel.library.helper.PlatformPayHelper;
import com.synono.sdk.channel.library.listener.PlatformCreatePayOrderListener;
import com.synono.sdk.core.proxy.plugin.base.PayBasePlugin;
import com.synono.sdk.core.proxy.plugin.tiktok.helper.M360Helper;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Map;

/**
 * 简介：渠道的支付插件类
 */
public class PayPlugin extends PayBasePlugin {

    /**
     * Key under which the channel config holds the payment callback base URL; getPayIntent reads
     * it.
     */
    public final String NOTIFY_URL = "notify_url";

    @Override
    public void initPay(Application application) {

    }

    /**
     * 支付
     */
    @Override
    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // The base class handles the call first; the UI-thread start below follows only for a
        // non-null activity, otherwise the listener gets no result from this class.
        super.pay(activity, payOrderData, payListener);
        if (activity != null) {
            activity.runOnUiThread(() -> startPay(payListener, activity, payOrderData));
        }

    }

    private void startPay(final PayListener payListener, final Activity activity, final PayOrderData payOrderData) {
        // Turns the SDK's JSON result into a PayListener call chosen by error_code, passing the
        // payInfo field rather than payOrderData.
        IDispatcherCallback mPayCallback = new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                PlatformLogHelper.d("平台支付回调：" + data);
                Map<String, String> result;
                try {
                    result = JsonUtils.getKeyMap(data);
                    // A missing or non-numeric error_code throws here, and the catch only prints
                    // it, so no listener method runs.
                    int payStatus = Integer.parseInt(result.get("error_code"));
                    String payDesc = result.get("error_msg");
                    // Code 0 reports success, -1 reports cancel, and 1 reports failure with the
                    // code and error_msg. The two long codes below only show a toast, and any
                    // other code is ignored, so the listener hears nothing for them.
                    switch (payStatus) {
                        case 0:
                            if (payListener != null) {
                                payListener.onPaySuccess(payInfo);
                            }
                            break;
                        case -1:
                            if (payListener != null) {
                                payListener.onPayCancel(payInfo);
                            }
                            break;
                        case 1:
                            if (payListener != null) {
                                payListener.onPayFailure(payInfo, payStatus, payDesc);
                            }
                            break;
                        case 4010201:
                            ToastUtils.showToast(activity, ResourcesUtils.getStringFromResources(activity, "jychannel_sdk_access_token_invalid"));
                            break;
                        case 4009911:
                            ToastUtils.showToast(activity, ResourcesUtils.getStringFromResources(activity, "jychannel_sdk_qt_invalid"));
                            break;
                        default:

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // With null order data no order is created and the listener is not called.
        if (payOrderData != null) {
            // The platform order is created first and its number becomes app_order_id, so the SDK
            // payment starts only after this succeeds.
            PlatformPayHelper.createPlatformPayOrder(payOrderData, null, new PlatformCreatePayOrderListener() {
                @Override
                public void onCreatePayOrderSuccess(String orderNo, Map<String, String> map) {
                    Intent intent = getPayIntent(activity, payOrderData, orderNo);
                    intent.putExtra("function_code", 1025);
                    Matrix.invokeActivity(activity, intent, mPayCallback);
                }

                @Override
                public void onCreatePayOrderFailure(int errorCode, String errorMsg) {
                    // Order-creation errors reach the listener with the platform's own code and
                    // message.
                    if (payListener != null) {
                        payListener.onPayFailure(payInfo, errorCode, errorMsg);
                    }
                }
            });
        }
    }

    public Intent getPayIntent(Activity activity, PayOrderData payOrderData, String orderNo) {
        Bundle bundle = new Bundle();
        // With a null activity the bundle stays empty.
        if (activity != null) {
            JYGameInfo gameInfo = GameInfoHelper.getInstance().getGameInfo();
            String roleid = "";
            String rolename = "";

            //判断用户信息是否非空
            if (gameInfo != null) {
                //服务器数据
                gameInfo.getServer_id();
                gameInfo.getServer_name();
                gameInfo.getVip_level();
                //判断角色信息是否非空;判断用户信息是否非空
                if (!TextUtils.isEmpty(gameInfo.getRole_id())) {
                    //角色数据
                    roleid = gameInfo.getRole_id();
                    rolename = gameInfo.getRole_name();
                    gameInfo.getRole_level();
                    gameInfo.getUser_create_time();
                } else if (!TextUtils.isEmpty(gameInfo.getUser_id())) {
                    //用户数据
                    roleid = gameInfo.getUser_id();
                    rolename = gameInfo.getUser_name();
                    gameInfo.getUser_level();
                    gameInfo.getRole_create_time();
                }
            }

            String appName = AppUtils.getApplicationName(activity);
            String notifyUrl = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue(NOTIFY_URL);
            String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
            // With notify base N and pid 12 this gives "N?pid=12"; a null value is formatted as
            // the text null.
            String mNotifyUrl = String.format("%s?pid=%s", notifyUrl, pid);
            boolean isLandSpace = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // The user id kept by M360Helper is sent with the order.
            String mUserId = M360Helper.getUserId();
            bundle.putBoolean("screen_orientation", isLandSpace);
            bundle.putString("qihoo_user_id", mUserId);
            // The price goes through PlatformPayHelper.convertPrice with factor 100 before it is
            // sent as text.
            bundle.putString("amount", String.valueOf(PlatformPayHelper.convertPrice(payOrderData.getPrice(), 100)));
            bundle.putString("product_name", payOrderData.getProductName());
            bundle.putString("product_id", payOrderData.getProductId());
            bundle.putString("notify_uri", mNotifyUrl);
            bundle.putString("app_name", appName);
            bundle.putString("app_user_name", rolename);
            bundle.putString("app_user_id", roleid);
            bundle.putString("app_ext_1", payOrderData.getExtra()); // 额外参数
            bundle.putString("app_order_id", orderNo);
            bundle.putInt("function_code", 1025);

        }
        // The intent is built even when activity is null and carries whatever bundle was filled.
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}
