/*
 * Asks whether the user has set a mobile payment password and a separate qcoin password.
 * buildRequestParams takes only the user id from its arguments and pulls two cookies from
 * AccountInfo. It then signs the sorted map and swaps it for encrypted k and d entries, as the
 * other tasks here do. parseResult reads two flags and an error message into a MobilePwdResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QueryMobilePwdTask extends RequestCallback {

	public QueryMobilePwdTask(Context context,ResponseCallback callback) {
        
        super(context,callback, true);
    }
    /**
     * Filled only by parseResult. errorCode starts at -1, so an unparsed result reads as a
     * failure.
     */
    public static class MobilePwdResult {
        
        /** 结果代码 */
        private int errorCode = -1;
        
        /** 错误信息 */
        private String error;
        
        private String mobilePwdFlag;
        
        private String qcoinPwdFlag;
        

        public boolean isSuccess() {
            return errorCode == 0;
        }

        /**
         * True only for the exact string "1". parseResult stores an empty string for a missing
         * flag, which reads as not set.
         */
        public boolean isMobilePwdSet() {
            return mobilePwdFlag.equals("1");
        }

        public boolean isQcoinPwdSet() {
            return qcoinPwdFlag.equals("1");
        }
        
        
    }
    
    public MobilePwdResult parseResult(JSONObject respResult) {
        if (respResult != null ) {
                
        		MobilePwdResult mMobilePwdResult = new MobilePwdResult();
        		mMobilePwdResult.errorCode = respResult.optInt("error_code", -1);
        		mMobilePwdResult.error = respResult.optString("error");
        		mMobilePwdResult.mobilePwdFlag = respResult.optString("has_mobilepwd");
        		mMobilePwdResult.qcoinPwdFlag = respResult.optString("has_qcoinpwd");
        		// Falls back to error_msg when error is missing or empty, so either field name can
        		// fill the message.
        		if(TextUtils.isEmpty(mMobilePwdResult.error)){
        			mMobilePwdResult.error = respResult.optString("error_msg");
        		}
                return mMobilePwdResult;
         
        }
        return null;
    }
	@Override
	public String getUrl() {
		return "https://pay-api.example/mobile/query_mobilepwd.json";
	}

	@Override
	public String getRequestBody(Context context, String... values) {
		
		return null;
	}

	@Override
	public Map getRequestParams(Context context, String... values) {
		
		return buildRequestParams(context, values);
	}
	
	 private Map buildRequestParams(Context c,String... values) {

	        String qihooId = getArg(0,values);
	        if(TextUtils.isEmpty(qihooId)){
	            TraceLog.error("QueryMobilePwdTask", "SetRiskLimitTask: qihooId is null!");
	            return null;
	        }

	        // Index 0 feeds qcookie and index 1 feeds tcookie. Each value loses its first two
	        // characters, and an empty or null cookie is sent as an empty string.
	        String[] seniorToken = AccountInfo.getCookies();
	        String qcookie = !TextUtils.isEmpty(seniorToken[0]) ? seniorToken[0].substring(2):"";
	        String tcookie = !TextUtils.isEmpty(seniorToken[1]) ? seniorToken[1].substring(2):"";

	        // Unlike the coupon queries, this map carries no access token and no timestamp.
	        TreeMap<String,String> params = new TreeMap<String, String>();
	        params.put("user_id", qihooId);
	        params.put("app_key", CommonUtils.getAppKey(c));
	        params.put("qcookie", qcookie);
	        params.put("tcookie", tcookie);
	        
	        String paramsStr = CommonUtils.signParams(params, CommonUtils.getAppSecret(c));
	        TraceLog.debug("QueryMobilePwdTask", "params=", params.keySet().toString());

	        // Always runs, since isEncrypted returns true. The generated key replaces whatever the
	        // inherited cipherKey field held.
	        if (isEncrypted()) {
	            this.cipherKey = CommonUtils.generateKey();
	            String d = CipherUtils.encrypt(paramsStr, cipherKey);
	            String k = KeyEncryptor.getInstance().encrypt(cipherKey);

	            params = new TreeMap<String, String>();
	            params.put("k", k);
	            params.put("d", d);

	            TraceLog.debug("QueryMobilePwdTask", getUrl(), "?k=", k, "&d=", d);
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
