/*
 * Submits a limit switch value and a pin amount for a user, together with an access token, a
 * password token and two account cookies. buildRequestParams validates five positional arguments
 * and signs the sorted map with the app secret. It then replaces the map with an encrypted key k
 * and cipher text d. parseResult reduces the reply to a success flag and an error message.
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

public class SetMobilePayPwdLimitTask extends RequestCallback {

	public SetMobilePayPwdLimitTask(Context context,ResponseCallback callback) {
        
        super(context,callback, true);
    }
    /**
     * errorCode starts at -1, so a result not filled by parseResult reports failure.
     */
    public static class SetLimitResult {
        
        /** 结果代码 */
        private int errorCode = -1;
        
        /** 错误信息 */
        private String error;

        public boolean isSuccess() {
            return errorCode == 0;
        }
        
        /**
         * Holds error, or error_msg when error was empty. It is an empty string when neither is
         * present, because optString defaults to one.
         */
        public String getError(){
        	return this.error;
        }

    }
    
    /**
     * Null is returned only for a null reply; a failure reply still yields a result.
     */
    public SetLimitResult parseResult(JSONObject respResult) {
        if (respResult != null) {
        		SetLimitResult mSetLimitResult = new SetLimitResult();
        		mSetLimitResult.errorCode = respResult.optInt("error_code",-1);
        		mSetLimitResult.error = respResult.optString("error");
        		if(TextUtils.isEmpty(mSetLimitResult.error)){
        			mSetLimitResult.error = respResult.optString("error_msg");
        		}
                return mSetLimitResult;
        }
        return null;
    }
	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/set_limit_v2.json";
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
	  * Argument order is user id, access token, pin amount, switch, password token. The first
	  * empty one is logged and null is returned, so nothing is signed or encrypted.
	  */
	 private Map buildRequestParams(Context c,String... values) {

	        String qihooId = getArg(0,values);
	        if(TextUtils.isEmpty(qihooId)){
	            TraceLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: qihooId is null!");
	            return null;
	        }

	        String accesToken = getArg(1,values);
	        if(TextUtils.isEmpty(accesToken)){
	            TraceLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: access token is null!");
	            return null;
	        }

	        String pinAmount = getArg(2,values);
	        if(TextUtils.isEmpty(pinAmount)){
	            TraceLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: pin amount is null!");
	            return null;
	        }

	        String isOpen = getArg(3,values);
	        if(TextUtils.isEmpty(isOpen)){
	            TraceLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: isopen is null!");
	            return null;
	        }
	        
	        String pwdToken = getArg(4,values);
	        if(TextUtils.isEmpty(pwdToken)){
	            TraceLog.error("SetMobilePayPwdLimitTask", "SetRiskLimitTask: pwdToken is null!");
	            return null;
	        }

	        // Same cookie handling as QueryMobilePwdTask: the first two characters are dropped,
	        // and empty cookies are sent as empty strings.
	        String[] seniorToken = AccountInfo.getCookies();
	        String qcookie = !TextUtils.isEmpty(seniorToken[0]) ? seniorToken[0].substring(2):"";
	        String tcookie = !TextUtils.isEmpty(seniorToken[1]) ? seniorToken[1].substring(2):"";

	        TreeMap<String,String> params = new TreeMap<String, String>();
	        params.put("user_id", qihooId);
	        params.put("app_key", CommonUtils.getAppKey(c));
	        params.put("access_token", accesToken);
	        // Argument 4 goes out as "token", argument 3 as limit_switch and argument 2 as
	        // pin_amount, so the parameter names do not follow argument order.
	        params.put("token", pwdToken);
	        params.put("qcookie", qcookie);
	        params.put("tcookie", tcookie);
	        params.put("limit_switch", isOpen);
	        params.put("pin_amount", pinAmount);

	        String paramsStr = CommonUtils.signParams(params, CommonUtils.getAppSecret(c));
	        TraceLog.debug("SetMobilePayPwdLimitTask", "params=", params.keySet().toString());

	        // Always runs, since isEncrypted returns true. The generated key overwrites the
	        // inherited cipherKey field on each call.
	        if (isEncrypted()) {
	            this.cipherKey = CommonUtils.generateKey();
	            String d = CipherUtils.encrypt(paramsStr, cipherKey);
	            String k = KeyEncryptor.getInstance().encrypt(cipherKey);

	            params = new TreeMap<String, String>();
	            params.put("k", k);
	            params.put("d", d);

	            TraceLog.debug("SetMobilePayPwdLimitTask", getUrl(), "?k=", k, "&d=", d);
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
