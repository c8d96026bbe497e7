/*
 * Builds signed, encrypted parameters for a coupon list query and turns the JSON reply into a
 * CouponResult that holds Coupon objects. getRequestParams delegates to buildRequestParams, which
 * checks five positional arguments, signs a sorted parameter map with the app secret, and then
 * replaces it with just a wrapped key and cipher text. parseResponse delegates to parseResult.
 * Each coupon's numeric status is mapped to a word, and an active coupon becomes "soon" when
 * isExpiringSoon finds its end date within two days of the time the server reports.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCouponTask extends RequestCallback {

    public QueryCouponTask(Context context, ResponseCallback callback) {
        super(context, callback, true);
    }

    /**
     * Parsed reply; its fields are set only by parseResult. coupons stays empty unless the reply
     * reports success and carries a coupon array.
     */
    public static class CouponResult {
        private int errorCode;

        private String error;

        /**
         * Server-side current time from the reply. It is used as "now" when deciding whether an
         * active coupon expires soon, so the device clock plays no part.
         */
        private String time;

        /**
         * Raw list whose elements are Coupon objects, added in reply order.
         */
        private ArrayList coupons = new ArrayList();

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public ArrayList getCoupons() {
            return coupons;
        }
    }

    /**
     * Returns null for a null reply. Any other reply yields a result even on failure, so callers
     * must check isSuccess before reading coupons.
     */
    public CouponResult parseResult(JSONObject respResult) {
        if (respResult != null) {

            TraceLog.debug("QueryCouponTask", "getHttpResp remoteContent=" + respResult.toString());
            CouponResult result = new CouponResult();
            // A missing error_code defaults to -1, so a reply without it counts as a failure.
            result.errorCode = respResult.optInt("error_code", -1);
            result.error = respResult.optString("error");
            result.time = respResult.optString("time");
            if (result.isSuccess()) {
                try {
                    // getJSONArray throws when "coupons" is absent or not an array. The catch
                    // below then leaves the list empty while the result still reports success.
                    JSONArray array = respResult.getJSONArray("coupons");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Coupon coupon = new Coupon();
                            coupon.setSource(((JSONObject) array.get(i)).optString("coupon_source"));
                            coupon.setCode(((JSONObject) array.get(i)).optString("code"));
                            coupon.setBalance(((JSONObject) array.get(i)).optString("balance"));
                            coupon.setLimit(((JSONObject) array.get(i)).optString("coupon_limit"));
                            coupon.setValidBegin(((JSONObject) array.get(i)).optString("valid_begin"));
                            coupon.setValidEnd(((JSONObject) array.get(i)).optString("valid_end"));
                            String state = ((JSONObject) array.get(i)).optString("coupon_status");
                            TraceLog.debug("QueryCouponTask", "state=" + state);
                            // Status codes 1 to 5 map to words. Any other value, including the
                            // empty string for a missing field, is stored unchanged. Only code 1
                            // looks at the expiry date, becoming "soon" or "using".
                            if (state.equals("1")) {
                                if(isExpiringSoon(result.time, coupon.getValidEnd())){
                                    state = "soon";
                                }else{
                                    state = "using";
                                }
                            } else if (state.equals("2")) {
                                state = "used";
                            } else if (state.equals("3")) {
                                state = "invalid";
                            } else if (state.equals("4")) {
                                state = "future";
                            } else if (state.equals("5")) {
                                state = "discard";
                            }
                            coupon.setStatus(state);
                            // A missing valid_apps field throws here and ends the whole loop: this
                            // coupon is dropped and earlier ones stay in the list. An empty array
                            // leaves validApps unset on the coupon.
                            JSONArray array2 = ((JSONObject) array.get(i)).getJSONArray("valid_apps");
                            if (array2 != null && array2.length() > 0) {
                                String[] validApps = new String[array2.length()];
                                for (int j = 0; j < array2.length(); j++) {
                                    validApps[j] = (array2.get(j).toString());
                                }
                                coupon.setValidApps(validApps);
                            }
                            result.coupons.add(coupon);
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged, so a partly filled coupon list can come back
                    // alongside a success code.
                    e.printStackTrace();
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Compares whole days between two "yyyy-MM-dd" strings. It returns false when either string
     * fails to parse, because both parses share one try and a failure leaves a Date null.
     */
    private boolean isExpiringSoon(String now, String endTime){
        //即将过期如何定义为：当前时间的后2天内过期
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	Date date_now = null;
    	Date date_end = null;
    	try {
    		date_now = simpleDateFormat.parse(now);
    		date_end = simpleDateFormat.parse(endTime);
    	}catch (ParseException e) {
    		e.printStackTrace();
    	}
    	if(date_end != null && date_now != null){
    		// 86400000 is the number of milliseconds in a day, so diff counts whole days,
    		// truncated toward zero. For example, an end date two days after now gives diff 2 and
    		// true, and the same day gives 0 and true. Three days gives 3 and false, and a past
    		// end date gives a negative diff and false.
    		long diff = (date_end.getTime() - date_now.getTime())/86400000;
    		if(diff > 2){
    			return false;
    		}else if(diff <= 2 && diff >= 0){
    			return true;
    		}
    	}
    	return false;
    }
    
    @Override
    public String getUrl() {
        return "https://pay-api.example/coupon/query.json";
    }

    @Override
    public String getRequestBody(Context context, String... values) {
        // Parameters travel through getRequestParams rather than through a body.
        return null;
    }

    @Override
    public Map getRequestParams(Context context, String... values) {
        return buildRequestParams(context, values);
    }

    /**
     * Needs five non-empty positional arguments in order: user id, access token, type, status and
     * stpos. The first empty one is logged and null is returned before anything is built.
     */
    private Map buildRequestParams(Context context, String... values) {
        String userId = getArg(0, values);
        if(TextUtils.isEmpty(userId)){
            TraceLog.error("QueryCouponTask", "QueryCouponTask: qihooId is null!");
            return null;
        }

        String accessToken = getArg(1, values);
        if(TextUtils.isEmpty(accessToken)){
            TraceLog.error("QueryCouponTask", "QueryCouponTask: access token is null!");
            return null;
        }

        String type = getArg(2, values);
        if(TextUtils.isEmpty(type)){
            TraceLog.error("QueryCouponTask", "QueryCouponTask: type is null!");
            return null;
        }

        String status = getArg(3, values);
        if(TextUtils.isEmpty(status)){
            TraceLog.error("QueryCouponTask", "QueryCouponTask: status is null!");
            return null;
        }

        String stpos = getArg(4, values);
        if(TextUtils.isEmpty(stpos)){
            TraceLog.error("QueryCouponTask", "QueryCouponTask: stops is null!");
            return null;
        }

        // The TreeMap keeps keys sorted, so signParams sees them in a fixed order whatever the
        // insertion order.
        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("app_key", CommonUtils.getAppKey(context));
        params.put("access_token", accessToken);
        params.put("type", type);
        params.put("status", status);
        params.put("stpos", stpos);
        // Timestamp in whole seconds, not milliseconds.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));

        String paramsStr = CommonUtils.signParams(params, CommonUtils.getAppSecret(context));
        TraceLog.debug("QueryCouponTask", "params=", params.keySet().toString());

        // isEncrypted always returns true here, so this branch always runs. The key from
        // CommonUtils.generateKey is stored in the inherited cipherKey field on each call,
        // replacing any earlier one.
        if (isEncrypted()) {
            cipherKey = CommonUtils.generateKey();
            String d = CipherUtils.encrypt(paramsStr, cipherKey);
            String k = KeyEncryptor.getInstance().encrypt(cipherKey);

            // The map that is sent holds only k, the encrypted key, and d, the encrypted signed
            // string. The plain parameters are not sent.
            params = new TreeMap<String, String>();
            params.put("k", k);
            params.put("d", d);

            TraceLog.debug("QueryCouponTask", getUrl(), "?k=", k, "&d=", d);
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
