/*
 * Stand-in for the heepay WeChat-pay plugin, which can't be had (billing service): it records the
 * pay argument "bankTradeCode,agentId,innerTradeCode,30" and reports nothing, so the order stays
 * unpaid unless the order status says otherwise.
 */
package com.heepay.plugin.api;

import android.app.Activity;

public class HPlugin {
    /** The last pay argument. */
    public static volatile String lastPay;

    public static void pay(Activity activity, String arg) {
        lastPay = arg;
    }
}
