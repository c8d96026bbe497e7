/*
 * Requests the recharge-activity configuration for a user and parses the JSON reply into a
 * RechargeActConfig. The result holds ad banners, the current recharge activity and its rebate
 * tiers. buildRequest and parseResult override RequestCallback and delegate to buildParams and
 * parseResponse. buildParams requires user id, access token and type as the first three parameters
 * and signs them with the app secret. Because needsEncrypt returns true, it then replaces them
 * with an encrypted payload "d" and an encoded key "k". The random key is kept in the inherited
 * encryptKey.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 跟新版充值活动相关的任务 
 * 
 */
public class RechargeActConfigTask extends RequestCallback {
	
	/**
	 * Ad and Rebate are inner classes, so each instance needs an enclosing task; parseResponse
	 * creates them inside the task. Their fields are set only by parseResponse and hold the
	 * strings as received.
	 */
	public class Ad{
		private String pic;
		private String url;
		private String beginTime;
		private String endTime;

		public String getPic(){
			return pic;
		}
		
		public String getUrl(){
			return url;
		}
		
		public String getBeginTime(){
			return beginTime;
		}
		
		public String getEndTime(){
			return endTime;
		}
	}
	
	public class Rebate{
		private String beginAmount;
		private String endAmount;
		private String rebateNum;

		public String getBeginAmount(){
			return beginAmount;
		}
		
		public String getEndAmount(){
			return endAmount;
		}
		
		public String getRebateNum(){
			return rebateNum;
		}
	}

	
	/**
	 * Static holder filled by direct field access in parseResponse; when the reply is an error
	 * only errorCode and errorMsg are set.
	 */
	public static class RechargeActConfig{
		private int errorCode;
		private String errorMsg;
		private Ad[] ads;
		//rechargeAct
		private String rechargeId;
		private String beginTime;
		private String endTime;
		private String endType;
		private String countdownText;
		private String rebateType;
		private Rebate[] rebates;
		private String time;
		
		public String getTime(){
			return time;
		}

		public String getRechargeId() {
			return rechargeId;
		}

		public boolean isSuccess(){
			return 0 == this.errorCode;
		}
		
		public Ad[] getAds(){
			return this.ads;
		}

		public void setRechargeId(String rechargeId) {
			this.rechargeId = rechargeId;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getEndType() {
			return endType;
		}

		public String getCountdownText() {
			return countdownText;
		}
		
		public Rebate[] getRebates(){
			return rebates;
		}
		
	}

	public RechargeActConfigTask(Context context,ResponseCallback callback) {
		super(context, callback, true);
	}

	@Override
	public String getUrl() {
		return "https://pay.gamecenter.example/act/get_config.json";
	}


	@Override
	public String buildLocalParams(Context context, String... paramsArr) {
		return null;
	}

	@Override
	public Map buildRequest(Context context, String... paramsArr) {
		return this.buildParams(context, paramsArr);
	}

	@Override
	public boolean needsEncrypt() {
		return true;
	}	
	

	/**
	 * Returns null if user id, access token or type is empty, checked in that order. For example,
	 * {"123","tok",""} logs the type warning and yields null.
	 */
	public Map buildParams(Context context, String... paramsArr) {
		Map params = null;
		String qihooId = this.getParam(0, paramsArr);
		if (TextUtils.isEmpty(qihooId)) {
			TraceLog.warn("GetRechargeActConfigTask", "GetRechargeActConfigTask: qihooId is null!");
			return params;
		}
		String accessToken = this.getParam(1, paramsArr);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.warn("GetRechargeActConfigTask", "GetRechargeActConfigTask: access token is null!");
			return params;
		}
		String type = this.getParam(2, paramsArr);
		if (TextUtils.isEmpty(type)) {
			TraceLog.warn("GetRechargeActConfigTask", "GetRechargeActConfigTask: type is null!");
			return params;
		}
		// The TreeMap keeps keys sorted for buildSignedParams.
		params = new TreeMap();
		params.put("user_id", qihooId);
		params.put("app_key", CommonUtils.getAppKey(context));
		params.put("access_token", accessToken);
		params.put("type", type);

