/*
 * Runs the payment screen inside a host activity. `run` validates the launch extras and account
 * state, then uses reflection to install `PayActivityControl` as the host's control. On creation
 * the control either opens `PayCenter` directly (consume pay) or starts a chain of asynchronous
 * requests: bind cards, coupons, balance and password status, sign status, notice and channel
 * refresh, activity config. Each step starts the next from its callback, and most steps continue
 * even on error. The launch `intent` is the shared carrier: steps write extras such as
 * `qihoo_amount`, `marquee_text`, `sign_url` and `ad_pic` into it before `PayCenter` is built from
 * it.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackValidator;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleDispatcher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.task.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.LoginRefreshCallback;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayEventManager;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.res.ResourceStyler;
import com.qihoo.gamecenter.sdk.pay.task.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.CheckoutCounterReportTask;
import com.qihoo.gamecenter.sdk.pay.task.GetPayTypeTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.task.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.util.EditDoneListener;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.util.UiStatHelper;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayResultHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付入口类
 */
public class Pay implements ModuleDispatcher.ActivityLaunchHandler {
	// 当前支付页面需要的成员变量
	private PayType selectedPayType; // 当前选择的支付通道
	/**
	 * Holds the running `BalanceTask`; `queryCouponAndBalance` cancels any previous one before
	 * assigning a new task.
	 */
	private AsyncTask currentTask; // 当前运行的异步任务
	/**
	 * These amount-input views, together with `amountDialog` and `payButton`, are built lazily in
	 * `showAmountInput` and reused on later calls.
	 */
	private LinearLayout amountLayout;
	private PayAmountSelectorGrid amountGrid = null;
	private PayCenter payCenter; // 支付中心View
	private PayResultHandler payResultHandler;

	private PayDialog amountDialog = null;
	private Button payButton = null;

	/**
	 * Root content view, created in `onCreateControl`; `showPayCenter` replaces its children, so
	 * it must not run before that callback has set this field.
	 */
	private FrameLayout frameLayout; // 支付主页面
	private Activity activity; // 宿主Activity
	private Intent intent; // 支付接入方传来的数据
	private int functionCode; // 支付接口代码
	private RechargeActConfigTask activityConfigTask;
	/**
	 * -999999999 marks an unknown balance. After a successful query the balance is multiplied by
	 * 100, so a balance of 25 is stored as 2500. The value is then copied into the `qihoo_amount`
	 * extra. Locals and parameters named `amount` elsewhere shadow this field.
	 */
	private long amount = -999999999; // 360币余额，默认为-999999999
	/**
	 * Filled from the `QueryCouponTask` result. `startPayFlow` marks its first entry as selected,
	 * and `PayCenter` receives the list when it is first created.
	 */
	private ArrayList couponList;

	/**
	 * Entry point from the dispatcher. Each failed precondition finishes the host and returns
	 * before the activity control is installed, so no pay flow starts.
	 */
	@Override
	public void run(ControlHost controlHost, Intent data) {
		// A missing `callback_id` reads as 0; `CallbackValidator` alone decides whether the id is
		// usable.
		long callbackID = data.getLongExtra("callback_id", 0);
		if (!CallbackValidator.isValidCallback(callbackID)) {
			((Activity) controlHost).finish();
			return;
		}

		// These fields are assigned only after the callback check; every later method reads them.
		activity = (Activity) controlHost;
		intent = data;
		functionCode = intent.getIntExtra("function_code", 0);

		// 被启动的模块必须首先检查网络并在无网络连接时提示用户
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtil.show(activity, "网络环境不通");
			activity.finish();
			return;
		}

