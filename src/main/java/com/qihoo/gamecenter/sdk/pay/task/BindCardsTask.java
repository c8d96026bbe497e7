/*
 * Fetches one page of the user's bound bank cards. buildRequest checks the user id, access token
 * and page number, adds the app key, a timestamp, and the quick_info and risk_control values when
 * they are present, then signs the sorted map. It encrypts the signed string with a freshly
 * created key and sends only the encrypted key as k and the ciphertext as d. parseResponse turns
 * the reply into a BindCardsResult whose card list is filled only when the error code is 0.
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

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardsTask extends RequestCallback {
	private static final String TAG = "OAGetBindCardsTask";

	/**
	 * The constructor starts with error code -1 and a null message and card list, so a result that
	 * was never filled reads as a failure with no cards.
	 */
	public static class BindCardsResult {
		public int errorCode;
		public String errorMsg;
		public ArrayList cards; // BindCard

		public BindCardsResult() {
			errorCode = -1;
			errorMsg = null;
			cards = null;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public ArrayList getCards() {
			return cards;
		}

		public void setCards(ArrayList cards) {
			this.cards = cards;
		}
	}

	public BindCardsTask(Context c, ResponseCallback callback) {
		super(c, callback, true);
	}

	@Override
	public String buildLocalParams(Context ctx, String... args) {
		// This task builds its request through the parameter map in buildRequest, so it produces
		// no local parameter string.
		return null;
	}

	@Override
	public Map buildRequest(Context ctx, String... args) {
		// check params
		String qid = getArg(0, args);
		// All three arguments must be non-empty; the first one that is missing is logged at debug
		// level and the method returns null.
		if (TextUtils.isEmpty(qid)) {
			TraceLog.debug(TAG, "GetBindCards: qihooId is null!");
			return null;
		}

		String accessToken = getArg(1, args);
		if (TextUtils.isEmpty(accessToken)) {
			TraceLog.debug(TAG, "GetBindCards: access token is null!");
			return null;
		}

		String page = getArg(2, args);
		if (TextUtils.isEmpty(page)) {
			TraceLog.debug(TAG, "GetBindCards: require page is null!");
			return null;
		}

		// 请求参数
		String userId = qid;
		String appKey = CommonUtils.getAppKey(ctx);
		// The current time in milliseconds is sent as t and becomes part of the signed content.
		String t = String.valueOf(System.currentTimeMillis());

		final Map sum = new TreeMap();
		sum.put("user_id", userId);
		sum.put("app_key", appKey);
		sum.put("t", t);
		sum.put("access_token", accessToken);
		sum.put("page", page);
		String quickInfo = PayInfoProvider.getQuickInfo(ctx);
        TraceLog.debug(TAG, "quickInfo=", quickInfo);
        // Quick info and risk-control info are added only when they are non-empty, so an absent
        // value leaves its key out of the signed map.
        if (!TextUtils.isEmpty(quickInfo)) {
        	sum.put("quick_info", quickInfo);
        }
        String riskControl = PayInfoProvider.getRiskControl(ctx);
        TraceLog.debug(TAG, "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
        	sum.put("risk_control", riskControl);
        }

		String params = CommonUtils.signParams(sum, CommonUtils.getSignKey(ctx));

		// The assignment inside the call also stores the new key in the inherited cryptKey field.
		// KeyEncryptor then encrypts that key, so the request carries only k and d.
		String d = CipherUtils.encrypt(params, cryptKey = CommonUtils.createCryptKey());
		String k = KeyEncryptor.getInstance().encryptKey(cryptKey);

		// 请求参数

		final Map finalParams = new TreeMap();
		finalParams.put("k", k);
		finalParams.put("d", d);
		TraceLog.debug(TAG, getUrl(), "?k=", k, "&d=", d);

		return finalParams;
	}

	@Override
	public Object parseResult(JSONObject response) {
		return parseResponse(response);
	}

	public BindCardsResult parseResponse(JSONObject response) {
		if (response != null) {
			int errno = response.optInt("error_code", -1);
			String error = response.optString("error_msg");

			ArrayList list = null;
			// Cards are read only on success; on any other code, or when the cards array is
			// missing, the list stays null rather than empty.
			if (errno == 0) {
				JSONArray cards = response.optJSONArray("cards");
				if (cards != null) {
					int len = cards.length();
					list = new ArrayList(len);
					for (int i = 0; i < len; i++) {
						JSONObject obj = cards.optJSONObject(i);
						// Entries for which fromJson returns null are dropped, so a three-entry
						// array with one such entry gives a two-card list.
						BindCard bc = BindCard.fromJson(obj);
						if (bc != null) {
							list.add(bc);
						}
					}
					TraceLog.debug(TAG, "bindCards=", list.toString());
				}
			}

			BindCardsResult result = new BindCardsResult();
			result.setErrorCode(errno);
			result.setErrorMsg(error);
			result.setCards(list);

			return result;
		}

		return null;
	}

	@Override
	public String getUrl() {
        return "https://api.example/bankpay/get_bind_cards.json";
	}

    @Override
    public boolean isSigned() {
        return true;
    }
}
