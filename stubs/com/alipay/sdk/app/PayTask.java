/*
 * Stand-in for the Alipay payment SDK's PayTask, which can't be had (billing service): it records
 * the order string and answers "cancelled" (resultStatus 6001), unless a test's own call to
 * answerNext sets the next answer (9000 + success="true" = paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String next;
    /** The last order string handed to {@link #pay}. */
    public static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    /** For tests: the next answer, as resultStatus and result (e.g. "9000", "success=\"true\""). */
    public static void answerNext(String resultStatus, String result) {
        next = "resultStatus={" + resultStatus + "};memo={};result={" + result + "}";
    }

    /** Blocks like the SDK and answers in its form: resultStatus={N};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        String answer = next;
        next = null;
        return answer != null ? answer : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