		// 调用方未传access_token时取当前登录的token
		if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
			// Falls back to the logged-in account's token only when the caller passed none, so the
			// next check fails only if both are empty.
			intent.putExtra("access_token", AccountInfo.getAccessToken());
		}
		// 如果支付参数中access_token为空，则无法调用支付
		String access_token = intent.getStringExtra("access_token");
		if (TextUtils.isEmpty(access_token)) {
			ToastUtil.show(activity, "支付参数ACCESS_TOKEN为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
			TraceLog.info("Pay", "支付参数ACCESS_TOKEN为空，无法调用支付");
			activity.finish();
			return;
		}

		// 如果qt为空，则无法调用支付
		if (!AccountInfo.isLoggedIn()) {
			ToastUtil.show(activity, "请登录后，再支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
			TraceLog.info("Pay", "用户未登录，QT为空，无法调用支付");
			activity.finish();
			return;
		}

		// 如果支付参数中qihoo_user_id为空，则无法调用支付
		String qikuId = intent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qikuId)) {
			ToastUtil.show(activity, "支付参数QIHOO_USER_ID为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
			TraceLog.info("Pay", "支付参数QIHOO_USER_ID为空，无法调用支付");
			activity.finish();
			return;
		}

		// 初始化用户信息
		if (TextUtils.isEmpty(AccountInfo.getQid())) {
			// The `qihoo_user_id` extra seeds the account qid only when none is set. An existing
			// qid is kept, and later request tasks read `AccountInfo.getQid()`, not the extra.
			AccountInfo.setQid(qikuId);
		}

		String appName = intent.getStringExtra("app_user_name");

		TraceLog.log("dbg", "appname:" + appName);
		// Punctuation is stripped, so "Tom(1)!" becomes "Tom1". An empty result, including the
		// empty string returned on an exception, is replaced by "undefine_name" below.
		appName = sanitizeAppName(appName);// 特殊字符过滤

		/*** 处理appname为空的情况 **/
		appName = TextUtils.isEmpty(appName) ? "undefine_name" : appName;
		TraceLog.log("dbg", "appname1:" + appName);
		intent.putExtra("app_user_name", appName);

		try {
			// `getDeclaredMethod` finds only a method declared on the host's own class, not an
			// inherited one. Any failure here is only logged, and the activity is not finished, so
			// it stays without a `PayActivityControl`.
			Method method = activity.getClass().getDeclaredMethod("setActivityControl", ControlHost.class);
			method.invoke(activity, new PayActivityControl(controlHost));
		} catch (SecurityException e) {
			TraceLog.error("Pay", e.toString());
		} catch (NoSuchMethodException e) {
			TraceLog.error("Pay", e.toString());
		} catch (IllegalArgumentException e) {
			TraceLog.error("Pay", e.toString());
		} catch (IllegalAccessException e) {
			TraceLog.error("Pay", e.toString());
		} catch (InvocationTargetException e) {
			TraceLog.error("Pay", e.toString());
		}
	}

	/**
	 * 特殊符号过滤
	 * 
	 * @param strName
	 * @return 过滤后的名称，出错时为空串
	 */
	public static String sanitizeAppName(String strName) {
		// The character class covers ASCII and full-width punctuation; letters, digits and inner
		// spaces survive, and `trim` removes outer whitespace. A null name makes the matcher
		// throw, which the catch turns into an empty string.
		try {
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

			Pattern pat = Pattern.compile(regEx);
			Matcher mat = pat.matcher(strName);
			return mat.replaceAll("").trim();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取活动配置
	 */
	private void fetchActivityConfig(final boolean dismissDialog, final long amount) {
		// Shows a loading dialog, then requests activity config with qid, qt and "2". Its callback
		// updates the popup flags and ad extras, and always ends in `showPayCenter`, whether or
		// not a config arrived.
		TraceLog.info("Pay", "获取活动配置");
		LoadingDialogManager.INSTANCE.show(activity, "正在进入...");
		activityConfigTask = new RechargeActConfigTask(activity, new RequestCallback.ResponseCallback() {
			@Override
			public void onResponse(int localErrCode, String localErrMsg, Object result) {
				// The untyped callback casts and forwards to the typed overload below.
				onResponse(localErrCode, localErrMsg, (RechargeActConfigTask.RechargeActConfig) result);
			}

			public void onResponse(int localErrCode, String localErrMsg, RechargeActConfigTask.RechargeActConfig httpResp) {
				LoadingDialogManager.INSTANCE.dismiss();

				if (httpResp != null) {
					if (!TextUtils.isEmpty(httpResp.getRechargeId())) {
						// The stored id hashes qid plus recharge id, so it is specific to both
						// user and campaign. The show flag is set to true only when no id was
						// stored or the hash changed. The same user seeing the same campaign again
						// leaves the flag as it was.
						String rechargeId = Md5Util.md5Hex(AccountInfo.getQid() + httpResp.getRechargeId());
						String configId = SpUtils.getString(activity, "act_config_id");

						if (TextUtils.isEmpty(configId)) {
							SpUtils.putString(activity, "act_config_id", rechargeId);
							SpUtils.putBoolean(activity, "act_config_is_show", true);
						} else if (!configId.equals(rechargeId)) {
							SpUtils.putString(activity, "act_config_id", rechargeId);
							SpUtils.putBoolean(activity, "act_config_is_show", true);
						}
					} else {
						// A response without a recharge id, like a null response below, turns the
						// popup flag off.
						SpUtils.putBoolean(activity, "act_config_is_show", false);
					}

					// 设置广告图片
					if (httpResp.getAds() != null) {
						// Only the first ad is used. A null or empty ad array leaves any earlier
						// `ad_pic` and `ad_url` extras untouched.
						if (httpResp.getAds().length > 0 && httpResp.getAds()[0] != null) {
							TraceLog.info("Pay", "intent.put ad_pic:" + httpResp.getAds()[0].getPic());
							intent.putExtra("ad_pic", httpResp.getAds()[0].getPic());
							intent.putExtra("ad_url", httpResp.getAds()[0].getUrl());
						}
					}
				} else {
					SpUtils.putBoolean(activity, "act_config_is_show", false);
				}

				showPayCenter(dismissDialog, amount);
				// Cleared only after `PayCenter` is shown, so the field is non-null exactly while
				// the request is outstanding.
				activityConfigTask = null;
			}
		});
		activityConfigTask.execute(AccountInfo.getQid(), AccountInfo.getQt(), "2");
	}

	/**
	 * 不论活动配置是否获取成功都会走到这个方法
	 * 
	 * @param dismissDialog
	 * @param amount
	 */
	private void showPayCenter(boolean dismissDialog, final long amount) {
		// `PayCenter` is created once, with the current intent and coupon list; the soft-input
		// mode is set only at that time. Every call updates the user input amount and re-adds the
		// view as the frame's only child.
		if (payCenter == null) {
			// 添加支付中心页面
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			payCenter = new PayCenter(activity, intent, couponList);
		}
		payCenter.setUserInputAmount(amount);
		frameLayout.removeAllViews();
		frameLayout.addView(payCenter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 构建默认支付通道
	 * 
	 * @return 默认支付通道列表
	 */
	private List<PayType> getDefaultPayTypes() {
		// Built-in channels used when no cached list exists. Order is "zfb", "MOBILE_WEIXIN",
		// "360bi", each with the same eight preset values and minimum 100.
		String[] values = new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" };
		PayType alipay = new PayType("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝支付", "去支付宝支付", 1f, "360bi", values, null, 0, 5000, 1, 1);
		String[] weixinValues = new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" };
		PayType coin360 = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信支付", "去微信支付", 1f, "360bi", weixinValues, null, 0, 5000, 1, 1);
		PayType qb = new PayType("360bi", "360币", 0, 100, 300000, "确认无误后去微信支付", "去微信支付", 1f, "360bi", weixinValues, null, 0, 5000, 1, 1);
		List list = new ArrayList();
		list.add(alipay);
		list.add(coin360);
		list.add(qb);
		return list;
	}

	/**
	 * 判断是否允许支付
	 * 
	 * @param functionCode
	 */
	private boolean isPayAllowed(int functionCode) {
		// Has the side effect of finishing the activity whenever it returns false, so callers
		// simply return. Consume pay always overwrites the cached channels with the defaults and
		// passes.
		TraceLog.log("dbg", "pick up switch:true");
		List<PayType> payTypes = null;
		TraceLog.log("dbg", "pick up payType:" + PayRouter.isConsumePay(intent));
		if (PayRouter.isConsumePay(intent)) {// 是消耗支付 放开支付通道
			payTypes = getDefaultPayTypes();
			PayTypeUtils.savePayTypes(activity, payTypes);
			TraceLog.log("dbg", "1111111111");
			return true;
		}
		// An empty or missing cached list is replaced by the defaults and saved, so later reads
		// see them too.
		payTypes = PayTypeUtils.readPayTypes(activity, intent);
		if (payTypes == null || payTypes.size() == 0) {
			payTypes = getDefaultPayTypes();
			PayTypeUtils.savePayTypes(activity, payTypes);
		}

		if (functionCode == 1025) {
			if (payTypes == null || payTypes.size() <= 0) {
				ToastUtil.show(this.activity, "该游戏不能支付");
				this.activity.finish();
				return false;
			}
			return true;
		}

		// Codes 1035 and 1036 additionally require the channel mapped from the code to be present;
		// any other code passes.
		if (functionCode == 1036 || functionCode == 1035) {
			boolean contains = PayTypeUtils.containsPayType(PayTypeUtils.payTypeOf(functionCode), payTypes);
			if (!contains) {
				ToastUtil.show(this.activity, "该游戏不能支付");
				activity.finish();
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据消耗或购买的参数匹配预选中的支付通道
	 * 
	 * @param isConsumeMode
	 */
	private void selectPayType(boolean isConsumeMode) {
		// Picks the preselected channel: "BANK_QUICKPAY" in consume mode, "360bi" otherwise. When
		// several entries match, the last one wins.
		selectedPayType = null;
		PayType payTypeWXPay = null;

		// 读取支付通道列表
		List<PayType> payTypes = PayTypeUtils.loadPayTypes(activity, intent);
		// 查找默认支付方式
		boolean findDefaultOption = false;
		for (PayType type : payTypes) {
			String code = type.getCode();

			if (isConsumeMode && "BANK_QUICKPAY".equalsIgnoreCase(code)) {
				findDefaultOption = true;
				payTypeWXPay = type;
			} else if (!isConsumeMode && "360bi".equalsIgnoreCase(code)) {
				findDefaultOption = true;
				payTypeWXPay = type;
			}
		}

		// 从intent中获取本次查询的支付通道，未指定时视为不限制
		String[] payTypeDefinition = intent.getStringArrayExtra("pay_type_definition");
		// With no `pay_type_definition` extra, `found` stays true and nothing is restricted.
		boolean found = true;
		if (payTypeDefinition != null && payTypeDefinition.length > 0) {
			found = false;
			for (String payTypeId : payTypeDefinition) {
				if (isConsumeMode && "BANK_QUICKPAY".equalsIgnoreCase(payTypeId)) {
					found = true;
				} else if (!isConsumeMode && "360bi".equalsIgnoreCase(payTypeId)) {

				}
			}
		}

		// Consume mode also needs "BANK_QUICKPAY" listed in a non-empty definition. For example,
		// ["zfb"] leaves `selectedPayType` null. Non-consume mode ignores the definition.
		if (isConsumeMode) {
			selectedPayType = findDefaultOption && found ? payTypeWXPay : null;
		} else {
			selectedPayType = findDefaultOption ? payTypeWXPay : null;
		}
	}

	/**
	 * 是否只有360币通道
	 */
	private boolean isOnly360BiChannel() {
		// Returns true only for a definition of exactly one entry equal to "360bi", ignoring case.
		// ["360BI"] gives true, while ["360bi","zfb"], an empty array and null give false.
		String[] payTypeDefinition = intent.getStringArrayExtra("pay_type_definition");
		boolean findDefaultOption = false;
		if (payTypeDefinition != null && payTypeDefinition.length == 1) {
			for (String payTypeId : payTypeDefinition) {
				if (!"360bi".equalsIgnoreCase(payTypeId)) {
					return false;
				} else {
					findDefaultOption = true;
				}
			}
		}
		return findDefaultOption;
	}

	/**
	 * 校验当前选择的支付通道是否可用
	 * 
	 * @param isConsumeMode
	 */
	private boolean isSelectedChannelValid(boolean isConsumeMode) {
		// Valid only when a channel was selected and its code matches the mode: "BANK_QUICKPAY"
		// for consume, "360bi" otherwise.
		boolean result = true;
		if (isConsumeMode) {
			if (selectedPayType == null || !"BANK_QUICKPAY".equalsIgnoreCase(selectedPayType.getCode())) {
				result = false;
			}
		} else {
			if (selectedPayType == null || !"360bi".equalsIgnoreCase(selectedPayType.getCode())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 校验当前选择的支付通道支付的金额在允许范围之内
	 */
	private boolean isAmountWithinLimit() {
		// Only the upper bound is checked; the caller's total `amount` extra is compared with the
		// selected channel's maximum.
		if (selectedPayType == null) {
			return false;
		}
		// 业务端传入的支付总金额
		long totalAmount = CommonUtils.parseAmount(intent.getStringExtra("amount"));
		return totalAmount <= selectedPayType.getMaxAmount();
	}

	/**
	 * 根据配置判断当前是否允许消耗支付
	 */
	private boolean isBankQuickPayAllowed() {
		// An empty channel setting is treated as allowing quick pay.
		String channel = PayChannelUtils.getChannel(activity);
		return "BANK_QUICKPAY".equalsIgnoreCase(channel) || TextUtils.isEmpty(channel);
	}

	/**
	 * 查询用户优惠券列表，之后查询360币余额和支付宝签约状态
	 */
	private void queryCouponAndBalance() {
		// First step of the query chain: coupons, then balance and the optional password status,
		// then `querySignStatus`. Qiku logins skip the balance and password steps and go straight
		// to the sign check.
		Log.i("dbg", "activity active:" + activity.isFinishing() + "," + activity);
		LoadingDialogManager.INSTANCE.show(activity, "正在进入...");

		QueryCouponTask querycouponTask = new QueryCouponTask(activity, new RequestCallback.ResponseCallback() {
			@Override
			public void onResponse(int firstStepTaskResultCode, String firstStepTaskErrMsg, Object result) {
				onResponse(firstStepTaskResultCode, firstStepTaskErrMsg, (QueryCouponTask.CouponResult) result);
			}

			public void onResponse(int firstStepTaskResultCode, String firstStepTaskErrMsg, QueryCouponTask.CouponResult firstStepTaskResult) {
				// A null coupon result keeps the previous `couponList`, which may still be null.
				if (firstStepTaskResult != null) {
					couponList = firstStepTaskResult.getCoupons();
					TraceLog.info("Pay", "QueryCouponTask get couponList.size:" + couponList.size());
				}
				// Cancels any earlier balance task so only one response updates `amount`.
				if (currentTask != null) {
					currentTask.cancel(true);
				}

				if (!AccountInfo.isQikuLogin()) {
					// 获取用户360币的余额
					currentTask = new BalanceTask(activity, new RequestCallback.ResponseCallback() {
						@Override
						public void onResponse(int localErrCode, String localErrMsg, Object response) {
							onResponse(localErrCode, localErrMsg, (BalanceTask.BalanceResult) response);
						}

						public void onResponse(int localErrCode, String localErrMsg, BalanceTask.BalanceResult result) {
							// Resets to the unknown sentinel on every response, so a failed query
							// reports unknown rather than a stale balance.
							amount = -999999999;
							if (localErrCode != 0) {
								ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
							} else {
								if (result == null) {
									TraceLog.info("Pay", "360币余额查询失败, HttpResp is null!");
									ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.qib_query_fail));
								} else if (result.isSuccess()) {
									amount = result.getBalance();
									TraceLog.info("Pay", "Amount:" + amount);
									if (amount != -999999999) {
										amount *= 100;
									}
								} else {
									TraceLog.info("Pay", "360币余额查询失败, ErrCode: " + result.getErrorCode());
									ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.qib_query_fail));
								}
							}

							// Written on every branch, including failures, so later steps always
							// find a `qihoo_amount` extra.
							intent.putExtra("qihoo_amount", String.valueOf(amount));
							// The password status is fetched only while the saved switch equals 2.
							// A successful response stores 1 or 0, so later runs skip the request.
							// Both paths continue to `querySignStatus`.
							if (SpUtils.getInt(activity, "pay_pwd_switch") == 2) {
								QueryMobilePwdTask mobilePwdTask = new QueryMobilePwdTask(activity, new RequestCallback.ResponseCallback() {
									@Override
									public void onResponse(int localErrCode, String localErrMsg, Object response) {
										onResponse(localErrCode, localErrMsg, (QueryMobilePwdTask.MobilePwdResult) response);
									}

									public void onResponse(int localErrCode, String localErrMsg, QueryMobilePwdTask.MobilePwdResult httpResp) {
										if (httpResp != null && httpResp.isSuccess()) {
											PayConfig.setHasMobilePwd(httpResp.isMobilePwdSet() ? 1 : 0);
											PayConfig.setHasQcoinPwd(httpResp.isQcoinPwdSet() ? 1 : 0);
											SpUtils.putInt(activity, "pay_pwd_switch", httpResp.isMobilePwdSet() ? 1 : 0);
											SpUtils.putInt(activity, "qcoin_pwd_switch", httpResp.isQcoinPwdSet() ? 1 : 0);
										}
										querySignStatus();
									}
								});
								mobilePwdTask.execute(AccountInfo.getQid());
							} else {
								querySignStatus();
							}
						}
					});

					currentTask.execute(AccountInfo.getQid(), AccountInfo.getQt());
				} else {
					querySignStatus();
				}
			}
		});
		querycouponTask.execute(AccountInfo.getQid(), AccountInfo.getQt(), "1", "1", "0");
	}

	/**
	 * 查询用户支付宝代扣签约状态
	 */
	public void querySignStatus() {
		// Every branch below calls `fetchNoticeAndChannels`, so a failed sign-status check never
		// stops the flow. Only a successful response changes extras or preferences.
		TraceLog.info("Pay", "查询用户 支付宝签约状态，begin.");
		ZfbdkStatusTask zfbdkStatusTask = new ZfbdkStatusTask(activity, new RequestCallback.ResponseCallback() {
			@Override
			public void onResponse(int localErrCode, String localErrMsg, Object result) {
				onResponse(localErrCode, localErrMsg, (ZfbdkStatusTask.ZfbdkStatus) result);
			}

			public void onResponse(int localErrCode, String localErrMsg, ZfbdkStatusTask.ZfbdkStatus httpResp) {
				TraceLog.info("Pay", "查询用户 支付宝签约状态，end.");
				TraceLog.info("Pay", "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
				TraceLog.info("Pay", "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
				TraceLog.info("Pay", "查询用户 支付宝签约状态，end. httpResp=" + httpResp);

				if (localErrCode != 0) {
					ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
					fetchNoticeAndChannels();
					return;
				}
				if (httpResp == null) { // 失败继续往下走
					fetchNoticeAndChannels();
				} else {
					if (httpResp.isSuccess()) {
						String mSignUri = httpResp.getSignUrl();
						TraceLog.info("Pay", "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
						String mSignToken = httpResp.getToken();
						// Only whether the token is present is logged, never its value.
						TraceLog.info("Pay", "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(mSignToken) ? "" : "***"));
						String mSignAcountId = httpResp.getAccountId();
						TraceLog.info("Pay", "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);

						intent.putExtra("daikou_token", mSignToken);
						intent.putExtra("sign_url", mSignUri);
						intent.putExtra("daikou_acount_id", mSignAcountId);

						// An empty sign URL is treated as already signed. Both flags are keyed by
						// the `qihoo_user_id` extra and are always written as opposites.
						if (TextUtils.isEmpty(mSignUri)) {
							SpUtils.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), false);
							// 已签约
							SpUtils.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), true);
						} else {
							SpUtils.putBoolean(activity, "UnBindAliPayDaiKouStatusFor" + intent.getStringExtra("qihoo_user_id"), true);
							// 未签约
							SpUtils.putBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);
						}
					}
					fetchNoticeAndChannels();
				}
			}
		});
		zfbdkStatusTask.execute(AccountInfo.getQid());
	}

	/**
	 * 请求收银台公告信息，之后联网刷新支付通道
	 */
	public void fetchNoticeAndChannels() {
		// Reads the notice, then refreshes channels over the network. Whatever the outcome, the
		// callbacks below end in `startPayFlow`, falling back to cached channels when the refresh
		// fails.
		TraceLog.info("Pay", "获取收银台公告信息，begin.");
		final CheckoutCounterReportTask checkoutCounterReportTask = new CheckoutCounterReportTask(activity);
		checkoutCounterReportTask.request(new JsonCallback() {
			@Override
			public void onResult(String content, Context context) {
				TraceLog.info("Pay", "获取收银台公告信息，end.  result = " + content);
				String marqueeUrl = "";
				String marqueeText = "";
				try {
					// Only `error_code` "0" yields text and URL. Any other code or a JSON error
					// leaves both empty, and they are still written so older values are replaced.
					JSONObject jsobj = new JSONObject(content);
					String error_code = jsobj.getString("error_code");
					if (error_code.equals("0")) {
						marqueeText = jsobj.getJSONObject("content").getJSONObject("data").getString("msg");
						marqueeUrl = jsobj.getJSONObject("content").getJSONObject("data").getString("url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("marquee_url", marqueeUrl);
				intent.putExtra("marquee_text", marqueeText);

				// Two request objects are built from the same intent. The first refreshes and
				// caches the channel list; the second runs afterwards with
				// `setUseMpayHost(false)`.
				final GetPayTypeTask task = new GetPayTypeTask(context.getApplicationContext(), intent);
				final BaseRequestTask requestTask = new GetPayTypeTask(context.getApplicationContext(), intent);
				// 联网刷新
				requestTask.request(new JsonCallback() {
					@Override
					public void onResponse(int localErrCode, String localErrMsg, JSONObject remoteContent) {
						TraceLog.info("Pay", "联网刷新 支付通道，  localErrCode = " + localErrCode);
						TraceLog.info("Pay", "联网刷新 支付通道，  localErrMsg = " + localErrMsg);
						TraceLog.info("Pay", "联网刷新 支付通道，  remoteContent = " + remoteContent);
						if (localErrCode != 0 || remoteContent == null) {
							ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
							startPayFlow();
							return;
						} else {
							String cachePayType = remoteContent.toString();
							// The parsed list replaces the cached channels read later by
							// `isPayAllowed` and `selectPayType`.
							List<PayType> payTypes = PayTypeUtils.parsePayTypes(activity, cachePayType);
							PayTypeUtils.savePayTypes(activity, payTypes);
							task.setUseMpayHost(false);
							task.request(new JsonCallback() {
								@Override
								public void onResponse(int localErrCode, String localErrMsg, JSONObject remoteContent) {
									// Both outcomes of the second request continue the same way.
									if (localErrCode != 0 || remoteContent == null) {
										ToastUtil.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
										startPayFlow();
										return;
									} else {
										startPayFlow();
										return;
									}
								}
							}, UiStatHelper.buildUiStat("4"));
						}
					}
				}, UiStatHelper.buildUiStat("4"));
			}
		});
	}

	/**
	 * Last step of the query chain. It reports the open event, re-checks channel permission, and
	 * ends either by failing the payment or by fetching activity config.
	 */
	private void startPayFlow() {
		StatReporter.report(activity, "360sdk_pay_open", StatReporter.buildParam("PaySource", "游戏消费"));
		if (!isPayAllowed(functionCode)) {
			return;
		}
		long eff_discount_amount = 0;
		// The first coupon is marked selected whenever the list is non-empty. An empty threshold
		// counts as 0, so its discount is computed for any total.
		if (couponList != null && !couponList.isEmpty()) {
			((Coupon) couponList.get(0)).select();

			String discount = ((Coupon) couponList.get(0)).getDiscount();
			String threshold = ((Coupon) couponList.get(0)).getThreshold();
			Long threshold_int = 0L;
			if (!TextUtils.isEmpty(threshold)) {
				threshold_int = CommonUtils.parseAmount(threshold);
			}
			Long totalAmount = CommonUtils.parseAmount(intent.getStringExtra("amount")); // 业务端传入的支付总金额

			if (!TextUtils.isEmpty(discount) && threshold_int <= totalAmount) {
				eff_discount_amount = CommonUtils.parseAmount(discount);
			}
		}
		Long amount = CommonUtils.parseAmount(intent.getStringExtra("amount")); // 业务端传入的支付总金额
		Long qihoo_amount_user = CommonUtils.parseAmount(intent.getStringExtra("qihoo_amount"));

		// A lone "360bi" channel ends the payment with result code 1 before activity config is
		// requested.
		if (isOnly360BiChannel()) {
			ToastUtil.show(activity, "360币支付通道已下线，暂时不能支付");
			((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(1));
			activity.finish();
			return;
		}

		// The pay center opens with a user input amount of 0.
		fetchActivityConfig(true, 0);
	}

	/**
	 * Activity生命周期控制
	 */
	public class PayActivityControl extends BaseActivityControl {
		/**
		 * Makes `onWindowFocusChangedControl` forward to `payResultHandler` only on the first
		 * focus change.
		 */
		public boolean focusHandled = false;

		public PayActivityControl(ControlHost controlHost) {
			super(controlHost);
		}
		
		/**
		 * Creates the root frame, then routes by mode. Consume pay with a positive amount goes
		 * straight to `PayCenter` without the query chain. Codes 1025, 1035 and 1036 start the
		 * charge flow. Any other code leaves an empty frame.
		 */
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			UiStatHelper.markStartTime();
			StatReporter.trackAmount(activity, CommonUtils.parseAmount(intent.getStringExtra("amount")));

			// Must be set before any `showPayCenter` call, which adds views to it.
			frameLayout = new FrameLayout(activity);
			activity.setContentView(frameLayout);

			long amount = CommonUtils.parseAmount(intent.getStringExtra("amount"));
			if (PayRouter.isConsumePay(intent)) {
				if (!isPayAllowed(functionCode)) {
					return;
				}
				if (amount > 0) {
					showPayCenter(false, amount);
				} else {
					ToastUtil.show(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
					TraceLog.info("Pay", "消费金额只支持整元");
					activity.finish();
				}
				return;
			}

			if (functionCode == 1025) {
				startPayWithAmount(amount);
			}

			if (functionCode == 1036 || functionCode == 1035) {
				if (amount <= 0) {
					ToastUtil.show(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
					TraceLog.info("Pay", "消费金额只支持整元");
					activity.finish();
					return;
				}
				startPayWithAmount(amount);
			}
		}

		/**
		 * 充值支付开始
		 * 
		 * @param actualBuyAmount
		 */
		private void startPayWithAmount(long actualBuyAmount) {
			// 如果用户输入的金额不合法，提示用户并关闭页面
			if (actualBuyAmount <= 0) {
				// Non-positive amounts end the page, so code 1025 is also rejected here when its
				// amount is not above 0.
				ToastUtil.show(activity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
				TraceLog.info("Pay", "消费金额数值不合法");
				activity.finish();
				return;
			}

			checkTokenAndPay();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			TraceLog.info("Pay", "onActivityResult --> requestCode = ", requestCode, ", resultCode = ", resultCode);
			// Results go to `PayCenter` only while it is attached to a parent; otherwise they go
			// to the result handler, if one exists.
			if (payCenter != null && payCenter.getParent() != null) {
				payCenter.onActivityResult(requestCode, resultCode, data);
			} else {
				if (payResultHandler != null) {
					payResultHandler.onActivityResult(requestCode, resultCode, data);
				}
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
			// Pause is forwarded only when `screen_orientation` is true or absent; the default is
			// true.
			if (intent.getBooleanExtra("screen_orientation", true)) {
				if (payCenter != null && payCenter.getParent() != null) {
					payCenter.onPause();
				}
				if (payResultHandler != null) {
					payResultHandler.onPause();
				}
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			// The default back action runs only when `PayCenter` is attached and can go back. The
			// result handler, when present, receives the same press as well.
			if (payCenter != null && payCenter.getParent() != null && payCenter.canGoBack()) {
				super.onBackPressedControl();
			} 
			if (payResultHandler != null) {
				payResultHandler.onBackPressed();
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			if (payCenter != null && payCenter.getParent() != null) {
				payCenter.onResume();
			}
			if (payResultHandler != null) {
				payResultHandler.onResume();
			}

			// 签约流程返回时，刷新签约状态
			if (payCenter != null) {
				APayContainer aPayContainer = payCenter.getContainer();
				if (aPayContainer != null) {
					boolean signing = aPayContainer.isSigning();
					if (signing) {
						if (LoadingDialogManager.INSTANCE.isShowing()) {
							LoadingDialogManager.INSTANCE.dismiss();
						}
						aPayContainer.refreshSignStatus();
						aPayContainer.setSigning(!signing);
					}
				}
			}
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			if (focusHandled) { // 只处理一次
				return;
			}
			if (payResultHandler != null) {
				payResultHandler.onResume();
			}
			focusHandled = true;
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			// The parameter shadows the outer `intent` field, so the extras below come from the
			// new intent.
			super.onNewIntentControl(intent);
			if (intent == null) {
				return;
			}

			int exitAction = intent.getIntExtra("action_code", -1);
			// Either action code resets pay events, dismisses the loader and the current dialog,
			// and opens the relogin dialog with that code as the result. Other codes are ignored.
			if (exitAction == 4010201 || exitAction == 4009911) {
				PayEventManager.INSTANCE.reset();
				LoadingDialogManager.INSTANCE.dismiss();
				if (PayDialog.getCurrent() != null) {
					PayDialog.getCurrent().dismiss();
				}
				if (payResultHandler != null) {
					frameLayout.removeAllViews();
				}
				showExitOrReloginDialog(false, exitAction);
				return;
			}
		}
	}

	/**
	 * 退出/重新登录对话框的统一实现
	 * 
	 * @param showExit
	 * @param respCode
	 */
	private final void showExitOrReloginDialog(boolean showExit, final int respCode) {
		// 根据不同类型设置显示参数
		String message = showExit ? "您确定退出支付吗？" : "登录已失效，请重新登录";
		// With `showExit` true this is an exit dialog with exit and continue buttons; otherwise it
		// is a single relogin button. Either button that closes reports
		// `PayHelper.getResultMessage(respCode)` before finishing.
		String btnText = showExit ? "退出" : "确定";
		final PayDialog dialog = new PayDialog(activity);
		dialog.setDialogType(0);
		if (showExit) {
			// 设置“退出/继续支付”模式
			dialog.setPositiveButton(btnText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(respCode));
					activity.finish();
				}
			}, new int[] { -1073741768, -1073741767 });

			dialog.setNegativeButton("继续支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Continue reopens the amount picker instead of finishing.
					showAmountInput();
				}
			}, -1073741766, -1073741765);
		} else {
			// 设置重新登录模式
			dialog.setNegativeButton(btnText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(respCode));
					activity.finish();
				}
			}, -1073741717, -1073741715);
		}
		// Not cancelable and back disabled, so the user must press a button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentWithSize(dialog.createMessageView(message, Gravity.CENTER), CommonUtils.dpToPx(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setTitleStyle(-1073741743);

		// 禁用返回键，必须由用户选择然后关闭页面
		dialog.setBackPressEnabled(false);
		dialog.show();

		// Checked right after `show`: a forced exit reports the result immediately, finishes the
		// activity if it is still running, and notifies `DispatcherPay`.
		if (dialog.isForceExit()) {
				((ActivityCallback) activity).execCallback(PayHelper.getResultMessage(respCode));
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
				DispatcherPay.onPayExit();
		}
	}

	/**
	 * 奇酷账号需要时先校验登录token，否则直接准备支付
	 */
	private void checkTokenAndPay() {
		// Goes straight to `preparePay` unless the account is a Qiku login and
		// `CoolCloudLoginManager` reports support; in that case control passes to
		// `onCoolCloudResult`.
		if (!AccountInfo.isQikuLogin() || !CoolCloudLoginManager.getInstance().isSupported()) {
			preparePay();
		} else {
			TraceLog.info("Pay", "check qiku token before pay!");
			CoolCloudLoginManager.getInstance().onCoolCloudResult(activity, new LoginRefreshCallback() {
			});
		}
	}

	/**
	 * Selects a channel in consume mode. Every branch ends in `queryCouponAndBalance`. Bind cards
	 * are fetched first only when the channel is valid and allowed, the amount is within its
	 * limit, and no bind cards are cached yet.
	 */
	private void preparePay() {
		selectPayType(true);
		if (!isSelectedChannelValid(true) || !isBankQuickPayAllowed()) {
			queryCouponAndBalance();
			return;
		}
		if (!isAmountWithinLimit()) {
			// 充值超过限定额度，查询优惠券和用户余额
			queryCouponAndBalance();
			return;
		}

		if (CreditConfig.hasBindCards()) {
			TraceLog.info("Pay", "预取数据成功");
			queryCouponAndBalance();
		} else {
			TraceLog.info("Pay", "预取数据...");
			LoadingDialogManager.INSTANCE.show(activity, "正在打开支付,请稍候...");
			CreditConfig.requestBindCards(activity, AccountInfo.getQid(), intent.getStringExtra("access_token"), "user_query", new RequestCallback.ResponseCallback() {
				@Override
				public void onResponse(int localErrCode, String localErrMsg, Object result) {
					onResponse(localErrCode, localErrMsg, (BindCardsTask.BindCardsResult) result);
				}

				public void onResponse(int localErrCode, String localErrMsg, BindCardsTask.BindCardsResult httpResp) {
					// The coupon query waits for the loading dialog's completion callback rather
					// than starting as soon as bind cards return.
					LoadingDialogManager.INSTANCE.setLoadingCallback(new LoadingDialogManager.LoadingCallback() {
						@Override
						public void onComplete(boolean success) {
							TraceLog.info("Pay", "预取数据成功");
							queryCouponAndBalance();
						}
					});
				}
			});
		}
	}

	/**
	 * 展示金额输入框
	 */
	private void showAmountInput() {
		// Builds the picker views only once; the done listener below is replaced on every call.
		if (amountLayout == null) {
			amountLayout = new LinearLayout(activity);
			amountLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			amountLayout.setOrientation(LinearLayout.VERTICAL);
			amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		if (amountGrid == null) {
			amountGrid = new PayAmountSelectorGrid(activity);
			amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// 设置边距样式
			amountGrid.setPadding(0, CommonUtils.dpToPx(activity, 10), 0, CommonUtils.dpToPx(activity, 15));
			// Preset values end with "其他", which lets the user enter a custom amount.
			String[] amountArray = new String[] { "1000", "5000", "10000", "30000", "50000", "其他" };
			amountGrid.setUnit("元");
			amountGrid.setPayAmountDataArray(amountArray);

			amountLayout.addView(amountGrid);
		}
		amountGrid.setEditViewDoneListener(new EditDoneListener() {
			@Override
			public void onDone(int type, View view, Object... params) {
				int amount = amountGrid.getEditPayAmount();
				TraceLog.info("Pay", "mValueGrid.getEditPayAmount():" + amount);
				// An amount of 0 means nothing was chosen. Both the keyboard done action and the
				// pay button apply the same checks before storing the amount as a string extra and
				// restarting `checkTokenAndPay`.
				if (amount == 0) {
					ToastUtil.show(activity, "请选择支付金额");
					return;
				}
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "网络环境不通");
					return;
				}
				intent.putExtra("amount", "" + amount);
				if (amountDialog != null && amountDialog.isShowing()) {
					amountDialog.dismiss();
				}

				checkTokenAndPay();
			}
		});

		if (payButton == null) {
			payButton = new Button(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(activity, 40));
			payButton.setLayoutParams(lp);
			payButton.setText("立即支付");
			payButton.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } }, new int[] {
					-1, -789517 }));
			ResourceStyler.getInstance(activity).applyButtonStyle(payButton, -1073741717, -1073741715, -1073741716);
			payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonUtils.getScaledSize(activity, 14));
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int amount = amountGrid.getEditPayAmount();
					TraceLog.info("Pay", "mValueGrid.getEditPayAmount():" + amount);
					if (amount == 0) {
						ToastUtil.show(activity, "请选择支付金额");
						return;
					}
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtil.show(activity, "网络环境不通");
						return;
					}
					intent.putExtra("amount", "" + amount);
					if (amountDialog != null && amountDialog.isShowing()) {
						amountDialog.dismiss();
					}
					checkTokenAndPay();
				}
			});
			amountLayout.addView(payButton);
		}

		if (amountDialog == null) {
			amountDialog = new PayDialog(activity);
			amountDialog.setDialogType(65281);
			amountDialog.setTitle("请选择支付金额");
			amountDialog.setTitleStyle(-1073741743);
			amountDialog.setPadding(CommonUtils.dpToPx(activity, 10), 0, CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10));
			amountDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog, which cannot happen by touching outside, opens the exit
			// dialog with result code -1.
			amountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showExitOrReloginDialog(true, -1);
				}
			});

			amountDialog.setContentView(amountLayout);
		}
		amountDialog.show();
	}
	

}
