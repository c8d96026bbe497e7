/*
 * Tests for setting and resetting the pay password, run under Robolectric with the test server's
 * state map serving as both fixture and oracle. Each test seeds keys such as qcoin.balance and
 * qcoin.payPwd, then launches QcoinActivity from signIntent. It drives the pages by finding views
 * through their text or hint, and checks the result by reading back what the server stored. The
 * last test calls QcoinUtil's mobile password check directly and records which handler callback
 * answered.
 */
package com.zentero.qcoinpay;

import static com.zentero.qcoinpay.common.StringRes.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.config.SafeQuestions;
import com.zentero.qcoinpay.payview.mobileqcoin.PayPanel;
import com.zentero.qcoinpay.payview.setpwd.PasswordPage;
import com.zentero.qcoinpay.payview.setpwd.PasswordResetPayPage;
import com.zentero.qcoinpay.payview.setpwd.PayViewPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends QcoinTestSupport {

	/**
	 * Blocks until PayViewPage is the top page, polling through waitFor for up to 20 s, and
	 * returns that page's pay form.
	 */
	private static PayPanel panel(QcoinActivity activity) {
		return waitForPage(activity, PayViewPage.class).mobileQcoinPage.payForm;
	}

	@Test
	public void payPasswordIsSetFromThePayPanelAndEmptyFieldsAreRefused() throws Exception {
		// A balance with no pay password stored makes the panel offer setting one.
		server.state.put("qcoin.balance", "50");
		QcoinActivity activity = launch(signIntent());
		panel(activity);
		// Captured now so the test can later check that setting a password kept the same order.
		String tradeId = activity.orderInfo.tradeId;
		text(activity.root, getString(StringKey.tip_setpaypwd)).performClick();
		PasswordPage page = waitForPage(activity, PasswordPage.class);
		View root = page.getRootLayout();
		TextView commit = text(root, getString(StringKey.tip_sure_commit));

		// With every field empty, the page must show the error toast and send nothing, so the
		// server still has no password.
		commit.performClick();
		assertEquals(getString(StringKey.error_set_pwd_none), ShadowToast.getTextOfLatestToast());
		assertNull(server.state.get("qcoin.payPwd"));

		hint(root, getString(StringKey.tip_logpwd)).setText("login-pass");
		hint(root, getString(StringKey.tip_setpay_pwd)).setText("paypass1");
		hint(root, getString(StringKey.tip_surepay_pwd)).setText("paypass1");
		// edits lists shown inputs in breadth-first order, so the last one is the deepest-listed
		// shown field, which has no hint lookup here.
		List<android.widget.EditText> edits = edits(root);
		edits.get(edits.size() - 1).setText("Alice");
		// clickAgain waits past the page's 500 ms click guard; a plain second click this soon
		// after the first would be ignored.
		clickAgain(commit);
		// Success is seen as the pay view back on top with its panel now asking for the password.
		waitFor(() -> activity.topPage() instanceof PayViewPage && activity.topPage() != null
				&& ((PayViewPage) activity.topPage()).mobileQcoinPage.payForm.state == PayPanel.STATE_PWD_INPUT);
		assertEquals("paypass1", server.state.get("qcoin.payPwd"));
		assertEquals(tradeId, activity.orderInfo.tradeId);
		// The test never picks a question, so this checks the question the page submits by
		// default.
		assertEquals("7", server.state.get("qcoin.question"));
	}

	@Test
	public void payPasswordIsResetByTheSecurityAnswer() throws Exception {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "oldpass1");
		server.state.put("qcoin.question", "9");
		server.state.put("qcoin.answer", "Harbin");
		QcoinActivity activity = launch(signIntent());
		panel(activity);
		text(activity.root, getString(StringKey.tip_findpassword)).performClick();
		View root = waitForPage(activity, PasswordResetPayPage.class).getRootLayout();
		// With question "9" stored, the reset page must show the text at index 2 of
		// SafeQuestions.questions.
		assertTrue(text(root, SafeQuestions.questions[2]).isShown());
		hint(root, getString(StringKey.tip_setpay_pwd)).setText("newpass1");
		hint(root, getString(StringKey.tip_surepay_pwd)).setText("newpass1");
		TextView commit = text(root, getString(StringKey.tip_sure_commit));

		// A wrong answer is sent first, and the test waits for the toast the page shows for it.
		hint(root, getString(StringKey.tip_answer_hint)).setText("Beijing");
		commit.performClick();
		waitFor(() -> "安全问题答案错误".equals(ShadowToast.getTextOfLatestToast()));

		hint(root, getString(StringKey.tip_answer_hint)).setText("Harbin");
		clickAgain(commit);
		waitFor(() -> "newpass1".equals(server.state.get("qcoin.payPwd")));
		panel(activity);
	}

	@Test
	public void payPasswordIsResetByAnSmsCode() throws Exception {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "oldpass1");
		server.state.put("qcoin.phone", "13812345678");
		QcoinActivity activity = launch(signIntent());
		panel(activity);
		TextView findLink = text(activity.root, getString(StringKey.tip_findpassword));
		// The reset page is opened directly with the phone number. topPage is read right after
		// without waiting, so showNewWindow must push the page synchronously.
		activity.showNewWindow("MOBILE_QCOIN_RESET", "player1", "13812345678", "", "", findLink);
		View root = ((PasswordResetPayPage) activity.topPage()).getRootLayout();
		TextView send = text(root, getString(StringKey.get_identify));
		send.performClick();
		// Sending the code disables the button and starts its label at a 60-second countdown.
		assertFalse(send.isEnabled());
		assertEquals("60秒后重发", send.getText().toString());
		waitFor(() -> server.state.containsKey("qcoin.sms.13812345678"));
		// turned, the page goes on with its countdown and reads the fields it shows now
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		// The old root is searched again, and the button still showing the countdown text must
		// stay disabled.
		assertFalse(text(root, "60秒后重发").isEnabled());

		hint(root, getString(StringKey.tip_setpay_pwd)).setText("newpass1");
		hint(root, getString(StringKey.tip_surepay_pwd)).setText("newpass1");
		hint(root, getString(StringKey.enter_identify)).setText((String) server.state.get("qcoin.sms.13812345678"));
		text(root, getString(StringKey.tip_sure_commit)).performClick();
		waitFor(() -> "newpass1".equals(server.state.get("qcoin.payPwd")));
	}

	/** The call the pay module's VerifyMobilePwd makes, and the codes it tells apart. */
	@Test
	public void mobilePasswordVerificationAnswersTokenOrErrorCode() {
		// A one-element array lets the anonymous handler pass its result out, since the handler
		// can only capture effectively final locals.
		final String[] got = new String[1];
		QcoinBaseResponseHandler handler = new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject response) {
				// The "token:" prefix keeps a success apart from an error code in the one slot.
				got[0] = "token:" + response.optString("token");
			}

			@Override
			public void onFailed(String errorCode, String errorMessage, String responseString) {
				got[0] = errorCode;
			}
		};
		QcoinActivity activity = launch(signIntent());
		// No mobile password is stored on the server yet, so this call must fail with code 2537.
		QcoinUtil.verifyQCoinMobilePwdAsync(activity, handler, "258036", "1001", "q", "t");
		waitFor(() -> got[0] != null);
		assertEquals("2537", got[0]);

		server.state.put("qcoin.mobilePwd", "258036");
		// got is cleared before each call, because waitFor stops as soon as it is non-null.
		got[0] = null;
		QcoinUtil.verifyQCoinMobilePwdAsync(activity, handler, "111111", "1001", "q", "t");
		waitFor(() -> got[0] != null);
		// A stored password with the wrong digits gives a different code, 2545.
		assertEquals("2545", got[0]);

		got[0] = null;
		QcoinUtil.verifyQCoinMobilePwdAsync(activity, handler, "258036", "1001", "q", "t");
		waitFor(() -> got[0] != null);
		assertEquals("token:" + server.state.get("qcoin.mobileToken"), got[0]);
	}
}
