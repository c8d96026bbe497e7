/*
 * Queries the payment status of one order and parses the JSON reply into a StatusResult. The
 * intent comes from an Activity context or is set later through setIntent, and through
 * PayRouter.isSimpleMode it decides which of two status paths getUrl returns. buildRequest needs a
 * user id and an order id and returns the parameter map. parseResponse hands the reply to
 * parseResult, which fills the result from top-level fields and from the optional qcoin,
 * coupon_share and pay_bonus objects.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatusQueryTask extends RequestCallback {

	/**
	 * Holder that parseResult fills. When a nested object is absent, the fields it would set keep
	 * their Java defaults: null, or 0 for raffleChance.
	 */
	public static class StatusResult {

		public int statusCode;
		public String statusText;
		/**
		 * True only when the reply's is_bind was exactly 1.
		 */
		public boolean bound;
		public int amount;
		public int couponAmount;
		public String creditNum;
		public String giftCode;
		public String qcoinTotal;
		public String qcoinNum;
		public String qcoinSave;
		public String shareId;
		public String couponsAppScope;
		public String gotCoupon;
		public String couponsNum;

		public String isAward;
		public String awardAmount;
		public String isShareCoupon;

		public int raffleChance;
		public String raffleUrl;
		public String raffleAd;

		public String helpText;
		public String helpUrl;

		public String addUpTip;
		public String addUpUrl;

		public String payAdUrl;

		public String payAdImg;
		public int errorCode;

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errCode) {
			errorCode = errCode;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int code) {
			statusCode = code;
		}

		public String getStatusText() {
			return statusText;
		}

		public void setStatusText(String text) {
			statusText = text;
		}

		public boolean isBound() {
			return bound;
		}

		public void setBound(boolean isBound) {
			bound = isBound;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amt) {
			amount = amt;
		}

		public int getCouponAmount() {
			return couponAmount;
		}

		public void setCouponAmount(int amt) {
			couponAmount = amt;
		}

		public void setCreditNum(String num) {
			creditNum = num;
		}

		public String getGiftCode() {
			return giftCode;
		}

		public void setGiftCode(String giftCode) {
			this.giftCode = giftCode;
		}

		public String getQcoinTotal() {
			return qcoinTotal;
		}

		public void setQcoinTotal(String qcoinTotal) {
			this.qcoinTotal = qcoinTotal;
		}

		public void setQcoinNum(String qcoinNum) {
			this.qcoinNum = qcoinNum;
		}

		public String getQcoinSave() {
			return qcoinSave;
		}

		public void setQcoinSave(String qcoinSave) {
			this.qcoinSave = qcoinSave;
		}

		public String getShareId() {
			return shareId;
		}

		public void setShareId(String shareId) {
			this.shareId = shareId;
		}
		
		public void setCouponsAppScope(String couponsAppScope) {
			this.couponsAppScope = couponsAppScope;
		}

		public void setGotCoupon(String gotCoupon) {
			this.gotCoupon = gotCoupon;
		}

		public String getCouponsNum() {
			return couponsNum;
		}

		public void setCouponsNum(String couponsNum) {
			this.couponsNum = couponsNum;
		}

		public String getAwardAmount() {
			return awardAmount;
		}

		public void setAwardAmount(String awardAmount) {
			this.awardAmount = awardAmount;
		}

		public String isAward() {
			return isAward;
		}

		public void setAward(String isAward) {
			this.isAward = isAward;
		}

		public String isShareCoupon() {
			return isShareCoupon;
		}

		public void setShareCoupon(String shareCoupon) {
			isShareCoupon = shareCoupon;
		}

		public int getRaffleChance() {
			return raffleChance;
		}

		public void setRaffleChance(int raffleChance) {
			this.raffleChance = raffleChance;
		}

		public String getRaffleUrl() {
			return raffleUrl;
		}

		public void setRaffleUrl(String raffleUrl) {
			this.raffleUrl = raffleUrl;
		}

		public String getRaffleAd() {
			return raffleAd;
		}

		public void setRaffleAd(String raffleAd) {
			this.raffleAd = raffleAd;
		}

		public String getHelpText() {
			return helpText;
		}

		public void setHelpText(String text) {
			helpText = text;
		}

		public String getHelpUrl() {
			return helpUrl;
		}

		public void setHelpUrl(String url) {
			helpUrl = url;
		}

		public String getAddUpTip() {
			return addUpTip;
		}

		public void setAddUpTip(String addUpTip) {
			this.addUpTip = addUpTip;
		}

		public String getAddUpUrl() {
			return addUpUrl;
		}

		public void setAddUpUrl(String addUpUrl) {
			this.addUpUrl = addUpUrl;
		}

		public String getPayAdUrl() {
			return payAdUrl;
		}

		public void setPayAdUrl(String payAdUrl) {
			this.payAdUrl = payAdUrl;
		}

		public String getPayAdImg() {
			return payAdImg;
		}

		public void setPayAdImg(String payAdImg) {
			this.payAdImg = payAdImg;
		}
	}

	/**
	 * Null when the constructor's context is not an Activity, until setIntent is called; getUrl
	 * reads it on every call.
	 */
	public Intent intent;

	public StatusQueryTask(Context context, ResponseCallback callback) {
		super(context, callback, true);
		if (context instanceof Activity) {
			intent = ((Activity) context).getIntent();
		}
	}

	@Override
	public String buildLocalParams(Context context, String... params) {
		return null;
	}

	/**
	 * Returns this so the call can be chained straight after the constructor.
	 */
	public StatusQueryTask setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	public String getUrl() {
		String host = "pay-api.example";
		String url;
		// The path is chosen again on each call, so a new intent from setIntent also changes the
		// URL.
		if (PayRouter.isSimpleMode(intent)) {
			url = "https://" + host + "/simple/mobile_pay_status.json";
		} else {
			url = "https://" + host + "/internal/mobile_pay_status.json";
		}
		return url;
	}

	@Override
	public Map buildRequest(Context context, String... values) {
		// Index 0 is the user id, index 1 the order id, and index 2 a flag where only the exact
		// string "1" adds is_last.
		String userId = getParam(0, values);
		String orderId = getParam(1, values);
		String isLast = getParam(2, values);
		TreeMap map = new TreeMap();

		// If either id is empty, null is returned at once, before quick_info is read and before
		// the pause.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderId)) {
			return null;
		}

		map.put("user_id", userId);
		map.put("order_id", orderId);
		map.put("app_key", CommonUtils.getAppKey(context));
		// isLast must not be null here, because equals is called on it; any text other than "1"
		// leaves is_last out.
		if (isLast.equals("1")) {
			map.put("is_last", "1");
		}
		String quickInfo = PayInfoProvider.getQuickInfo(context);
		TraceLog.debug("OAMobilePayStatusTask", "quickInfo=", quickInfo);
		if (!TextUtils.isEmpty(quickInfo)) {
			map.put("quick_info", quickInfo);
		}

		// wait three seconds before the status request is sent
		try {
			// Blocks whichever thread calls buildRequest. An interruption is only logged, and the
			// request still goes ahead.
			Thread.sleep(3000);
		} catch (Exception e) {
			TraceLog.error("OAMobilePayStatusTask", e.toString());
		}
		// The signed query string feeds the log line below; the map itself is returned as built.
		String sign = CommonUtils.buildSignedQuery(map, CommonUtils.getAppSecret(context));

		TraceLog.log("jw", "query status url:" + getUrl() + "?" + sign);

		return map;
	}

	@Override
	public Object parseResponse(JSONObject response) {
		return parseResult(response);
	}

	public StatusResult parseResult(JSONObject json) {
		TraceLog.log("jw", "query result:" + json);
		if (json == null) {
			return null;
		}

		// A reply without error_code gives null, the same as a null reply, so callers get no
		// result in either case.
		int errCode = json.optInt("error_code", -1);
		if (errCode == -1) {
			return null;
		} else {
			TraceLog.debug("OAMobilePayStatusTask", "getHttpResp remoteContent:" + json.toString());
		}

		// Defaults: status_code -1, and is_bind, amount and coupon_amount 0; missing strings
		// become empty.
		int statusCode = json.optInt("status_code", -1);
		String statusText = json.optString("status_text");
		int isBound = json.optInt("is_bind", 0);
		int amount = json.optInt("amount", 0);
		int couponAmount = json.optInt("coupon_amount", 0);
		String helpUrl = json.optString("help_url");
		String helpText = json.optString("help_text");

		StatusResult result = new StatusResult();
		result.setErrorCode(errCode);
		result.setStatusCode(statusCode);
		result.setStatusText(statusText);
		// Example: is_bind 1 sets bound; 0, 2 or a missing key leave it false.
		result.setBound(isBound == 1);
		result.setAmount(amount);
		result.setCouponAmount(couponAmount);
		result.setHelpText(helpText);
		result.setHelpUrl(helpUrl);
		
		// Each nested object is optional. When one is present, its missing keys become empty
		// strings, or 0 for raffleChance.
		JSONObject qcoin = json.optJSONObject("qcoin");
		if (qcoin != null) {
			TraceLog.debug("OAMobilePayStatusTask", "qcoin_num:" + qcoin.optString("num"));
			TraceLog.debug("OAMobilePayStatusTask", "qcoin_save:" + qcoin.optInt("save"));
			String qcoinSave = qcoin.optString("save");
			String qcoinTotal = qcoin.optString("total");
			result.setQcoinNum(qcoin.optString("num"));
			result.setQcoinTotal(qcoinTotal);
			result.setQcoinSave(qcoinSave);
		}

		JSONObject couponShare = json.optJSONObject("coupon_share");
		if (couponShare != null) {
			TraceLog.debug("OAMobilePayStatusTask", "coupon_share num:" + couponShare.optString("coupons_num"));
			TraceLog.debug("OAMobilePayStatusTask", "coupon_share id:" + couponShare.optInt("share_id"));
			String couponsNum = couponShare.optString("coupons_num");
			String shareId = couponShare.optString("share_id");
			String gotCoupon = couponShare.optString("got_coupon");
			String couponsAppScope = couponShare.optString("coupons_app_scope");

			String isAward = couponShare.optString("is_award_coupon");
			String awardAmount = couponShare.optString("award_coupon_amount");
			String isShareCoupon = couponShare.optString("is_share_coupon");
			// The raffle, add-up and ad keys are read in camelCase, unlike the snake_case keys
			// just above.
			int raffleChance = couponShare.optInt("raffleChance", 0);
			String raffleUrl = couponShare.optString("raffleUrl");
			String raffleAd = couponShare.optString("raffleAd");
			String addUpTip = couponShare.optString("addUpTip");
			String addUpUrl = couponShare.optString("addUpUrl");
			String payAdUrl = couponShare.optString("payAdUrl");
			String payAdImg = couponShare.optString("payAdImg");

			result.setCouponsNum(couponsNum);
			result.setShareId(shareId);
			result.setGotCoupon(gotCoupon);
			result.setCouponsAppScope(couponsAppScope);
			result.setAwardAmount(awardAmount);
			result.setAward(isAward);
			result.setShareCoupon(isShareCoupon);
			result.setRaffleChance(raffleChance);
			result.setRaffleUrl(raffleUrl);
			result.setRaffleAd(raffleAd);
			result.setAddUpTip(addUpTip);
			result.setAddUpUrl(addUpUrl);
			result.setPayAdUrl(payAdUrl);
			result.setPayAdImg(payAdImg);
		}
		
		// pay_bonus supplies credit_num and gift_code; without it, creditNum and giftCode stay
		// null.
		JSONObject payBonus = json.optJSONObject("pay_bonus");
		if (payBonus != null) {
			result.setCreditNum(payBonus.optString("credit_num"));
			result.setGiftCode(payBonus.optString("gift_code"));
		}

		return result;
	}

}
