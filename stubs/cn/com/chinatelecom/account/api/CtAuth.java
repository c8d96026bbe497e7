/*
 * Stand-in for the China Telecom one-key login SDK, which can't be had. It answers as a device
 * without a Telecom SIM would, unless a test sets the answer.
 */
package cn.com.chinatelecom.account.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    /** The JSON the next pre-login answers with; a test may set it. */
    public static String answer;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application app, String appId, String appSecret, Object logger) {
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        final String json = answer != null ? answer : "{\"result\":80000,\"msg\":\"not a Telecom network\"}";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }
}
