/*
 * Tests for the coin pay panel inside QcoinActivity. The panel's state comes from the seeded
 * server state: balance, amount, payPwd, mobilePwd and payType. Tests cover wrong and empty
 * passwords, rebuilding the panel on rotation, and paying on the secure keyboard. The last test
 * covers the whole order path: QcoinOrderTask starts the activity from a caller, the payment runs,
 * and the outcome reaches the task's callback.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.task.QcoinOrderTask;
import com.zentero.qcoinpay.payview.mobileqcoin.PayPanel;
import com.zentero.qcoinpay.payview.setpwd.BindMobilePage;
import com.zentero.qcoinpay.payview.setpwd.PasswordPage;
import com.zentero.qcoinpay.payview.setpwd.PayViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QcoinPayTest extends QcoinTestSupport {

	private PayPanel openPayPanel(QcoinActivity activity) {
		return waitForPage(activity, PayViewPage.class).mobileQcoinPage.payForm;
	}

	/** The paid and unpaid ends of a coin payment are tested from the cashier (PayCheckoutTest). */
	@Test
	public void wrongPayPasswordShowsTheErrorAndKeepsThePage() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		// A balance and a stored pay password put the panel straight into password input.
		assertEquals(PayPanel.STATE_PWD_INPUT, panel.state);
		panel.getPwdEdit().setText("wrong");
		panel.getPwdButton().performClick();
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password only raises the toast; the activity must not finish.
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void rotationRebuildsThePanelInItsStateAndResizesTheRoot() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		EditText before = panel.getPwdEdit();
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = activity.getResources().getConfiguration();
		activity.onConfigurationChanged(land);
		assertEquals(PayPanel.STATE_PWD_INPUT, panel.state);
		// Rotation rebuilds the panel's views, giving a new input, while the same PayPanel object
		// keeps its state.
		assertNotSame(before, panel.getPwdEdit());
		assertTrue(panel.getPwdEdit().isShown());
		// After the change, the root is resized to the full display width.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.root.getLayoutParams().width);
	}

	@Test
	public void emptyPayPasswordIsRefusedOnThePanel() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		panel.getPwdButton().performClick();
		// An empty password is reported in the panel's loadingView and not as a toast.
		assertEquals("请输入支付密码", panel.loadingView.getText().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void mobilePasswordOnTheSecureKeyboardPays() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		server.state.put("qcoin.mobilePwd", "258036");
		server.state.put("qcoin.paid", true);
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		// With both passwords stored, the mobile password input is the state the panel picks.
		assertEquals(PayPanel.STATE_MOBILE_INPUT, panel.state);
		typeOnKeyboard(activity, "258036");
		// With qcoin.paid set, the payment succeeds and the activity finishes with RESULT_OK.
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void withoutPasswordsThePanelLeadsToSettingOne() {
		server.state.put("qcoin.balance", "50");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		assertEquals(PayPanel.STATE_SET_PWD, panel.state);
		text(activity.root, "设置支付密码").performClick();
		waitForPage(activity, PasswordPage.class);

		// The server state carries over to the next launch, so the test still has no pay password.
		// Setting payType to "2" changes the offer to a mobile pay password, which leads to
		// BindMobilePage.
		server.state.put("qcoin.payType", "2");
		activity = launch(signIntent());
		panel = openPayPanel(activity);
		assertEquals(PayPanel.STATE_SET_MOBILE_PWD, panel.state);
		text(activity.root, "设置手机支付密码").performClick();
		waitForPage(activity, BindMobilePage.class);
	}

	@Test
	public void lowBalanceShowsNoMore() {
		server.state.put("qcoin.balance", "1");
		server.state.put("qcoin.amount", "12.34");
		server.state.put("qcoin.payPwd", "secret88");
		// A balance of 1 against an amount of 12.34 gives STATE_NO_MORE, and so does a balance of
		// 0.
		assertEquals(PayPanel.STATE_NO_MORE, openPayPanel(launch(signIntent())).state);
		server.state.put("qcoin.balance", "0");
		assertEquals(PayPanel.STATE_NO_MORE, openPayPanel(launch(signIntent())).state);
	}

	/** The pay module's coin order (QcoinOrderTask): placed here, its outcome broadcast back to it. */
	@Test
	public void orderIsPlacedAndItsOutcomeReachesTheOrderTask() throws Exception {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		server.state.put("qcoin.paid", true);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Intent order = new Intent().putExtra("qihoo_user_id", "1001").putExtra("amount", "1234");
		List<Object> done = new ArrayList<>();
		// A cookie holding only T: the first order finishes the activity without paying. The
		// caller then gets an intent with action_code 4009911.
		AccountInfo.setQt("T=t-cookie");
		QcoinOrderTask task = new QcoinOrderTask(caller, order);
		// Each callback is recorded as its type and first parameter; the test later expects "65313
		// " plus the trade id.
		task.setCallback((type, view, params) -> done.add(type + " " + params[0]));
		task.startOrder();
		// The intent the task started on the caller is launched as the QcoinActivity under test.
		QcoinActivity activity = launch(shadowOf(caller).getNextStartedActivity());
		waitFor(activity::isFinishing);
		assertEquals(4009911, shadowOf(caller).getNextStartedActivity().getIntExtra("action_code", 0));

		AccountInfo.setQt("Q=q-cookie; T=t-cookie");
		task.startOrder();
		activity = launch(shadowOf(caller).getNextStartedActivity());
		PayPanel panel = openPayPanel(activity);
		// The order's amount extra "1234" must appear on the panel as "12.34".
		assertEquals("12.34", panel.payInfo.amount);
		panel.getPwdEdit().setText("secret88");
		panel.getPwdButton().performClick();
		waitFor(() -> !done.isEmpty());
		assertEquals("65313 " + activity.orderInfo.tradeId, done.get(0));
	}
}
