/*
 * Stand-in for the Alipay payment SDK's PayTask, which can't be had (billing service): it records
 * the order string and answers "cancelled" (resultStatus 6001), unless a test's own call to
 * answerNext sets the next status; a paid one (9000) answers the order string with success="true".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String next;
    /** The last order string handed to {@link #pay}. */
    public static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    /** For tests: the status of the next answer ("9000" = paid, "8000" = being confirmed). */
    public static void answerNext(String resultStatus) {
        next = resultStatus;
    }

    /** Blocks like the SDK and answers in its form: resultStatus={N};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        String status = next != null ? next : "6001";
        next = null;
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "") + "};result={" + result + "}";
    }
}
