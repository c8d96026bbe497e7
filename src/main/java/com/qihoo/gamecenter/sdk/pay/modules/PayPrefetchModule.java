/*
 * Prefetch handler that clears the stored credit state, then runs a PrefetchTask for the given
 * context and intent and feeds the data it reports into PayConfig.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.launcher.PrefetchTask;

public class PayPrefetchModule implements ActivityControls.PrefetchHandler {

    @Override
    public void prefetch(final Context context, final Intent intent,
                  final IDispatcherCallback callback) {

        /**
         * 开始预拉取配置
         */
        TraceLog.debug("Prefetch", "begin prefetch task... ");

        /**
         * 清空超额配置信息
         */
        CreditConfig.clearCreditState();

        TraceLog.debug("start_pay_test", "PayPrefetch start:intent=" + intent);

        new PrefetchTask().prefetch(context, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                // PayConfig.parseConfig receives the raw string that PrefetchTask reports in
                // onFinished; this handler does no parsing of its own.
                PayConfig.parseConfig(data);
            }
        });
    }
}
