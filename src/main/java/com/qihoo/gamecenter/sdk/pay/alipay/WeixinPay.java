/*
 * Runs a WeChat payment in two stages. startPay checks that the WeChat app is installed, requests
 * an order from the given URL through StringRequestTask while a loading dialog shows, and turns
 * the JSON reply into a PayStatus for the caller's PayCallback. When the reply carries code "S"
 * and a paydata string, invokeWeixinPay parses that paydata and acts on its channel_type: it
 * either passes trade codes to HPlugin.pay or opens a web payment page in ContainerActivity. The
 * activity, callback and orderId fields carry state between these steps, so startPay must run
 * before invokeWeixinPay.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.pay.PayEventManager.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayEventManager.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay {

	/**
	 * Set by startPay and read later by the response callback, invokeWeixinPay and payWithHeePay.
	 * It stays null until startPay runs.
	 */
	public Activity activity;
	public boolean paying = false;
	public PayCallback callback;
	/**
	 * Filled from the order_id key of the order reply. optString gives an empty string rather than
	 * null for a missing key, so every check uses TextUtils.isEmpty.
	 */
	public String orderId = null;
	// weixin data
	public String paydata;

	/**
	 * A package counts as installed when getPackageInfo returns without throwing; a
	 * NameNotFoundException means it is absent.
	 */
	private boolean isPackageInstalled(Context context, String pkg) {

		PackageManager pkgMgr = context.getPackageManager();

		boolean install = false;
		try {

			pkgMgr.getPackageInfo(pkg, 0);
			install = true;
		} catch (PackageManager.NameNotFoundException e) {

			install = false;
		}

		return install;
	}

	public WeixinPay() {
	}

	/**
	 * 开始微信支付：先请求下单，成功后调用微信支付
	 */
	public void startPay(final Activity activity, String orderurl,
			final PayCallback callback) {
		this.activity = activity;
		this.callback = callback;

		// 未安装微信
		if (!this.isPackageInstalled(this.activity, "com.tencent.mm")) {
			// This path fails before any request is sent or dialog is shown, so nothing needs
			// dismissing.
			callback.onPayResult(PayStatus.FAILURE, "",
					"未安装微信客户端");
			return;
		}

		TraceLog.log("jw", "orderurl:" + orderurl);

		StatReporter.report(this.activity, true, "order_weixin_start", false, false, null);

		// The order URL is the only element passed to execute below.
		String[] configs = { orderurl };
		LoadingDialogManager.INSTANCE.show(activity, ErrorMessages
				.getMessage(ErrorCode.pay_on_going));
		new StringRequestTask(activity, new JsonCallback() {

			@Override
			public void onResponse(int status, String headerinfo, JSONObject json) {
				// The dialog is dismissed before any branch runs, whatever the outcome.
				LoadingDialogManager.INSTANCE.dismiss();
				TraceLog.log("jw", "json:" + json);
				// A non-zero status means the request itself failed, and headerinfo becomes the
				// message sent with LOCERROR.
				if (status != 0) {
					WeixinPay.this.callback.onPayResult(PayStatus.LOCERROR, "", headerinfo);
					StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.formatError(headerinfo));
					StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail", true,false, headerinfo);
				} else {
					if (json != null) {
						TraceLog.i("QiHooPayWeixin", "下单请求结果：" + json.toString());
						
						String str=json.toString();
						// The test searches the serialized text, so a key or a value containing
						// these words will match. Because "error_code" contains "code", a reply
						// with both paydata and error_code also takes this branch. For example,
						// {"error_code":0,"order_id":"A1"} has no "paydata" and goes to the else
						// branch.
						if(str.indexOf("paydata")>=0&&str.indexOf("code")>=0){
							String code = json.optString("code");
							String data = json.optString("paydata");
							orderId = json.optString("order_id");
							// Only the literal code "S" with non-empty paydata counts as a placed
							// order. paydata is stored before invokeWeixinPay runs.
							if ("S".equals(code)&&!TextUtils.isEmpty(data)) {
								TraceLog.i("QiHooPayWeixin", "下单成功：准备调用微信支付");
								paydata = data;
								invokeWeixinPay(paydata);
								StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_succ",true, true, null);
							} else {
		
								TraceLog.i("QiHooPayWeixin", "下单失败：orderId=" + orderId + "，paydata=" + data);
								StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.formatError(data));
								// orderid为空，说明无法获取订单号
								PayStatus ps = PayStatus.FAILURE;
								// When the order id is empty, the status is ORDER_FAILURE and the
								// message is the order_num_achieve_fail text. Otherwise the status
								// is FAILURE and the message is the paydata string.
								if (TextUtils.isEmpty(orderId))
									ps = PayStatus.ORDER_FAILURE;
								WeixinPay.this.callback.onPayResult(ps, "",
										TextUtils.isEmpty(orderId) ? ErrorMessages
												.getMessage(ErrorCode.order_num_achieve_fail) : data);
		
								StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail",true, false, "订单格式有错");
							}
						}else {
							if(str.indexOf("error_code")>=0){
								// A missing or non-numeric error_code reads as Integer.MAX_VALUE.
								// That value matches no case below and ends in the generic
								// ORDER_FAILURE branch.
								int errCode = json.optInt("error_code", Integer.MAX_VALUE);
								String errMsg = json.optString("error");
								if (errCode == 0) { //无错误
									orderId = json.optString("order_id");
									// An error code of 0 together with an order id reports SUCCESS
									// directly, without calling WeChat. In the earlier example, A1
									// is passed to onPayResult.
									if(!TextUtils.isEmpty(orderId)){
										TraceLog.i("QiHooPayWeixin", "下单成功：不必调用");
										WeixinPay.this.callback.onPayResult(PayStatus.SUCCESS, orderId, "");
										StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_succ",true, true, "登录失效");
									}else{
										TraceLog.i("QiHooPayWeixin", "下单失败：" + "errCode=" + errCode + "，orderId=" + orderId + "errMsg：" + errMsg);
										StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.formatError(errCode + ":" + errMsg));
										// orderid为空，说明无法获取订单号
										PayStatus ps = PayStatus.FAILURE;
										if (TextUtils.isEmpty(orderId))
											ps = PayStatus.ORDER_FAILURE;
										WeixinPay.this.callback.onPayResult(ps, "", TextUtils.isEmpty(orderId) ? ErrorMessages.getMessage(ErrorCode.order_num_achieve_fail) : errMsg);
										StatReporter.report(WeixinPay.this.activity, true, "order_weixin_end_fail",true, false, errMsg);
									}
								}else {
								
									TraceLog.i("QiHooPayWeixin", "下单失败");
									StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.formatError(errCode + ":" + errMsg));
									// Codes 400 and 4009909 give ORDER_FAILURE with the server's
									// error text, 4010201 and 4010202 give TOKEN_INVALID, 4009911
									// through 4009914 give QT_INVALID, and any other code gives
									// ORDER_FAILURE with errMsg.
									if (errCode == 400 || errCode == 4009909) {
										WeixinPay.this.callback.onPayResult(PayStatus.ORDER_FAILURE,
												"", json.optString("error"));
										StatReporter.report(WeixinPay.this.activity, true,
												"order_weixin_end_fail",true, false,
												json.optString("error"));
									} else if (errCode == 4010201
											|| errCode == 4010202) {
										// token 异常
										WeixinPay.this.callback.onPayResult(PayStatus.TOKEN_INVALID,
												"", "登录已失效,请重新登录");
										StatReporter.report(WeixinPay.this.activity, true,
												"order_weixin_end_fail", true, false,
												"登录失效");
									} else if (errCode == 4009911//qt
											|| errCode == 4009912//qt
											|| errCode == 4009914
											|| errCode == 4009913) {
										// Q令牌异常
										WeixinPay.this.callback.onPayResult(PayStatus.QT_INVALID,
												"", "登录已失效,请重新登录");
										StatReporter.report(WeixinPay.this.activity, true,
												"order_weixin_end_fail", true, false,
												"登录失效");
									} else {
										WeixinPay.this.callback.onPayResult(PayStatus.ORDER_FAILURE,
												"", errMsg);
										StatReporter.report(WeixinPay.this.activity, true,
												"order_weixin_end_fail", true, false,
												errMsg);
									}
								}
							}
						}
					} else {
						// A zero status with no JSON body is reported as ORDER_FAILURE with an
						// empty message.
						TraceLog.i("QiHooPayWeixin", "下单失败");
						StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.formatError(""));
						WeixinPay.this.callback.onPayResult(PayStatus.ORDER_FAILURE, "", "");
						StatReporter.report(WeixinPay.this.activity, true,
								"order_weixin_end_fail", true, false,
								"未知错误");
					}

				}

			}
		}).execute(configs);
	}

	/**
	 * 调用微信支付接口
	 * 
	 * @param orderInfo
	 */
	public void invokeWeixinPay(String orderInfo) {
		// Relies on the activity field set by startPay, and reads orderId from its field as well.
		TraceLog.i("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + orderInfo);

		StatReporter.report(activity, true, "pay_weixin_start", false, false, null);
		
		// 调用微信支付
		String bankTradeCode = null;
		String innerTradeCode = null;
		String agentId = null;
		String channelType = null;
		String url = null;

		// If paydata is malformed, the exception is only logged and every local stays null.
		// channelType is then empty, so the last else branch sets the wap flag but opens no page
		// because url is null.
		try {
			JSONObject jsonObject = new JSONObject(orderInfo);
			bankTradeCode = jsonObject.optString("bank_trade_code");
			innerTradeCode = jsonObject.optString("inner_trade_code");
			channelType = jsonObject.optString("channel_type");
			url = jsonObject.optString("url");
			agentId = jsonObject.optString("angent_id");
			jsonObject.optString("now_params");
		} catch (JSONException e) {
			TraceLog.e("QiHooPayWeixin", e.toString());
		}

		// A non-empty channel_type other than the five listed values does nothing.
		if (!TextUtils.isEmpty(channelType)) {
			if (channelType.equals("HEEPAY_WEIXIN")) {
				// An empty agent id falls back to a fixed default before the HeePay call.
				if (TextUtils.isEmpty(agentId)) {
					agentId = "1981634";
				}
				payWithHeePay(bankTradeCode, innerTradeCode, agentId);
				// The order id is stored in APayContainer only after HPlugin.pay has been called.
				APayContainer.C = orderId;
			} else if (channelType.equals("HEEPAY_WEIXIN_WAP")) {
				// Each wap channel sets weixin_wap_pay in shared preferences and stores orderId,
				// then opens url only when it is non-empty. The landscape flag follows the
				// activity's current orientation.
				SpUtils.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.B = orderId;
				if (!TextUtils.isEmpty(url)) {
					int orientation = activity.getResources().getConfiguration().orientation;
					openWebPayPage(activity,
							orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			} else if (channelType.equals("IPAY_WEIXIN_WAP")) {
				SpUtils.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.B = orderId;
				if (!TextUtils.isEmpty(url)) {
					int orientation = activity.getResources().getConfiguration().orientation;
					openWebPayPage(activity,
							orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			} else if (channelType.equals("CIB_WEIXIN_WAP")) {
				SpUtils.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.B = orderId;
				if (!TextUtils.isEmpty(url)) {
					int orientation = activity.getResources().getConfiguration().orientation;
					openWebPayPage(activity,
							orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			} else if (channelType.equals("FAC_WEIXIN_WAP")) {
				SpUtils.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.B = orderId;
				if (!TextUtils.isEmpty(url)) {
					int orientation = activity.getResources().getConfiguration().orientation;
					openWebPayPage(activity,
							orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			}
		} else {
			// With no channel_type, the code behaves the same way as the wap channels.
			SpUtils.putBoolean(activity, "weixin_wap_pay", true);
			APayContainer.B = orderId;
			if (!TextUtils.isEmpty(url)) {
				int orientation = activity.getResources().getConfiguration().orientation;
				openWebPayPage(activity,
						orientation == Configuration.ORIENTATION_LANDSCAPE,
						url);
			}
		}
	}

	public static void openWebPayPage(Activity activity, boolean screenOrientation, String url) {
		// Without a network connection, a toast is shown and no activity starts.
		NetworkUtil.init(activity);
		if (!NetworkUtil.isNetworkConnected(activity)) {
			ToastUtil.show(activity, 
				com.qihoo.gamecenter.sdk.common.error.ErrorMessages.getMessage(com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ResourceKey.network_not_connected));
			return;
		}
		try {
			// The container activity is looked up by class name and started inside the caller's
			// package. A missing class or any failure to start is caught and only logged.
			Class<?> clazz = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			if (null != clazz) {
				Intent intent = new Intent();
				// The extras pass function code 263, a fixed title, the URL with LOAD_URLDATA set
				// to false, the orientation flag and the in-SDK marker.
				intent.putExtra("function_code", 263);
				intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE",
						"微信支付");
				intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
				intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
				intent.putExtra("screen_orientation", screenOrientation);
				intent.putExtra("is_in_sdk_call", true);
				intent.setClassName(activity.getPackageName(), clazz.getName());
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			TraceLog.e("QiHooPayWeixin", "", e);
		}
	}

	private void payWithHeePay(String bankTradeCode, String innerTradeCode,
			String agentId) {
		// Builds one comma-joined argument in this order: bank trade code, agent id, inner trade
		// code, then the constant 30. For example, codes B1 and I1 with agent A give "B1,A,I1,30".
		StringBuilder sb = new StringBuilder();
		sb.append(bankTradeCode);
		sb.append(",").append(agentId);
		sb.append(",").append(innerTradeCode);
		sb.append(",").append("30");

		// Uses the activity field, so startPay must already have set it.
		HPlugin.pay(activity, sb.toString());
	}
}
