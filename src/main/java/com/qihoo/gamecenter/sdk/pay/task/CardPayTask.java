/*
 * Builds a card payment request and turns the JSON reply into a CardPayResult. The overrides of
 * RequestCallback work as a set: getUrl gives the fixed endpoint, and buildRequest puts three call
 * values plus the string extras of the constructor's intent into a sorted parameter map.
 * parseResponse hands the reply to parseResult, which copies the error code, message, order id,
 * card type name and card number into a new CardPayResult. That result's getErrorMessage later
 * prefers a locally known text for the code and puts the card type and number in front of it.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.UiStatHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CardPayTask extends RequestCallback {

	/**
	 * Result of one reply. The instance setters are private, so parseResult fills it through the
	 * static setters.
	 */
	public static class CardPayResult {
		/**
		 * Never assigned, so it keeps the int default 0, and isSuccess is true only for an error
		 * code of 0.
		 */
		public static int CODE_SUCCESS;
		public static int ERROR_CODE_17 = 17;
		public static int ERROR_CODE_19 = 19;

		/**
		 * Format string that takes the card type name and then the card number; it is read once
		 * when the class loads.
		 */
		public static final String ERROR_PREFIX_FORMAT = ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_prefix);
		/**
		 * Server error codes that have local message texts; the static block fills it and
		 * getErrorMessage reads it.
		 */
		public final static SparseArray<String> ERROR_MESSAGES = new SparseArray<String>();

		public int errorCode;
		public String cardTypeName;
		public String cardNumber;
		public String errorMessage;
		public String orderId;

		static {
			// The keys are not added in ascending order; SparseArray.append falls back to an
			// ordinary insert when a key is not larger than the last one, so lookups still work.
			ERROR_MESSAGES.append(19, ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_19));

			ERROR_MESSAGES.append(17, ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_17));

			ERROR_MESSAGES.append(16, ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_16));

			ERROR_MESSAGES.append(15, ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_15));

			ERROR_MESSAGES.append(1014, ErrorMessages.getString(ErrorMessages.ErrorCode.pay_errorcode_1014));
		}

		public int getErrorCode() {
			return errorCode;
		}

		private void setErrorCode(int result) {
			errorCode = result;
		}

		public boolean isSuccess() {
			return errorCode == CODE_SUCCESS;
		}

		private void setCardTypeName(String typeName) {
			cardTypeName = typeName;
		}

		private void setCardNumber(String number) {
			cardNumber = number;
		}

		private void setErrorMessage(String msg) {
			errorMessage = msg;
		}

		// a known error code replaces the server message; card type and number are put in front when both are known
		public String getErrorMessage() {
			// Example: errorCode 17 replaces the server text with the table entry, while -1 (reply
			// without error_code) is not in the table, so the server text stays. The field itself
			// is overwritten, so later reads also return the table text.
			String text = ERROR_MESSAGES.get(errorCode);
			if (!TextUtils.isEmpty(text)) {
				errorMessage = text;
			}
			String sp1 = null;
			// parseResult stores optString results, which are empty rather than null for missing
			// keys, so a reply that lacks either card field gives no prefix.
			if (!TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(cardTypeName)) {
				sp1 = String.format(ERROR_PREFIX_FORMAT, cardTypeName, cardNumber);
			}
			// With the prefix, it and the message are joined with no separator between them.
			if (sp1 == null) {
				return errorMessage;
			}
			return sp1 + errorMessage;
		}

		private void setOrderId(String id) {
			orderId = id;
		}

		public String getOrderId() {
			return orderId;
		}

		public static void setErrorCode(CardPayResult result, int errCode) {
			result.setErrorCode(errCode);
		}

		public static void setErrorMessage(CardPayResult result, String msg) {
			result.setErrorMessage(msg);
		}

		public static void setCardNumber(CardPayResult result, String number) {
			result.setCardNumber(number);
		}

		public static void setCardTypeName(CardPayResult result, String typeName) {
			result.setCardTypeName(typeName);
		}

		public static void setOrderId(CardPayResult result, String id) {
			result.setOrderId(id);
		}

	}

	public Intent intent;

	/**
	 * The intent is kept as given and is only read when buildRequest runs, so its extras at that
	 * moment are what get sent.
	 */
	public CardPayTask(Context context, ResponseCallback callback, Intent intent) {
		super(context, callback, true);
		this.intent = intent;
	}

	@Override
	public String buildLocalParams(Context context, String... params) {
		return null;
	}

	/**
	 * Index 0 is encrypted and sent as card_number, index 1 is encrypted and sent as card_pwd, and
	 * index 2 goes unchanged as card_amount.
	 */
	@Override
	public Map buildRequest(Context context, String... values) {
		String sp1 = getParam(0, values);
		String sp2 = getParam(1, values);
		String sp3 = getParam(2, values);
		String cardNumFinal = KeyEncryptor.getInstance().encrypt(sp1);
		String cardPwdFinal = KeyEncryptor.getInstance().encrypt(sp2);
		String cardAmountFinal = sp3;
		
		// A TreeMap keeps the keys sorted, so buildSignedQuery always sees them in the same order;
		// extras missing from the intent are stored as null values, which TreeMap accepts.
		TreeMap requestParams = new TreeMap();
		String stringExtra = intent.getStringExtra("access_token");
		requestParams.put("access_token", stringExtra);
		stringExtra = intent.getStringExtra("pay_amount");
		requestParams.put("amount", stringExtra);
		stringExtra = CommonUtils.getAppKey(context);
		requestParams.put("app_key", stringExtra);
		stringExtra = intent.getStringExtra("app_user_id");
		requestParams.put("app_uid", stringExtra);
		stringExtra = intent.getStringExtra("app_ext_1");
		requestParams.put("app_ext1", stringExtra);
		stringExtra = intent.getStringExtra("app_ext_2");
		requestParams.put("app_ext2", stringExtra);
		stringExtra = intent.getStringExtra("qone_ext1");
		requestParams.put("qone_ext1", stringExtra);
		stringExtra = intent.getStringExtra("qone_ext2");
		requestParams.put("qone_ext2", stringExtra);
		stringExtra = intent.getStringExtra("qone_ext3");
		requestParams.put("qone_ext3", stringExtra);
		stringExtra = intent.getStringExtra("app_order_id");
		requestParams.put("app_order_id", stringExtra);
		stringExtra = intent.getStringExtra("app_user_name");
		requestParams.put("app_uname", stringExtra);
		stringExtra = intent.getStringExtra("bank_code");
		requestParams.put("bank_code", stringExtra);
		requestParams.put("card_amount", cardAmountFinal);
		requestParams.put("card_number", cardNumFinal);
		requestParams.put("card_pwd", cardPwdFinal);
		stringExtra = intent.getStringExtra("notify_uri");
		requestParams.put("notify_uri", stringExtra);
		requestParams.put("pay_mode", "21");
		requestParams.put("platform_id", "2");
		stringExtra = intent.getStringExtra("product_id");
		requestParams.put("product_id", stringExtra);
		stringExtra = intent.getStringExtra("product_name");
		requestParams.put("product_name", stringExtra);
		requestParams.put("sign_type", "md5");
		stringExtra = CommonUtils.getSrc(context);
		requestParams.put("src", stringExtra);
		stringExtra = intent.getStringExtra("qihoo_user_id");
		requestParams.put("user_id", stringExtra);
		requestParams.put("crypt_type", "rsa");
		String isQioo = AccountInfo.isQiku() ? "1" : "0";
		requestParams.put("is_qiku", isQioo);

		String sp5 = CommonUtils.getChannel(context);
		requestParams.put("channel", sp5);

		// token_id and order_token are sent only when the intent holds a non-empty value;
		// device_info, quick_info and risk_control below follow the same rule.
		String tokenId = intent.getStringExtra("token_id");
		String orderToken = intent.getStringExtra("order_token");
		if (!TextUtils.isEmpty(tokenId)) {
			requestParams.put("token_id", tokenId);
		}
		if (!TextUtils.isEmpty(orderToken)) {
			requestParams.put("order_token", orderToken);
		}
		String sp6 = CommonUtils.getDeviceInfo(context);
		if (!TextUtils.isEmpty(sp6)) {
			requestParams.put("device_info", sp6);
		}
		String quickInfo = PayInfoProvider.getQuickInfo(context);
		if (!TextUtils.isEmpty(quickInfo)) {
			requestParams.put("quick_info", quickInfo);
		}
		String riskInfo = PayInfoProvider.getRiskControl(context);
		if (!TextUtils.isEmpty(riskInfo)) {
			requestParams.put("risk_control", riskInfo);
		}

		// st is added only when TraceLog.releaseDebug is set.
		if (TraceLog.releaseDebug) {
			requestParams.put("st", UiStatHelper.buildTimedStat("1"));
		}

		// The query is built from the map as it stands here, so qdas_m2, oaid and m2, which are
		// put below, are not part of it; the string goes to the debug log.
		String sign = CommonUtils.buildSignedQuery(requestParams, CommonUtils.getAppSecret(context));
		String m2 = CommonUtils.getM2(context);
		
		TraceLog.debug("OAMobileCardPayTask", "https://pay-api.example/internal/mobile_pay.json", "?", sign);
		// An identifier that comes back empty is sent as an empty string. An exception from either
		// lookup is swallowed, so any key not yet put is left out and the map is still returned.
		try {
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			TraceLog.log("qh_oaid", "41qdasM2=", qdasM2);
			String oaid = QhOaidUtils.getOaidFromSdk();
			TraceLog.log("qh_oaid", "41oadi=", oaid);
			requestParams.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
			requestParams.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
		} catch (Exception e) {
		}

		requestParams.put("m2", m2);
		return requestParams;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseResult(response);
	}

	@Override
	public String getUrl() {
		return "https://pay-api.example/internal/mobile_pay.json";
	}

	/**
	 * A null reply gives null. A missing error_code becomes -1, which isSuccess counts as failure,
	 * and missing text fields become empty strings.
	 */
	public CardPayResult parseResult(JSONObject json) {
		if (json == null) {
			return null;
		}
		int errorCode = json.optInt("error_code", -1);
		String errMsg = json.optString("error");
		String orderId = json.optString("order_id");
		String cardTypeName = json.optString("card_type_name");
		String cardNumber = json.optString("card_number");
		CardPayResult result = new CardPayResult();
		CardPayResult.setErrorCode(result, errorCode);
		CardPayResult.setErrorMessage(result, errMsg);
		CardPayResult.setCardNumber(result, cardNumber);
		CardPayResult.setCardTypeName(result, cardTypeName);
		CardPayResult.setOrderId(result, orderId);
		
		return result;
	}

}
