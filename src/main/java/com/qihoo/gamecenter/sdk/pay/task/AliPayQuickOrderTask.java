/*
 * Builds and posts an order-creation request for a quick agreement payment, then returns the raw
 * response body. doRequest first turns the Q and T login cookies into one cookie string and
 * encrypts it. It then fills a sorted parameter map from intent extras, app and account data, and
 * optional device, quick-pay and risk info, signs the map and posts it to the orderUrl given at
 * construction. Coupon and coin fields go in only when a bank_code extra exists, the amount isn't
 * in PayRouter's skip range, skipCoupon is false and order_source isn't "1".
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.crypto.KeyEncryptor;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.info.PayInfoProvider;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;
import com.qihoo.gamecenter.sdk.pay.util.UiStatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝快捷：获取订单号
 */
public class AliPayQuickOrderTask extends BaseRequestTask {
	public Context context;
	public Intent intent;
	public OkHttpExecutor request;
	/**
	 * When true, this blocks the coupon and coin fields whatever the intent extras say.
	 */
	public boolean skipCoupon;
	/**
	 * Used unchanged as the POST target; no query string is appended to it.
	 */
	public String orderUrl;
	
	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 * @param intent
	 * @param skipCoupon 是否跳过代金券
	 * @param orderUrl 获取订单的url
	 * 
	 */
	public AliPayQuickOrderTask(Context context, Intent intent, boolean skipCoupon, String orderUrl) {
		super(context, intent);
		this.skipCoupon = skipCoupon;
		this.context = context;
		this.intent  = intent;
		this.request = new OkHttpExecutor(context);
		this.orderUrl= orderUrl;
	}

	@Override
	public String doRequest(String... params) {
		
		// 获取Q,T及用户签名
		String[] cookies = AccountInfo.getQtCookies();
		
		/**
		 * Q&T cookie拼接规则
		 * 如果Q, T cookie不存在，则不传入Map
		 */
		Map<String, String> cookieMap = new HashMap<String, String>();
		// Index 0 is treated as the Q cookie and index 1 as the T cookie; substring(2) drops the
		// first two characters, so any non-empty value is expected to be at least two characters
		// long.
		if(!TextUtils.isEmpty(cookies[0])) {
			cookieMap.put("Q", cookies[0].substring(2));  
		}
		
		if(!TextUtils.isEmpty(cookies[1])) {
			cookieMap.put("T", cookies[1].substring(2));
		}
		String cookie  = ResultBuilder.buildCookieString(cookieMap);
		TraceLog.log("ALiPayQuickOrderTask", "The QT cookie str is empty = ", TextUtils.isEmpty(cookie));
		// The encrypted cookie string is sent as pay_info1 further down.
		String encrypted = KeyEncryptor.getInstance().encrypt(cookie);
		
		// 构造提交数据
		TreeMap<String,String> payParams = new TreeMap<String,String>();
		// A missing extra puts a null value here; unlike token_id, order_token and the optional
		// info fields, these keys are added even when empty.
		payParams.put("access_token", intent.getStringExtra("access_token"));
		payParams.put("amount", intent.getStringExtra("pay_amount"));
		payParams.put("daikou_token",intent.getStringExtra("daikou_token"));
		payParams.put("app_ext1", intent.getStringExtra("app_ext_1"));
		payParams.put("app_ext2", intent.getStringExtra("app_ext_2"));
		
		// 开放平台的参数
		payParams.put("qone_ext1", intent.getStringExtra("qone_ext1"));
		payParams.put("qone_ext2", intent.getStringExtra("qone_ext2"));
		payParams.put("qone_ext3", intent.getStringExtra("qone_ext3"));
		
		payParams.put("app_key", CommonUtils.getAppKey(context));
		payParams.put("app_order_id", intent.getStringExtra("app_order_id"));
		payParams.put("app_uid", intent.getStringExtra("app_user_id"));
		payParams.put("app_uname", intent.getStringExtra("app_user_name"));
		payParams.put("bank_code", "ZFB_DAIKOU");
		
		payParams.put("notify_uri", intent.getStringExtra("notify_uri"));
		String returnUri = "qihooonlinepay://" + context.getPackageName() ;
		payParams.put("return_uri", returnUri);
		payParams.put("platform_id", "10");
		payParams.put("pay_mode", "21");		// 支付方式
		payParams.put("product_id", intent.getStringExtra("product_id"));
		payParams.put("product_name", intent.getStringExtra("product_name"));
		payParams.put("sign_type", "md5");
		payParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
		payParams.put("order_source", intent.getStringExtra("order_source_real"));		// 订单来源
		payParams.put("src", CommonUtils.getSrc(context));

		payParams.put("sign_attr","1");
		payParams.put("ret_orderid","1");
		payParams.put("pay_info1", encrypted);
        payParams.put("crypt_type", "rsa");
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(token_id)) {
            payParams.put("token_id", token_id);
        }
        if (!TextUtils.isEmpty(order_token)) {
        	payParams.put("order_token", order_token);
        }

