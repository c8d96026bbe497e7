/*
 * Queries per-status coupon counts for a user and parses the reply into a CouponTotalResult.
 * Request building follows the same pattern as QueryCouponTask but needs only a user id and an
 * access token. The sorted map gets an app key and a timestamp in seconds, is signed with the app
 * secret, and is then replaced by an encrypted key k and cipher text d. parseResponse hands the
 * JSON to parseResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryCouponTotalTask extends RequestCallback {

    public QueryCouponTotalTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    /**
     * Fields stay null when the reply reports failure. On success the three totals are never null,
     * because optString yields an empty string for a missing key and the branch for an absent
     * object fills in "0".
     */
    public static class CouponTotalResult {
        private int errorCode;

        private String error;

        private String validCoupons;

        private String unusedTotal;

        private String usedTotal;

        private String invalidTotal;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getValidCoupons() {
            return validCoupons;
        }

        public String getUsedTotal() {
            return usedTotal;
        }

        public String getInvalidTotal() {
            return invalidTotal;
        }

        public String getUnusedTotal() {
            return unusedTotal;
        }
    }

    public CouponTotalResult parseResult(JSONObject respResult) {
        if (respResult != null) {

            TraceLog.debug("QueryCouponTotalTask", "getHttpResp remoteContent=" + respResult.toString());
            CouponTotalResult result = new CouponTotalResult();
            // A missing error_code defaults to -1, which means failure.
            result.errorCode = respResult.optInt("error_code", -1);
            result.error = respResult.optString("error");

            if (result.isSuccess()) {

                result.validCoupons = respResult.optString("valid_coupons");
                // total_coupon is keyed by status code: "1" is unused, "2" used and "3" invalid.
                // These are the same codes QueryCouponTask maps to "using" or "soon", "used" and
                // "invalid".
                JSONObject totalJson = (JSONObject)respResult.opt("total_coupon");
                if (totalJson != null) {
                    TraceLog.debug("QueryCouponTotalTask", "getHttpResp data=" + totalJson.toString());
                    result.unusedTotal = totalJson.optString("1");
                    result.usedTotal = totalJson.optString("2");
                    result.invalidTotal = totalJson.optString("3");
                } else {
                    // Without a total_coupon object every count is reported as "0" rather than
                    // left empty.
                    result.unusedTotal = "0";
                    result.usedTotal = "0";
                    result.invalidTotal = "0";
                }
            }
            return result;
        }
        // Null is returned only for a null reply; a failure reply still yields a result.
        return null;
    }

    @Override
    public String getUrl() {
        return "https://pay-api.example/coupon/query_total.json";
    }

    @Override
    public String getRequestBody(Context context, String... values) {
        return null;
    }

    @Override
    public Map getRequestParams(Context context, String... values) {
        return buildRequestParams(context, values);
    }

    /**
     * Returns null when either the user id (argument 0) or the access token (argument 1) is empty.
     * Any further arguments are ignored.
     */
    private Map buildRequestParams(Context context, String... values) {
        String userId = getArg(0, values);
        if(TextUtils.isEmpty(userId)){
            TraceLog.error("QueryCouponTotalTask", "QueryCouponTask: qihooId is null!");
            return null;
        }

        String accessToken = getArg(1, values);
        if(TextUtils.isEmpty(accessToken)){
            TraceLog.error("QueryCouponTotalTask", "QueryCouponTask: access token is null!");
            return null;
        }

        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("app_key", CommonUtils.getAppKey(context));
        params.put("access_token", accessToken);
        // Timestamp in whole seconds.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));

        String paramsStr = CommonUtils.signParams(params, CommonUtils.getAppSecret(context));
        TraceLog.debug("QueryCouponTotalTask", "params=", params.keySet().toString());

        // Always taken, since isEncrypted returns true. The generated key is kept in the inherited
        // cipherKey field and overwritten on each call.
        if (isEncrypted()) {
            cipherKey = CommonUtils.generateKey();
            String d = CipherUtils.encrypt(paramsStr, cipherKey);
            String k = KeyEncryptor.getInstance().encrypt(cipherKey);

            params = new TreeMap<String, String>();
            params.put("k", k);
            params.put("d", d);

            TraceLog.debug("QueryCouponTotalTask", getUrl(), "?k=", k, "&d=", d);
        }

        return params;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public Object parseResponse(JSONObject json) {
        return parseResult(json);
    }
}
