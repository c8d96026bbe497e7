package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;

/**
 * The pay modes an intent asks for, and the rules shared by the order builders.
 */
public class PayRouter {

    /** A consume payment (extra {@code consume_pay}) opens the cashier at once with the caller's amount. */
    public static boolean isConsumePay(Intent intent) {
        // False for a null intent or a missing extra.
        return intent != null && intent.getBooleanExtra("consume_pay", false);
    }

    /** A free-way payment (extra {@code free_way_pay}) orders and queries on the simple pay host paths. */
    public static boolean isFreeWayPay(Intent intent) {
        return intent != null && intent.getBooleanExtra("free_way_pay", false);
    }

    public static boolean isSimpleMode(Intent intent) {
        // Simple mode is the same flag as free-way pay.
        return isFreeWayPay(intent);
    }

    public static boolean isAlipayInstalled(Activity activity) {
        return PayHelper.isPackageInstalled(activity, "com.eg.android.AlipayGphone");
    }

    /** Coupons and coins are left out of an order that asks for no money. */
    public static boolean isCouponSkipped(long payAmount) {
        // Zero and negative amounts both count as asking for no money.
        return payAmount <= 0;
    }

    /** Answers the caller with the account error (the relogin codes) and, if asked, closes the page. */
    public static void handleAccountError(Activity activity, boolean showDialog, int errorNo, boolean finish) {
        // showDialog is not read. Only a host that is an ActivityCallback gets the answer, and the
        // page closes only when finish is set.
        if (activity instanceof ActivityCallback) {
            ((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(errorNo));
        }
        if (finish) {
            activity.finish();
        }
    }
}
