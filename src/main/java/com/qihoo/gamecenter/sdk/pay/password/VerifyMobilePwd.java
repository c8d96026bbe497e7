/*
 * Verifies a mobile pay password against the Qcoin service asynchronously and reports the outcome
 * through a PayCallback. verify reads the password and user id from the intent, takes the token
 * and secret from the account cookies, calls onStart, and sends the request with responseHandler.
 * The handler maps success to VERIFY_MOBILE_PAY_PWD_SUCCESS carrying the returned token, maps
 * network errors to LOCERROR, and maps service error codes to specific statuses. The handler reads
 * the callback field set by verify, so verify must run before any response arrives.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayEventManager.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayEventManager.PayStatus;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobilePwd {

    public Context context;
    public PayCallback callback;

    public String cookieToken;
    public String cookieSecret;

    public Intent intent;
    public String payPwd;
    public QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {

        @Override
        public void onSuccess(Header[] headers, Object data) {
            // The raw data is cast to JSONObject before it is passed to the base handler.
            super.onSuccess(headers, (JSONObject) data);
        }

        @Override
        public void onSuccessed(JSONObject response) {
            try {
                // If "token" is missing, getString throws. The exception is only logged, and the
                // callback is not invoked.
                String token =  response.getString("token");
                TraceLog.info("VerifyMobilePwd", "token:"+token);
                callback.onPayResult(PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNetWorkError(int statusCode, String responseString) {
            ToastUtil.show(context, "网络环境不通");
            // A network error shows a toast and also reports LOCERROR with the raw response body.
            callback.onPayResult(PayStatus.LOCERROR, null, responseString);
        }

        @Override
        public void onFailed(String errorCode, String errorMessage,
                                String responseString) {

            // Codes are compared as strings. A null errorCode matches none of them and ends as
            // LOCERROR.
            if ("1008".equals(errorCode)) {
                //qt失效
                callback.onPayResult(PayStatus.QT_INVALID, null, responseString);
            } else if ("2537".equals(errorCode)) {
                // 该用户尚未设置支付密码
                callback.onPayResult(PayStatus.NO_MOBILE_PAY_PWD, null, responseString);
            } else if ("2545".equals(errorCode)) {
                // 用户输入的支付密码不正确
                callback.onPayResult(PayStatus.MOBILE_PAY_PWD_ERROR, null, responseString);
            } else if ("2544".equals(errorCode)) {
                // 用户支付密码已被锁定
                callback.onPayResult(PayStatus.MOBILE_PAY_PWD_ERROR_LOCK, null, responseString);
            } else if (!"1011".equals(errorCode) && !"2506".equals(errorCode)) {
                // 1011、2506 不回调，其余为未知错误
                callback.onPayResult(PayStatus.LOCERROR, null, responseString);
            }

        }
    };

    /**
     * These static accessors expose the instance's callback and context.
     */
    public static PayCallback getCallback(VerifyMobilePwd verifier) {
        return verifier.callback;
    }

    public static Context getContext(VerifyMobilePwd verifier) {
        return verifier.context;
    }

    public VerifyMobilePwd(Context context) {
        this.context = context;
    }

    public void verify(Intent intent, PayCallback callback) {
        this.intent = intent;
        this.callback = callback;
        // Every early return happens before onStart, so the callback hears nothing in these cases.
        if (intent == null) {
            TraceLog.debug("VerifyMobilePwd", "Intent is null!");
            return;
        }
        payPwd = intent.getStringExtra("pay_pwd");
        if (TextUtils.isEmpty(payPwd)) {
            TraceLog.debug("VerifyMobilePwd", "payPwd is null!");
            return;
        }
        String qid = this.intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            TraceLog.debug("VerifyMobilePwd", "Qid is null!");
            return;
        }
        String[] qtCookies = AccountInfo.getQtCookies();
        if (!TextUtils.isEmpty(qtCookies[0])) {
            // Drops the first two characters of the cookie value. An empty cookie leaves the field
            // at its previous value.
            cookieToken = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            cookieSecret = qtCookies[1].substring(2);
        }
        // onStart fires before the request is sent; the result arrives later through
        // responseHandler.
        callback.onStart();
        QcoinUtil.verifyQCoinMobilePwdAsync(context, responseHandler, payPwd, qid, cookieToken, cookieSecret);
    }


}
