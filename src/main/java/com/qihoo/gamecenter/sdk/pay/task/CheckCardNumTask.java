/*
 * Builds and parses a request that looks up a bank card number for a user. buildRequest reads the
 * user id, access token and card number from its first three params. It puts them, the app key, a
 * card quick-info string and risk-control data into a sorted map, and signs that map with the app
 * secret. The signed string is then encrypted under a fresh random key, and only the encrypted key
 * and data are sent. parseResponse turns the reply into a CheckCardNumResult, whose card details
 * are filled only when the error code is zero.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CipherUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.pay.bind.BindCard;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CheckCardNumTask extends RequestCallback {
	@Override
	public Map<String, String> buildRequest(Context context, String... params) {
		return buildCheckCardRequest(context, params);
	}

	/**
	 * The three required params are checked in order, and the first empty one is logged and ends
	 * the build with null, so no request is made.
	 */
	private Map<String, String> buildCheckCardRequest(Context context, String... params) {
		String qid = getParam(0, params);
		if (TextUtils.isEmpty(qid)) {
			TraceLog.error("MMCheckCardNumTask", "CheckCardNum: qihooId is null!");
			return null;
		}

		String accessToken = getParam(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.error("MMCheckCardNumTask", "CheckCardNum: access token is null!");
			return null;
		}

		String cardNumber = getParam(2, params);
		if (TextUtils.isEmpty(cardNumber)) {
			TraceLog.error("MMCheckCardNumTask", "CheckCardNum: card number is null!");
			return null;
		}

		// Iterating a TreeMap yields keys alphabetically (access_token, app_key, quick_info,
		// risk_control, user_id), so the signing input does not depend on the order of the puts
		// below.
		TreeMap<String, String> requestBodys = new TreeMap<String, String>();
		requestBodys.put("user_id", qid); // user id
		requestBodys.put("app_key", CommonUtils.getAppKey(context));
		requestBodys.put("access_token", accessToken); // 认证信息

		// Only the card number is passed to the provider; the other two detail arguments are null.
		// When the provider returns an empty string, quick_info is left out of the body rather
		// than sent empty.
		String cardInfo = PayInfoProvider.buildCardQuickInfo(context, null, cardNumber, null);
		if (!TextUtils.isEmpty(cardInfo)) {
			requestBodys.put("quick_info", cardInfo);
		}
		
		// risk_control is likewise added only when non-empty, so an empty value leaves the key out
		// of the signed body.
		String riskControl = PayInfoProvider.getRiskControl(context);
		TraceLog.debug("MMCheckCardNumTask", "riskControl=", riskControl);
		if (!TextUtils.isEmpty(riskControl)) {
			requestBodys.put("risk_control", riskControl);
		}
		// Signing has to come after every field is in the map, because a later put would not be
		// covered by the signature.
		String params2 = CommonUtils.buildSignedParams(requestBodys, CommonUtils.getAppSecret(context));
		TraceLog.debug("MMCheckCardNumTask", "params built");
		
		String r;
		TreeMap<String, String> requestParams = null;
		// isSigned always returns true here, so the else branch is not taken. The random key is
		// also assigned to the inherited key field. It goes out only in its KeyEncryptor-encrypted
		// form under k, with the ciphertext under d.
		if (isSigned()) {
			r = CipherUtils.encrypt(params2, key = CommonUtils.generateRandomKey());
			String encryptRandom = KeyEncryptor.getInstance().encrypt(key);

			requestParams = new TreeMap<String, String>();
			requestParams.put("k", encryptRandom);
			requestParams.put("d", r);
			TraceLog.debug("MMCheckCardNumTask", getUrl(), "?k=", encryptRandom, "&d=", r);
		} else {
			requestParams = requestBodys;
		}
		
		return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseCheckCardNumResult(response);
	}

	/**
	 * Returns null for a null reply. error_code defaults to -1 when absent, so a reply without a
	 * code counts as failure. The message comes from error, falling back to error_msg when error
	 * is empty. Example: {"error_code":0,"error_msg":"ok"} gives code 0, message "ok", and card
	 * parsing runs.
	 */
	public CheckCardNumResult parseCheckCardNumResult(JSONObject json) {
		CheckCardNumResult result = null;
		if (json != null) {
			result = new CheckCardNumResult();
			CheckCardNumResult.setErrorCode(result, json.optInt("error_code", -1));
			CheckCardNumResult.setErrorMessage(result, json.optString("error"));
			if (TextUtils.isEmpty(CheckCardNumResult.getErrorMessage(result))) {
				CheckCardNumResult.setErrorMessage(result, json.optString("error_msg"));
			}
			if (result.isSuccess()) {
				// The boolean from parseCardInfo is ignored, so a successful reply that lacks
				// cardtype or channel_type still returns a result, holding an empty BindCard.
				CheckCardNumResult.parseCardInfo(result,json);
			}
		}

		return result;
	}

	public CheckCardNumTask(Context context, ResponseCallback callback) {
		super(context, callback, true);
	}
	
	@Override
	public String getUrl() {
		return "https://pay-api.example/bankpay/query_card_no.json";
	}

	@Override
	public String buildParams(Context context, String... paramas) {
		return null;
	}
	
	@Override
	public boolean isSigned() {
		return true;
	}

	
	/**
	 * Holds the outcome of one lookup. errorCode starts at -1, so a result is not a success until
	 * a code is parsed. Each static setter returns the value it stored.
	 */
	public static class CheckCardNumResult {
		public int errorCode = -1;
		public String errorMessage;
		public BindCard cardInfo;
		
		public static int setErrorCode(CheckCardNumResult result, int errorCode) {
			result.errorCode = errorCode;
			return errorCode;
		}
		
		public static String getErrorMessage(CheckCardNumResult result) {
			return result.errorMessage;
		}
		
		public static String setErrorMessage(CheckCardNumResult result, String errorMessage) {
			result.errorMessage = errorMessage;
			return errorMessage;
		}
		
		public static boolean parseCardInfo(CheckCardNumResult result, JSONObject json) {
			return result.parseCardInfo(json);
		}
		
		public boolean isSuccess() {
			return errorCode == 0;
		} 
		
		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
		
		public BindCard getCardInfo() {
			return cardInfo;
		}
		
		/**
		 * cardInfo is replaced with a new BindCard before validation. When cardtype or
		 * channel_type is empty, the method returns false and leaves that BindCard with none of
		 * the reply's fields set.
		 */
		private boolean parseCardInfo(JSONObject json) {
			cardInfo = new BindCard();
			String cardType = json.optString("cardtype");
			String channelType = json.optString("channel_type");
			if (TextUtils.isEmpty(cardType) || TextUtils.isEmpty(channelType)) {
				return false;
			}
			
			String bank = json.optString("bank");
			cardInfo.setBank(bank);
			String bankType = json.optString("bank_type");
			cardInfo.setBankType(bankType);
			String cardNo = json.optString("card_no");
			String cardLastNo = json.optString("cardlastno");
			cardInfo.setCardLastNo(cardLastNo);
			cardInfo.setCardNo(cardNo);
			// fall back to the last four digits of the card number
			if(TextUtils.isEmpty(cardInfo.getCardLastNo())&&!TextUtils.isEmpty(cardNo)){
				// Example: card_no "123456789" with no cardlastno stores "6789" as the last
				// number.
				cardInfo.setCardLastNo(cardNo.substring(cardNo.length()-4));
			}
			// When the field is absent, the limit defaults to Long.MAX_VALUE.
			cardInfo.setMaxMoney(json.optLong("max_money", Long.MAX_VALUE));
			cardInfo.setCardType(cardType);
			cardInfo.setChannelType(channelType);
			// optInt gives 0 for a missing active or highrisk field, and optString gives "" for a
			// missing sub_bank_code. ui_fields is passed as null when it is absent or not an
			// array.
			cardInfo.setActive(json.optInt("active"));
			cardInfo.setHighRisk(json.optInt("highrisk"));
			cardInfo.setSubBankCode(json.optString("sub_bank_code"));
			cardInfo.setUiFields(json.optJSONArray("ui_fields"));
			TraceLog.debug("MMCheckCardNumTask", "@CheckCard: ", cardInfo.toString());
			return true;
		}
	}
}
