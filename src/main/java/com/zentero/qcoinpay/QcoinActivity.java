/*
 * Runs the coin pay flows as a stack of page objects whose root views share one FrameLayout, with
 * only the top page's root visible. onCreate picks the first page by mode. Server calls go through
 * QcoinUtil.call with the pairs from authPairs, and their callbacks push pages, pop them, or end
 * the activity through report. Popping the last page calls handleExit. In pay mode that reloads
 * the order and replaces the stack with a fresh pay page; in the password and WAP modes it reports
 * setState and manState and finishes. Back, rotation, resume and pause are forwarded to the top
 * page.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.zentero.qcoinpay.callback.MobilePwdCallback;
import com.zentero.qcoinpay.config.SafeQuestions;
import com.zentero.qcoinpay.flow.PayFlow;
import com.zentero.qcoinpay.json.models.OrderInfo;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.pay.PageHost;
import com.zentero.qcoinpay.pay.PayCallback;
import com.zentero.qcoinpay.pay.PayController;
import com.zentero.qcoinpay.payview.setpwd.BindMobilePage;
import com.zentero.qcoinpay.payview.setpwd.BindMobileSmsPage;
import com.zentero.qcoinpay.payview.setpwd.MimaConfirmPage;
import com.zentero.qcoinpay.payview.setpwd.MobilePwdPage;
import com.zentero.qcoinpay.payview.setpwd.PasswordPage;
import com.zentero.qcoinpay.payview.setpwd.PasswordResetPayPage;
import com.zentero.qcoinpay.payview.setpwd.PayViewPage;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdConfirmPage;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdPage;
import com.zentero.qcoinpay.payview.setpwd.SetPwdResultPage;
import com.zentero.qcoinpay.payview.setpwd.WapPayPage;
import com.zentero.qcoinpay.sms.SmsPage.SmsPageCallback;
import com.zentero.qcoinpay.utils.ToastUtils2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts the platform-coin pay pages in one FrameLayout, as a stack. Modes (extra qcoin_mode):
 * none = pay the order of token/seckey (from the pay module's QcoinSign, request code 2), "order" =
 * place an order and pay it, "mobile_pwd" = the mobile pay password menu, "wap" = a WAP pay page.
 * The pay module hears the outcome by the result (create_order_state, qcoin_trade_id, error_msg)
 * and by a broadcast on package name + caller (those fields, or set_state and man_state).
 */
