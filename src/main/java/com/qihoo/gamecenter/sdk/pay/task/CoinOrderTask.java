/*
 * Sends a payment order with a fixed bank_code as a POST and returns the response text.
 * doInBackground forwards its arguments to doRequest. doRequest first packs the account's Q and T
 * cookies into one encrypted pay_info1 value. It then collects order fields from the intent's
 * string extras and from stored switches into a sorted map, and copies that map into a HashMap for
 * OkHttpExecutor.post.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.UiStatHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class CoinOrderTask extends BaseRequestTask {
	
	public Context context;
	public OkHttpExecutor httpClient;
	
	public CoinOrderTask(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
		// Each task gets its own executor, which doRequest uses for the POST.
		httpClient = new OkHttpExecutor(context);
	}

	@Override
	public Object doInBackground(Object[] objs) {
		// The array must really be a String[] at runtime, or the cast throws ClassCastException.
		return doRequest((String[]) objs);
	}

	@Override
	public String doRequest(String... values) {
		// Index 0 goes under "Q" and index 1 under "T"; an empty value leaves its key out of the
		// built string.
		String[] qt = AccountInfo.getQtCookies();
		Map tempMap = new HashMap();
		// the first two characters of the Q and T cookies are dropped
		if (!TextUtils.isEmpty(qt[0])) {
			// A non-empty value needs at least two characters, or substring(2) throws; a
			// 6-character value keeps its last 4.
			String key = qt[0].substring(2);
			tempMap.put("Q", key);
		}
		if (!TextUtils.isEmpty(qt[1])) {
			String value = qt[1].substring(2);
			tempMap.put("T", value);
		}
		String qts = ResultBuilder.build(tempMap);
		TraceLog.debug("QiHooCoinOrderTask", "The QT cookie str built");
		// The combined cookie string is sent only in this encrypted form, as pay_info1.
		qts = KeyEncryptor.getInstance().encrypt(qts);
		
		// Sorted map; extras that are absent from the intent are stored as null values.
		TreeMap requestParams = new TreeMap();
		String stringExtra = intent.getStringExtra("access_token");
		requestParams.put("access_token", stringExtra);
		stringExtra = intent.getStringExtra("pay_amount");
		requestParams.put("amount", stringExtra);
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
		stringExtra = CommonUtils.getAppKey(context);
		requestParams.put("app_key", stringExtra);
		stringExtra = intent.getStringExtra("app_order_id");
		requestParams.put("app_order_id", stringExtra);
		stringExtra = intent.getStringExtra("app_user_id");
		requestParams.put("app_uid", stringExtra);
		stringExtra = intent.getStringExtra("app_user_name");
		requestParams.put("app_uname", stringExtra);
		requestParams.put("bank_code", "MOBILE_QCOIN");
		stringExtra = intent.getStringExtra("notify_uri");
		requestParams.put("notify_uri", stringExtra);
		requestParams.put("platform_id", "2");
		requestParams.put("pay_mode", "21");
		stringExtra = intent.getStringExtra("product_id");
		requestParams.put("product_id", stringExtra);
		stringExtra = intent.getStringExtra("product_name");
		requestParams.put("product_name", stringExtra);
		requestParams.put("sign_type", "md5");
		stringExtra = intent.getStringExtra("qihoo_user_id");
		requestParams.put("user_id", stringExtra);
		stringExtra = CommonUtils.getSrc(context);
		requestParams.put("src", stringExtra);
		requestParams.put("sign_attr", "1");
		requestParams.put("ret_orderid", "1");
		requestParams.put("pay_info1", qts);
		requestParams.put("crypt_type", "rsa");
		
		stringExtra = intent.getStringExtra("coupon_id");
		requestParams.put("coupon_code", stringExtra);
		stringExtra = intent.getStringExtra("coupon_amount");
		requestParams.put("coupon_amount", stringExtra);
		stringExtra = intent.getStringExtra("qihoo_amount");
		requestParams.put("qcoin_amount", stringExtra);
		stringExtra = intent.getStringExtra("pay_token");
		requestParams.put("yaphonepwd_token", stringExtra);
		String isQioo = AccountInfo.isQiku() ? "1" : "0";
		requestParams.put("is_qiku", isQioo);
		String channel = CommonUtils.getChannel(context);
		requestParams.put("channel", channel);

		TraceLog.debug("QiHooCoinOrderTask", "yaphonepwd_token:" + intent.getStringExtra("pay_token"));
		TraceLog.debug("QiHooCoinOrderTask", "qcoin_amount:" + intent.getStringExtra("qihoo_amount"));

		// has_qcoinpwd is sent only when pay_pwd_switch is 0 and qcoin_pwd_switch is 1. Example: 0
		// and 1 adds it, while 1 and 1 leaves it out.
		int isQcoinPwdOpen = SpUtils.getInt(context, "qcoin_pwd_switch");
		int isPaySimplePwdOpen = SpUtils.getInt(context, "pay_pwd_switch");
		
		if (isPaySimplePwdOpen == 0 && isQcoinPwdOpen == 1) {
			requestParams.put("has_qcoinpwd", "1");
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

		if (TraceLog.releaseDebug) {
			requestParams.put("st", UiStatHelper.buildTimedStat("1"));
		}
		// Built before qdas_m2, oaid and m2 are put, so those keys are not in it; the string only
		// reaches the debug log below.
		String sign = CommonUtils.buildSignedQuery(requestParams, CommonUtils.getAppSecret(context));
		String m2 = CommonUtils.getM2(context);

		// An empty identifier is sent as an empty string; an exception is swallowed, and any key
		// not yet put is left out while the request still goes ahead.
		try {
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			TraceLog.log("qh_oaid", "7qdasM2=", qdasM2);
			String oaid = QhOaidUtils.getOaidFromSdk();
			TraceLog.log("qh_oaid", "7oadi=", oaid);
			requestParams.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
			requestParams.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
		} catch (Exception e) {
		}

		requestParams.put("m2", m2);
		// Copies every entry into a HashMap for post and logs each one; the copy does not keep the
		// TreeMap's sorted order.
		Iterator iter = requestParams.entrySet().iterator();
		Map map = new HashMap();
		while(iter.hasNext()){
			Entry entry = (Entry) iter.next();
			if(entry == null)continue;
			TraceLog.debug("QiHooCoinOrderTask", entry.getKey(), "=", entry.getValue());
			map.put(entry.getKey(), entry.getValue());
		}
		// The URL ends in a bare question mark; the parameters are handed to post as the map
		// instead of being appended here.
		String url = "https://pay-api.example/internal/mobile_pay.json" +"?";
		TraceLog.debug("QiHooCoinOrderTask", url, "?", requestParams);
		TraceLog.debug("QiHooCoinOrderTask", url, "?", sign);
		// Returns the String from post directly, with no parsing.
		return httpClient.post(url, map);
	}

}