        // This extra only gates the coupon block; the bank_code actually sent stays the fixed
        // value put above.
        String bankCode = intent.getStringExtra("bank_code");
        if (!TextUtils.isEmpty(bankCode) ) {
        	long payAmount = 0;
        	try {
        		// A missing or non-numeric pay_amount makes parseLong throw; the catch leaves
        		// payAmount at 0, and that 0 is what PayRouter.isCouponSkipped receives.
        		payAmount = Long.parseLong(intent.getStringExtra("pay_amount"));
        	} catch(Exception e) {
        		
        	}
        	// The check reads order_source, while the order_source parameter sent above comes from
        	// order_source_real.
        	if (!PayRouter.isCouponSkipped(payAmount) && !skipCoupon && !"1".equals(intent.getStringExtra("order_source"))) {
        		// 优惠券
				payParams.put("coupon_code", intent.getStringExtra("coupon_id"));
				payParams.put("coupon_amount", intent.getStringExtra("coupon_amount"));
        		
        		// Q-coin fields need use_qihoobi set to true on top of the coupon conditions; a
        		// missing flag counts as false.
        		if(intent.getBooleanExtra("use_qihoobi", false)){
        			// 使用Q币
        			payParams.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
        			payParams.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
        		}
        	}
        }
		
        payParams.put("is_qiku", AccountInfo.isQiku() ? "1" : "0");
        // 添加渠道号
		payParams.put("channel", CommonUtils.getChannel(context));
		
		TraceLog.log("ALiPayQuickOrderTask", "has yaphonepwd_token:"+ !TextUtils.isEmpty(intent.getStringExtra("pay_token")));
		TraceLog.log("ALiPayQuickOrderTask", "qcoin_amount:"+ intent.getStringExtra("qihoo_amount"));
		// Always "0", whatever the pay_token log line above shows.
		payParams.put("has_qcoinpwd", "0");
		
		payParams.put("is_sign_pay", intent.getStringExtra("is_sign_pay"));
		
		// 如果有设备信息，则添加设备信息
		String deviceInfo = CommonUtils.getDeviceInfo(context);
		if (!TextUtils.isEmpty(deviceInfo)) {
			payParams.put("device_info", deviceInfo);
		}
		
		// 添加快速支付信息
		String quickInfo = PayInfoProvider.getQuickInfo(context);
		if(!TextUtils.isEmpty(quickInfo)) {
			payParams.put("quick_info", quickInfo);
		}
        
		// 添加风控信息
		String riskControlInfo = PayInfoProvider.getRiskControl(context);
		if(!TextUtils.isEmpty(riskControlInfo)) {
			payParams.put("risk_control", riskControlInfo);
		}
		
		// The timed stat goes in only in releaseDebug builds.
		if (TraceLog.releaseDebug) {
			payParams.put("st", UiStatHelper.buildTimedStat("1"));
		}
		
		// buildSignedQuery also writes the signature under "sign" into the map it is given, the
		// same way CheckoutCounterReportTask reads it back, so payParams posted below carries it;
		// the returned string is only logged.
		String paramsString = CommonUtils.buildSignedQuery(payParams, CommonUtils.getSignKey(context));
		TraceLog.log("jw", "get orderurl:"+orderUrl + "?" + paramsString);
		TraceLog.log("ALiPayQuickOrderTask", orderUrl, "?", paramsString);
		TraceLog.log("ALiPayQuickOrderTask", orderUrl, "?", payParams);

		// The body is returned unparsed; turning it into an order id is left to the caller.
		String res = request.post(orderUrl, payParams);
		return res; 
	}

}