		// 添加校验码
		String content = CommonUtils.buildSignedParams(params, CommonUtils.getAppSecret(context));
		TraceLog.debug("GetRechargeActConfigTask", "params=", params.keySet());

		// 需要加密的参数
		if (this.needsEncrypt()) {
			// The plain map is replaced by a new one holding only k and d, so the unencrypted
			// fields are not sent alongside.
			String key = this.encryptKey = CommonUtils.randomKey();
			content = CipherUtils.encrypt(content, key);

			String kk = KeyEncryptor.getInstance().encode(key);
			params = new TreeMap();
			params.put("k", kk);
			params.put("d", content);
			TraceLog.debug("GetRechargeActConfigTask", this.getUrl(), "?k=", kk, "&d=", content);
		}

		return params;
	}


	/**
	 * Returns null only for a null input; otherwise it always returns an object, and the data
	 * section is parsed only when error_code is 0.
	 */
	public RechargeActConfig parseResponse(JSONObject paramJsonObject) {
		RechargeActConfig accessToken = null;

		if (null != paramJsonObject) {
			TraceLog.debug("GetRechargeActConfigTask","getHttpResp remoteContent=" + paramJsonObject.toString());

			accessToken = new RechargeActConfig();
			// A missing error_code becomes -1, so isSuccess is false.
			accessToken.errorCode = paramJsonObject.optInt("error_code",-1);
			accessToken.errorMsg = paramJsonObject.optString("error_msg");
			if (accessToken.isSuccess()) {
				JSONObject data = paramJsonObject.optJSONObject("data");
				if (null != data) {
					JSONArray array = data.optJSONArray("ad");
					if(null != array){
						// The array is sized before the loop; if getJSONObject throws at index i,
						// the error is logged and entries from i onward stay null.
						accessToken.ads = new Ad[array.length()];
						//解析充值活动
						try {
							for(int i=0;i<array.length();i++){
								accessToken.ads[i] = new Ad();
								JSONObject curAc = array.getJSONObject(i);
								accessToken.ads[i].beginTime = curAc.optString("begin_time");
								accessToken.ads[i].endTime = curAc.optString("end_time");
								accessToken.ads[i].pic = curAc.optString("pic");
								accessToken.ads[i].url = curAc.optString("url");
							}
						} catch (Exception e) {
							TraceLog.error("GetRechargeActConfigTask",e.toString());
						}
					}
					// time is read even when there is no "ad" array.
					accessToken.time = data.optString("time");
					
					// Without a "recharge" object, every activity field and rebates stay null.
					JSONObject recharge = data.optJSONObject("recharge");
					if(null != recharge){
						accessToken.rechargeId = recharge.optString("id");
						accessToken.beginTime = recharge.optString("begin_time");
						accessToken.endTime = recharge.optString("end_time");
						accessToken.endType = recharge.optString("end_type");
						accessToken.countdownText = recharge.optString("countdown_text");
						accessToken.rebateType = recharge.optString("rebate_type");
						
						JSONArray rebatesArray = recharge.optJSONArray("rebates");
						if(null != rebatesArray){
							// The same partial fill applies here: an exception leaves the
							// remaining rebate slots null.
							accessToken.rebates = new Rebate[rebatesArray.length()];
							//解析返利活动
							try {
								for(int i=0;i<rebatesArray.length();i++){
									accessToken.rebates[i] = new Rebate();
									JSONObject curAc = rebatesArray.getJSONObject(i);
									accessToken.rebates[i].beginAmount = curAc.optString("begin_amount");
									// optString returns "" for a missing key, so only an explicit
									// "0" is replaced by "99999"; a missing end amount stays
									// empty.
									String endAmount = curAc.optString("end_amount");
									if(endAmount == null || endAmount.equals("0")){
										accessToken.rebates[i].endAmount = "99999";
									}else{
										accessToken.rebates[i].endAmount = endAmount;
									}
									
									accessToken.rebates[i].rebateNum = curAc.optString("rebate_num");
								}
							} catch (Exception e) {
								TraceLog.error("GetRechargeActConfigTask",e.toString());
							}
						}
					}
					
				}
			}
		}

		return accessToken;
	}


	@Override
	public Object parseResult(JSONObject originJsonResp) {
		return parseResponse(originJsonResp);
	}

}