public class QcoinActivity extends Activity implements PayListener2, PageHost, PayController, PayCallback, PayFlow,
		MobilePwdCallback {
	/**
	 * Values of the qcoin_mode extra. Any other value, including none, takes the pay-an-order path
	 * in onCreate, and loadOrder then sends no amount.
	 */
	public static final String MODE_ORDER = "order";
	public static final String MODE_MOBILE_PWD = "mobile_pwd";
	public static final String MODE_WAP = "wap";
	/**
	 * Values of create_order_state sent by finishPay; only ORDER_PAID gives RESULT_OK.
	 */
	public static final int ORDER_PAID = 1100;
	public static final int ORDER_NOT_PAID = 1200;
	/**
	 * setState values reported by handleExit, where only SET_DONE gives RESULT_OK. A failed set
	 * becomes RESET_FAILED while manState is MAN_RECOVER, and SET_FAILED otherwise.
	 */
	public static final int SET_DONE = 300;
	public static final int SET_FAILED = 500;
	public static final int RESET_FAILED = 600;
	/**
	 * manState values; the field starts at MAN_SET because that is the int default of 0.
	 */
	public static final int MAN_SET = 0;
	public static final int MAN_MODIFY = 700;
	public static final int MAN_RECOVER = 800;

	/**
	 * Holds every page root. showPage inserts each root at index 0, so views appended later, such
	 * as the keyboards hideKeyboards looks for, draw above the pages.
	 */
	public FrameLayout root;
	/**
	 * Page stack, bottom first, with the last entry on top. Entries must be BasePage, PasswordPage
	 * or PasswordResetPayPage, the only kinds rootOf can resolve.
	 */
	public final List<Object> pages = new ArrayList<>();
	public String mode;
	/**
	 * token and seckey come from the intent. tradeId is filled from the first order answer and is
	 * then sent with every later order call, pay call and result.
	 */
	public OrderInfo orderInfo = new OrderInfo();
	/**
	 * Null until an order answer arrives. forgetMobilePwd falls back to an empty phone while it is
	 * null.
	 */
	public PayInfo payInfo;
	/** The button that opened a password page; enabled again when that page is left. */
	public TextView pendingButton;
	/** First entry of a new mobile password, compared with the confirmation. */
	public String firstSec;
	/** Token from verifying the old mobile password or an SMS code; lets a new one be set. */
	public String mobileToken;
	/**
	 * Stays 0 until a mobile password set is tried; it is reported only when the password or WAP
	 * flow exits.
	 */
	public int setState;
	public int manState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new FrameLayout(this);
		root.setBackgroundColor(0xFFF5F5F5);
		setContentView(root, new FrameLayout.LayoutParams(-1, -1));
		Intent intent = getIntent();
		mode = intent.getStringExtra("qcoin_mode");
		orderInfo.token = intent.getStringExtra("token");
		orderInfo.seckey = intent.getStringExtra("seckey");
		// The menu page reads mobilePwdFlag, so the flag is set before the page is built. A false
		// or missing is_set_pwd gives "N".
		if (MODE_MOBILE_PWD.equals(mode)) {
			PayData.UserInfo.mobilePwdFlag = intent.getBooleanExtra("is_set_pwd", false) ? "Y" : "N";
			showPage(new MobilePwdPage(this, this));
		} else if (MODE_WAP.equals(mode)) {
			// The page is shown first, so its views are in the root before its progress and load
			// run.
			WapPayPage page = new WapPayPage(this, this);
			showPage(page);
			page.showProgress();
			page.loadPageWithBridge(Constants.rewrite(intent.getStringExtra("wap_url")), intent.getStringExtra("bridge_class"),
					intent.getStringExtra("bridge_name"), intent.getStringExtra("bridge_data"), new WapAct(this));
		} else {
			if (intent.getStringExtra("loading_text") != null) {
				ToastUtils2.show(this, intent.getStringExtra("loading_text"));
			}
			// Nothing is on screen until the answer arrives; an error then ends the activity with
			// ORDER_NOT_PAID.
			loadOrder();
		}
	}

	/** The name/value pairs every request carries, then the given ones. */
	public String[] authPairs(String... pairs) {
		// Builds a flat name, value, name, value list, the order QcoinUtil.post expects. For
		// example, authPairs("phone", p) gives token, its value, seckey, qid, q, t, then phone, p.
		// Null values stay in the list, but post drops every pair whose value is null.
		Intent intent = getIntent();
		List<String> all = new ArrayList<>(Arrays.asList("token", orderInfo.token, "seckey", orderInfo.seckey,
				"qid", intent.getStringExtra("qihoo_user_id"), "q", intent.getStringExtra("q"), "t", intent.getStringExtra("t")));
		all.addAll(Arrays.asList(pairs));
		return all.toArray(new String[0]);
	}

	/**
	 * Asks the server for the order (placing it in "order" mode, the first time) and shows a fresh
	 * pay page.
	 */
	public void loadOrder() {
		Intent intent = getIntent();
		// On the first call tradeId is still null, so no trade_id is sent. After a password flow,
		// the stored id is sent instead, and amount is only sent in order mode.
		QcoinUtil.call("/qcoin/order", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				if (errorCode != null) {
					finishPay(ORDER_NOT_PAID, errorCode, errorMessage);
					return;
				}
				orderInfo.tradeId = data.optString("trade_id");
				payInfo = PayInfo.fromJson(data);
				// Clears every page, password pages included, so the new pay page is the only
				// entry. removeTop also destroys an SMS page on top.
				while (!pages.isEmpty()) {
					removeTop();
				}
				PayViewPage page = new PayViewPage(QcoinActivity.this, orderInfo, QcoinActivity.this);
				page.updateModel(payInfo);
				page.mobileQcoinPage.selectPayMethod("MOBILE_QCOIN");
				showPage(page);
			}
		}, authPairs("trade_id", orderInfo.tradeId, "amount", MODE_ORDER.equals(mode) ? intent.getStringExtra("amount") : null,
				"app_ext", intent.getStringExtra("app_ext")));
	}

	/**
	 * The old top is hidden, not removed, so goBack can show it again without rebuilding it. A
	 * covered BasePage gets onHide.
	 */
	public void showPage(Object page) {
		hideKeyboards();
		if (!pages.isEmpty()) {
			Object top = pages.get(pages.size() - 1);
			rootOf(top).setVisibility(View.GONE);
			if (top instanceof BasePage) {
				((BasePage) top).onHide();
			}
		}
		pages.add(page);
		root.addView(rootOf(page), 0, new FrameLayout.LayoutParams(-1, -1));
	}

	/** The pages put their secure keyboards in the root; a page that is covered or left hides its own. */
	private void hideKeyboards() {
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof KeyboardView) {
				root.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Anything that is neither a BasePage nor a PasswordPage is cast to PasswordResetPayPage, so a
	 * page of any other kind throws ClassCastException.
	 */
	private static View rootOf(Object page) {
		if (page instanceof BasePage) {
			return ((BasePage) page).getRootLayout();
		}
		return page instanceof PasswordPage ? ((PasswordPage) page).getRootLayout()
				: ((PasswordResetPayPage) page).getRootLayout();
	}

	/**
	 * The SMS check runs before the pop, so it sees the page being removed. The stack must not be
	 * empty, or remove(-1) throws.
	 */
	private void removeTop() {
		if (smsPage() != null) {
			smsPage().onDestroy();
		}
		root.removeView(rootOf(pages.remove(pages.size() - 1)));
	}

	/** The top page as an SMS page; the reset page is one only on its SMS path (with a phone). */
	private SmsPageCallback smsPage() {
		// Returns null on an empty stack, because topPage is then null and null fails every
		// instanceof.
		Object top = topPage();
		if (top instanceof PasswordResetPayPage && TextUtils.isEmpty(((PasswordResetPayPage) top).phone)) {
			return null;
		}
		return top instanceof SmsPageCallback ? (SmsPageCallback) top : null;
	}

	public Object topPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	// ---- hosts of the pages ----

	@Override
	public void goBack() {
		hideKeyboards();
		removeTop();
		// Popping the last page counts as leaving the flow: handleExit either reloads the order or
		// finishes the activity.
		if (pages.isEmpty()) {
			handleExit();
			return;
		}
		rootOf(topPage()).setVisibility(View.VISIBLE);
		// pendingButton was stored when a password page opened. It is re-enabled only once here
		// and then cleared.
		if (pendingButton != null) {
			pendingButton.setEnabled(true);
			pendingButton = null;
		}
	}

	/**
	 * Both arguments are ignored; it pops exactly one page, like goBack().
	 */
	@Override
	public void goBack(String pageClassName, int code) {
		goBack();
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return root;
	}

	/** Leaves a password flow: back to a fresh pay page when paying, else the activity ends. */
	@Override
	public void handleExit() {
		// In these modes, RESULT_OK requires setState to be SET_DONE. A WAP flow that set no
		// password reports set_state 0 and RESULT_CANCELED.
		if (MODE_MOBILE_PWD.equals(mode) || MODE_WAP.equals(mode)) {
			Intent result = new Intent(getPackageName() + getIntent().getStringExtra("caller"));
			result.putExtra("set_state", setState);
			result.putExtra("man_state", manState);
			report(result, setState == SET_DONE);
		} else {
			// Pay mode: the order is fetched again, and its answer replaces the whole stack.
			loadOrder();
		}
	}

	/**
	 * The broadcast is limited to this app's package and is sent only when a caller was given. The
	 * same extras always go into the activity result before the activity finishes.
	 */
	private void report(Intent result, boolean ok) {
		result.setPackage(getPackageName());
		if (getIntent().getStringExtra("caller") != null) {
			sendBroadcast(result);
		}
		setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(result));
		finish();
	}

	/** Ends a payment: paid (1100) or not (1200), with the server's code and message on failure. */
	public void finishPay(int state, String errorCode, String errorMessage) {
		// The one error code is sent under both pc_error_code and uc_error_code. After a
		// successful payment, the code and the message are both null.
		Intent result = new Intent(getPackageName() + getIntent().getStringExtra("caller"));
		result.putExtra("create_order_state", state);
		result.putExtra("qcoin_trade_id", orderInfo.tradeId);
		result.putExtra("pc_error_code", errorCode);
		result.putExtra("uc_error_code", errorCode);
		result.putExtra("error_msg", errorMessage);
		report(result, state == ORDER_PAID);
	}

	@Override
	public void clickBuy(final TextView button, String payMethod, String bankCode, String pwd, String extra,
			final boolean isMobilePwd) {
		// The button stays disabled until the answer arrives. An error keeps the page and, for a
		// mobile password payment, clears the digits. Any normal answer ends the activity, with
		// paid only when status is "paid".
		button.setEnabled(false);
		QcoinUtil.call("/qcoin/pay", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				button.setEnabled(true);
				if (errorCode != null) {
					ToastUtils2.show(QcoinActivity.this, errorMessage);
					if (isMobilePwd && topPage() instanceof PayViewPage) {
						((PayViewPage) topPage()).mobileQcoinPage.payForm.resetInputs(false);
					}
					return;
				}
				boolean paid = "paid".equals(data.optString("status"));
				finishPay(paid ? ORDER_PAID : ORDER_NOT_PAID, null, paid ? null : data.optString("message"));
			}
		}, authPairs("trade_id", orderInfo.tradeId, "pwd", pwd, "mobile", isMobilePwd ? "1" : "0"));
	}

	@Override
	public void clickSetMobilePwd(String account, String token, String extra, boolean forgot) {
		// forgot starts the SMS reset path; otherwise a new password is set, starting with binding
		// a phone.
		if (forgot) {
			forgetMobilePwd();
		} else {
			gotoSetMobilePwd();
		}
	}

	@Override
	public void showNewWindow(String type, String loginName, TextView button) {
		// goBack re-enables this button when the password page is left.
		pendingButton = button;
		showPage(new PasswordPage(this, loginName, this));
	}

	@Override
	public void showNewWindow(String type, String loginName, String account, String token, String extra,
			TextView button) {
		pendingButton = button;
		// the server gives the security question by its id, 7 for the first one
		String question = extra != null && extra.matches("\\d+") ? SafeQuestions.questions[Integer.parseInt(extra) - 7] : extra;
		showPage(new PasswordResetPayPage(this, loginName, account, token, question, this));
	}

	@Override
	public void showExitPop() {
		// Confirming ends the activity as not paid, with a user-cancel message; the negative
		// button only closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定放弃本次支付吗？")
				.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishPay(ORDER_NOT_PAID, null, "用户取消支付");
					}
				}).setNegativeButton("继续支付", null).show();
	}

	/** Posts a password change; on success shows the message and leaves the page. */
	private void change(String path, final String done, String... pairs) {
		// An error only shows a toast and keeps the page for another try. Success calls
		// handleExit, not goBack, so in pay mode the whole stack is replaced by a fresh pay page.
		QcoinUtil.call(path, new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				if (errorCode != null) {
					ToastUtils2.show(QcoinActivity.this, errorMessage);
					return;
				}
				ToastUtils2.show(QcoinActivity.this, done);
				handleExit();
			}
		}, authPairs(pairs));
	}

	@Override
	public void clickSetPwd(String loginPwd, String payPwd, String questionId, String answer) {
		change("/qcoin/set_pay_pwd", "支付密码设置成功", "login_pwd", loginPwd, "pay_pwd", payPwd, "question", questionId,
				"answer", answer);
	}

	@Override
	public void clickResetPwd(String pwd, String smsCode) {
		// Two reset paths exist: this one sends an SMS code, and the overload sends a reset token
		// plus the security answer.
		change("/qcoin/reset_pay_pwd", "支付密码重置成功", "pay_pwd", pwd, "sms_code", smsCode);
	}

	@Override
	public void clickResetPwd(String pwd, String token, String answer) {
		change("/qcoin/reset_pay_pwd", "支付密码重置成功", "pay_pwd", pwd, "reset_token", token, "answer", answer);
	}

	@Override
	public void clickRequestSMSCode(String scene, String phone) {
		// Only failures are shown; a sent code gives no feedback here.
		QcoinUtil.call("/qcoin/sms", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				if (errorCode != null) {
					ToastUtils2.show(QcoinActivity.this, errorMessage);
				}
			}
		}, authPairs("phone", phone, "scene", scene));
	}

	@Override
	public void gotoSetMobilePwd() {
		showPage(new BindMobilePage(this, new BindMobileAct(this)));
	}

	@Override
	public void modifyMobilePwd() {
		showPage(new MimaConfirmPage(this, new MimaConfirmAct(this), this));
	}

	@Override
	public void forgetMobilePwd() {
		// With no order loaded, as in mobile_pwd mode, the reset page gets an empty phone.
		String phone = payInfo == null ? "" : payInfo.mobilePwdAccount;
		showPage(new BindMobileSmsPage(this, new BindMobileSmsAct(this, phone, true), "RESET", phone));
	}

	@Override
	public void gotoConfirmMobilePwd(String sec) {
		// Kept for clickSetMobilePwd to compare with the confirmation.
		firstSec = sec;
		showPage(new SetMobilePwdConfirmPage(this, this));
	}

	@Override
	public void clickSetMobilePwd(String sec, String secMd5) {
		// On a mismatch the confirm page is popped and the entry page below it is cleared for a
		// new try. The cast requires that page to be a SetMobilePwdPage.
		if (!sec.equals(firstSec)) {
			ToastUtils2.show(this, "两次输入的密码不一致");
			goBack();
			((SetMobilePwdPage) topPage()).resetKeyboard(false);
			return;
		}
		// A null mobileToken is dropped by post, so pwd_token is then not sent.
		QcoinUtil.call("/qcoin/set_mobile_pwd", new QcoinUtil.Callback() {
			@Override
			public void onResult(String errorCode, String errorMessage, JSONObject data) {
				if (errorCode != null) {
					// A failure keeps the page, and the recorded state is reported only when the
					// flow exits.
					setState = manState == MAN_RECOVER ? RESET_FAILED : SET_FAILED;
					ToastUtils2.show(QcoinActivity.this, errorMessage);
					return;
				}
				// Sets the shared flag so other pages see that a password exists. The report waits
				// until the result page is left.
				setState = SET_DONE;
				PayData.UserInfo.mobilePwdFlag = "Y";
				showPage(new SetPwdResultPage(QcoinActivity.this, QcoinActivity.this));
			}
		}, authPairs("sec", sec, "sec_md5", secMd5, "pwd_token", mobileToken));
	}

	// ---- activity events handed to the top page ----

	@Override
	public void onBackPressed() {
		// A BasePage decides for itself, and by default it leaves the whole flow. The other kinds
		// just pop. With an empty stack, as before the first order answer, the platform default
		// runs.
		Object top = topPage();
		if (top instanceof BasePage) {
			((BasePage) top).onBackPressed();
		} else if (top != null) {
			goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Object top = topPage();
		// Only these two kinds take rotation calls; a PasswordPage on top gets none.
		if (top instanceof BasePage) {
			((BasePage) top).onConfigurationChanged(newConfig);
		} else if (top instanceof PasswordResetPayPage) {
			((PasswordResetPayPage) top).onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an SMS page on top hears resume and pause.
		if (smsPage() != null) {
			smsPage().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (smsPage() != null) {
			smsPage().onPause();
		}
	}
}
