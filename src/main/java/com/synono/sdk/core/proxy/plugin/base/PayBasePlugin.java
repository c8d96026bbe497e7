package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.app.Application;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;

/* 简介：JY Pay层 基类Plugin */
public abstract class PayBasePlugin {

    /** The order of the running payment, handed back to the PayListener. */
    protected PayOrderData payInfo;

    public abstract void initPay(Application application);

    /** Keeps the order for the listener; a channel's pay runs after this. */
    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // A channel that overrides pay keeps payInfo only if it calls super.
        payInfo = payOrderData;
    }
}
