/*
 * Runs an Alipay payment in two stages and reports outcomes to a PayEventManager.PayCallback and
 * to StatReporter. requestOrder fetches an order from a URL on a background task. When the
 * response carries a usable paydata, requestOrder passes it to startPayTask; other responses end
 * in a failure, token or success status. startPayTask calls PayTask on a new thread and posts the
 * raw result string back to handler as message 2. There the status, trade number and memo are cut
 * out of the string and mapped to a pay status, and the paying flag blocks a second payment until
 * that happens.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.PayEventManager;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {

	/**
	 * Set by requestOrder; the pay thread, handler and receiver all read it through getActivity.
	 */
	public Activity activity;
	/**
	 * True from the start of a pay call until its result message is handled.
	 */
	public boolean paying = false;
	/**
	 * Order id from the latest order response; it is sent with success and ongoing results.
	 */
	public String orderId = null;

	/**
	 * Maps Alipay result codes to messages; only the 9000 and 8000 entries are read here.
	 */
	public static final Map statusMessages;
	static {
		statusMessages = new HashMap();
		statusMessages.put("9000", "支付成功");
		statusMessages.put("8000", "支付结果确认中");
		statusMessages.put("4000", "系统异常");
		statusMessages.put("4001", "数据格式不正确");
		statusMessages.put("6001", "用户中途取消支付操作");
	}

	public Handler handler;

	public String payData;
	public PayEventManager.PayCallback listener;

	public AlipayHelper() {
		if (TraceLog.isEnabled()) {
			// Built only when TraceLog.isEnabled() is true. On the sandbox action it forwards the
			// ret_alipay extra as message 2, the same path a real pay result takes, then
			// unregisters itself.
			resultReceiver = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY"
							.equals(action)) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = intent.getStringExtra("ret_alipay");
						AlipayHelper.getHandler(AlipayHelper.this)
								.sendMessage(msg);
						AlipayHelper.getActivity(AlipayHelper.this)
								.unregisterReceiver(this);
					}
				}
			};
		}
		// Created without a Looper argument, so it handles messages on the thread that constructs
		// the helper, and that thread must have a Looper.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted one second after the pay thread starts, to report progress.
				case 1:
					AlipayHelper.getListener(AlipayHelper.this).onPayProgress(
							true, "");
					break;
				case 2:
					// Cleared first, so any result, even an empty one, lets a new payment start.
					paying = false;

					String strRet = (String) msg.obj;
					if (TextUtils.isEmpty(strRet)) {
						TraceLog.log("QiHooPayAlipay",
								"支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");
						StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
								"360sdk_pay_alipay_fail", StatReporter.formatExtra("orderId:" + orderId));
						if (AlipayHelper.getListener(AlipayHelper.this) != null) {
							AlipayHelper.getListener(AlipayHelper.this)
									.onPayResult(
											PayEventManager.PayStatus.FAILURE,
											"",
											ErrorMessages
													.getMessage(ErrorMessages.ErrorCode.retry_for_recharge_order));
						}

						StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
								"pay_ali_end_fail", true, false, "支付结果未返回");
						break;
					}
					TraceLog.log("QiHooPayAlipay", "支付宝支付接口通知result:" + strRet);
					String statusCode = "resultStatus={";
					// The status is the text between resultStatus={ and the next };. The marker is
					// 14 characters long, so for resultStatus={9000}; the code starts at i + 14
					// and statusCode becomes 9000. Without the marker, statusCode keeps the marker
					// text, matches neither 9000 nor 8000, and falls through to the failure path.
					int i = strRet.indexOf("resultStatus={");
					if (i > -1) {
						int j = i + 14;
						statusCode = strRet.substring(j, strRet.indexOf("};", j));
						TraceLog.log("QiHooPayAlipay", "支付宝支付接口通知statusCode:"
								+ statusCode);
					}

					String tradeNo = null;
					// Same cut for out_trade_no=" (also 14 characters), ending at the next quote;
					// the value is only logged.
					i = strRet.indexOf("out_trade_no=\"");
					if (i > -1) {
						int j = i + 14;
						tradeNo = strRet.substring(j, strRet.indexOf("\"", j));
					}
					TraceLog.log("QiHooPayAlipay", "tradeNo = ", TextUtils
							.isEmpty(tradeNo) ? "" : tradeNo);

					if (statusCode.equals("9000")) {
						String success = "success=\"";
						// success=" is 9 characters, so the value starts at i + 9 and ends at the
						// next quote; when the marker is absent the variable keeps the marker
						// text, which never equals true.
						i = strRet.indexOf("success=\"");
						if (i > -1) {
							int j = i + 9;
							success = strRet.substring(j, strRet.indexOf("\"",
									j));
						}

						TraceLog.log("QiHooPayAlipay", "success = ", success);
						// A 9000 status without success="true" is reported to the listener as
						// ONGOING, so the result can still be confirmed.
						if (success.equalsIgnoreCase("true")) {
							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									"360sdk_pay_alipay_success");
							if (AlipayHelper.getListener(AlipayHelper.this) != null) {
								AlipayHelper
										.getListener(AlipayHelper.this)
										.onPayResult(
												PayEventManager.PayStatus.SUCCESS,
												orderId,
												(String) AlipayHelper.getStatusMessages()
														.get("9000"));
							}
							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
									"pay_ali_end_succ", true, true, null);
						} else if (AlipayHelper.getListener(AlipayHelper.this) != null) {
							AlipayHelper
									.getListener(AlipayHelper.this)
									.onPayResult(
											PayEventManager.PayStatus.ONGOING,
											orderId,
											(String) AlipayHelper.getStatusMessages()
													.get("8000"));
						}
						break;
					}

					// 8000 is passed on as ONGOING but still counted as a failed pay in the end
					// statistics.
					if (statusCode.equals("8000")) {
						if (AlipayHelper.getListener(AlipayHelper.this) != null) {
							AlipayHelper
									.getListener(AlipayHelper.this)
									.onPayResult(
											PayEventManager.PayStatus.ONGOING,
											orderId,
											(String) AlipayHelper.getStatusMessages()
													.get("8000"));
						}

						StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
								"pay_ali_end_fail", true, false, "错误码:8000");
						break;
					}

					// Any other status is a failure. The memo text, cut out like the status with a
					// 6-character marker, is the reason sent to StatReporter, while the listener
					// gets a generic retry message and an empty order id.
					String failReason = "memo={";
					i = strRet.indexOf("memo={");
					if (i > -1) {
						int j = i + 6;
						failReason = strRet.substring(j,
								strRet.indexOf("};", j));
						TraceLog.log("QiHooPayAlipay", "支付宝支付接口通知failReason:"
								+ failReason);
					}

					StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
							"360sdk_pay_alipay_fail",
							StatReporter.formatExtra(failReason));
					if (AlipayHelper.getListener(AlipayHelper.this) != null) {
						AlipayHelper
								.getListener(AlipayHelper.this)
								.onPayResult(
										PayEventManager.PayStatus.FAILURE,
										"",
										ErrorMessages
												.getMessage(ErrorMessages.ErrorCode.retry_for_recharge_order));
					}

					StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
							"pay_ali_end_fail", true, false, failReason);
				}
			}
		};
	}

	public BroadcastReceiver resultReceiver;

	/**
	 * Stores the activity and listener for the later stages, then requests the order URL on a
	 * StringRequestTask; the callback below runs when that task finishes.
	 */
	public void requestOrder(Activity activity, String url,
			PayEventManager.PayCallback listener) {
		this.activity = activity;
		this.listener = listener;
		TraceLog.log("jw", "orderurl:" + url);

		StatReporter.report(activity, true, "order_ali_start", false,
				false, null);

		new StringRequestTask(activity, new JsonCallback() {
			@Override
			public void onResult(int errCode, String localErrMsg,
					JSONObject json) {
				TraceLog.log("jw", "errcode:" + errCode + ",localErrMsg:"
						+ localErrMsg + ",json:" + json);
				// A nonzero errCode is a local request failure and ends with LOCERROR.
				if (errCode != 0) {
					getListener(AlipayHelper.this).onPayResult(
							PayEventManager.PayStatus.LOCERROR, "", localErrMsg);
					StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
							"360sdk_pay_alipay_fail",
							StatReporter.formatExtra(localErrMsg));
					StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
							"order_ali_end_fail", true, false, localErrMsg);
					return;
				}

				if (json != null) {
					TraceLog.log("QiHooPayAlipay", "json:" + json.toString());
					String jsonStr = json.toString();
					TraceLog.log("jw", "get order json:" + jsonStr);
					// Checked on the whole JSON text, so the keys count as present if the words
					// appear anywhere, values included.
					if ((jsonStr.indexOf("paydata") >= 0)
							&& (jsonStr.indexOf("code") >= 0)) {
						String code = json.optString("code");
						String paydata = json.optString("paydata");
						orderId = json.optString("order_id");
						// Without code success or a paydata, the status is ORDER_FAILURE when no
						// order id came back and FAILURE otherwise; the message follows the same
						// choice.
						if (!"success".equals(code) || TextUtils.isEmpty(paydata)) {
							TraceLog.log("QiHooPayAlipay", "下单失败：orderId="
									+ orderId + "，paydata=" + paydata);
							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									"360sdk_pay_alipay_fail", StatReporter.formatExtra(paydata));
							getListener(AlipayHelper.this)
									.onPayResult(
											TextUtils.isEmpty(orderId) ? PayEventManager.PayStatus.ORDER_FAILURE
													: PayEventManager.PayStatus.FAILURE,
											"",
											TextUtils.isEmpty(orderId) ? ErrorMessages
													.getMessage(ErrorMessages.ErrorCode.order_num_achieve_fail)
													: paydata);

							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									"订单信息错误");
							return;
						}
						TraceLog.log("QiHooPayAlipay", "下单成功：准备调用支付宝");
						// paydata is kept and handed to startPayTask; the order success is
						// reported after startPayTask returns.
						payData = paydata;
						startPayTask(payData);
						StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
								true, "order_ali_end_succ", true, true,
								null);
					} else if (jsonStr.indexOf("error_code") >= 0) {
						// A missing or non-numeric error_code defaults to Integer.MAX_VALUE, which
						// matches no case below and ends in the final ORDER_FAILURE branch.
						int errorcode = json.optInt("error_code",
								(2147483647));
						String errorMsg = json.optString("error");
						// error_code 0 with an order id means the order is settled without Alipay,
						// so SUCCESS is sent directly; 0 without an order id is an order failure.
						if (errorcode == 0) {
							orderId = json.optString("order_id");
							if (!TextUtils.isEmpty(orderId)) {
								TraceLog.log("QiHooPayAlipay", "下单成功：不必调用支付宝");
								getListener(AlipayHelper.this).onPayResult(
										PayEventManager.PayStatus.SUCCESS,
										orderId, "");

								StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
										true,
										"order_ali_end_succ",
										true,
										true,
										null);
								return;
							}
							TraceLog.log("QiHooPayAlipay",
									"下单失败：errCode=0，orderId=" + orderId
											+ "errMsg：" + errorMsg);
							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									"360sdk_pay_alipay_fail", StatReporter.formatExtra(errorcode + ":" + errorMsg));
							getListener(AlipayHelper.this)
									.onPayResult(
											TextUtils.isEmpty(orderId) ? PayEventManager.PayStatus.ORDER_FAILURE
													: PayEventManager.PayStatus.FAILURE,
											"",
											TextUtils.isEmpty(orderId) ? ErrorMessages
													.getMessage(ErrorMessages.ErrorCode.order_num_achieve_fail)
													: errorMsg);

							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									errorMsg);
							return;
						}
						TraceLog.log("QiHooPayAlipay", "下单失败");
						StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
								"360sdk_pay_alipay_fail", StatReporter.formatExtra(errorcode + ":" + errorMsg));
						// Error codes are grouped. 400 and 4009909 give ORDER_FAILURE with the
						// server's error text, and 4010201 and 4010202 give TOKEN_INVALID. 4009911
						// to 4009914 give QT_INVALID, and any other code gives ORDER_FAILURE.
						if ((errorcode == 400) || (errorcode == 4009909)) {
							getListener(AlipayHelper.this).onPayResult(
									PayEventManager.PayStatus.ORDER_FAILURE,
									"", json.optString("error"));

							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									json.optString("error"));
						} else if ((errorcode == 4010201)
								|| (errorcode == 4010202)) {
							getListener(AlipayHelper.this).onPayResult(
									PayEventManager.PayStatus.TOKEN_INVALID,
									"", "登录已失效,请重新登录");

							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									"登录失效");
						} else if ((errorcode == 4009911)
								|| (errorcode == 4009912)
								|| (errorcode == 4009914)
								|| (errorcode == 4009913)) {
							getListener(AlipayHelper.this).onPayResult(
									PayEventManager.PayStatus.QT_INVALID, "",
									"登录已失效,请重新登录");
							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									"登录失效");
						} else {
							getListener(AlipayHelper.this).onPayResult(
									PayEventManager.PayStatus.ORDER_FAILURE,
									"", errorMsg);

							StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this),
									true,
									"order_ali_end_fail",
									true,
									false,
									errorMsg);
						}
					}
				} else {
					// A null JSON response is an order failure.
					getListener(AlipayHelper.this).onPayResult(
							(PayEventManager.PayStatus.ORDER_FAILURE), "",
							"下单失败");

					StatReporter.report(AlipayHelper.getActivity(AlipayHelper.this), true,
							"order_ali_end_fail", true, false, "未知错误");
				}
			}
		}).execute(new String[] { url });
	}

	public void startPayTask(final String payUrl) {
		final String payInfo = payUrl;

		// Reported before the paying check, so a blocked repeat call is still counted.
		StatReporter.report(activity, true, "pay_ali_start", false, false,
				null);

		if (paying) {
			return;
		}
		TraceLog.log("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
		paying = true;

		// PayTask.pay returns only when the payment ends, so it runs on its own thread and its
		// result string is posted to handler as message 2.
		Thread appPay = new Thread() {

			@Override
			public void run() {
				AlipayHelper.getHandler(AlipayHelper.this)
						.sendEmptyMessageDelayed(1, 1000L);

				PayTask alipay = new PayTask(AlipayHelper
						.getActivity(AlipayHelper.this));
				String strRet = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 2;
				msg.obj = strRet;
				AlipayHelper.getHandler(AlipayHelper.this).sendMessage(msg);
			}
		};
		appPay.start();
	}

	/**
	 * Static accessors the inner classes use to reach instance fields.
	 */
	public static Handler getHandler(AlipayHelper c) {
		return c.handler;
	}

	public static Map getStatusMessages() {
		return statusMessages;
	}

	public static Activity getActivity(AlipayHelper c) {
		return c.activity;
	}

	public static PayEventManager.PayCallback getListener(AlipayHelper c) {
		return c.listener;
	}

}
