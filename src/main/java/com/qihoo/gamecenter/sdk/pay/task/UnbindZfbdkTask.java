/*
 * Sends an unbind request for an account number. buildRequest signs the user id, account number,
 * app key and access token. Because needsEncrypt is always true, it then replaces them with k (the
 * encrypted one-time key) and d (the signed query encrypted with that key), then adds m2.
 * parseResponse reads error_code and error into an UnbindResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnbindZfbdkTask extends RequestCallback {

	public class UnbindResult {
		public int errorCode;
		public String error;
		
		public String getError() {
			return error;
		}
		public int getErrorCode() {
			return errorCode;
		}
	}

	public UnbindZfbdkTask(Context context, RequestCallback.ResponseCallback callback) {
		super(context, callback, true);
	}

	@Override
	public String buildLocalParams(Context context, String... params) {
		// Returns null because this task sends its parameters through the map from buildRequest.
		return null;
	}

	@Override
	public Map buildRequest(Context context, String... params) {

		// 获取参数
		final String number = getParam(0, params);
		// An empty account number returns null before any account data is read.
		if (TextUtils.isEmpty(number)) {
			TraceLog.logError("UnbindZfbdkTask", "UnbindZfbdkTask: alipay account is null!");
			return null;
		}

		// 生成请求参数
		AccountInfo.load();
		TreeMap<String,String> params2 = new TreeMap<String,String>();
		params2.put("user_id", AccountInfo.getUserId());
		params2.put("account_no", number);
		params2.put("app_key", CommonUtils.getAppKey(context));
		params2.put("access_token", AccountInfo.getAccessToken());

        // 生成待签名字符串
        String tocal = CommonUtils.buildSignedQuery(params2, CommonUtils.getSignKey(context));
        TraceLog.log("UnbindZfbdkTask", "params built");

        // 是否需要加密，如果需要，这里走密文模式
        if (needsEncrypt()) {
            // 1、对参数加密
        	encryptKey = CommonUtils.getPrivateKey();
            String d = CipherUtils.encrypt(tocal, encryptKey);

            // 2、对私钥加密
            String k = KeyEncryptor.getInstance().encrypt(encryptKey);

            // 3、组装P
            params2 = new TreeMap<String, String>();
            params2.put("k", k);
            params2.put("d", d);
            TraceLog.log("UnbindZfbdkTask", this.getUrl(), "?k=", k, "&d=", d);
        }
        
        // 组装生成请求参数
        params2.put("m2", CommonUtils.getM2(context));
		return params2;
	}

	@Override
	public String getUrl() {
		return "https://mgame.360.cn/zfbpay/unsign.json";
	}

	@Override
	public boolean needsEncrypt() {
		return true;
	}

	@Override
	public UnbindResult parseResult(JSONObject response) {
		return parseResponse(response);
	}

    public UnbindResult parseResponse(JSONObject response) {
        if (response != null) {
        	UnbindResult rs = new UnbindResult();
        	// A reply without error_code gives -1.
        	rs.errorCode = response.optInt("error_code", -1);
        	rs.error = response.optString("error");
        	return rs;
        }
        return null;
    }
}
