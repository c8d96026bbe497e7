/*
 * Stand-in for the China Telecom one-key login SDK, which can't be had. After init, a pre-login
 * on a ready Telecom SIM (460 03/05/11) answers a fresh access code, a gateway auth of the app id
 * and that code, and the SIM's line number masked; any other device gets the SDK's "not a
 * Telecom network" error.
 */
package cn.com.chinatelecom.account.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.UUID;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Application app;
    private String appId;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application app, String appId, String appSecret, Object logger) {
        this.app = app;
        this.appId = appId;
    }

    public void requestPreLogin(CtSetting setting, final ResultListener listener) {
        final String json = preLogin();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(json);
            }
        });
    }

    private String preLogin() {
        if (app == null) {
            return "{\"result\":80103,\"msg\":\"not initialised\"}";
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY
                || !Arrays.asList("46003", "46005", "46011").contains(tm.getSimOperator())) {
            return "{\"result\":80000,\"msg\":\"not a Telecom network\"}";
        }
        String number;
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        String masked = number == null || number.length() < 7 ? ""
                : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        String code = UUID.randomUUID().toString().replace("-", "");
        return "{\"result\":0,\"data\":{\"accessCode\":\"" + code + "\",\"gwAuth\":\""
                + Integer.toHexString((appId + code).hashCode()) + "\",\"number\":\"" + masked + "\"}}";
    }
}
