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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QcoinPayTest extends QcoinTestSupport {

	private PayPanel openPayPanel(QcoinActivity activity) {
		return waitForPage(activity, PayViewPage.class).mobileQcoinPage.payForm;
	}

	@Test
	public void payPasswordPaysOnlyWhenTheBillingSideSaysPaidAndAWrongOneShowsTheError() throws Exception {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.amount", "12.34");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		assertEquals(PayPanel.STATE_PWD_INPUT, panel.state);

		panel.getPwdEdit().setText("wrong");
		panel.getPwdButton().performClick();
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!activity.isFinishing());

		server.state.put("qcoin.paid", true);
		panel.getPwdEdit().setText("secret88");
		clickAgain(panel.getPwdButton());
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(QcoinActivity.ORDER_PAID, result.getIntExtra("create_order_state", 0));
		assertTrue(result.getStringExtra("qcoin_trade_id").startsWith("Q"));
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
		assertNotSame(before, panel.getPwdEdit());
		assertTrue(panel.getPwdEdit().isShown());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.root.getLayoutParams().width);
	}

	@Test
	public void unpaidAnswerEndsThePaymentNotPaid() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		panel.getPwdEdit().setText("secret88");
		panel.getPwdButton().performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(QcoinActivity.ORDER_NOT_PAID, shadowOf(activity).getResultIntent().getIntExtra("create_order_state", 0));
	}

	@Test
	public void emptyPayPasswordIsRefusedOnThePanel() {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		QcoinActivity activity = launch(signIntent());
		PayPanel panel = openPayPanel(activity);
		panel.getPwdButton().performClick();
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
		assertEquals(PayPanel.STATE_MOBILE_INPUT, panel.state);
		typeOnKeyboard(activity, "258036");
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
		assertEquals(PayPanel.STATE_NO_MORE, openPayPanel(launch(signIntent())).state);
		server.state.put("qcoin.balance", "0");
		assertEquals(PayPanel.STATE_NO_MORE, openPayPanel(launch(signIntent())).state);
	}

	/** What the pay module's QcoinOrderTask does: an order placed here, answered by a broadcast. */
	@Test
	public void orderIsPlacedAndItsOutcomeBroadcast() throws Exception {
		server.state.put("qcoin.balance", "50");
		server.state.put("qcoin.payPwd", "secret88");
		server.state.put("qcoin.paid", true);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		QcoinUtil.createOrderProcess(caller, "12.34", "ext", "", "", "1001", null, "t-cookie", "mg_is_caller", "…");
		QcoinActivity activity = launch(shadowOf(caller).getNextStartedActivity());
		waitFor(activity::isFinishing);
		Intent expired = lastBroadcast();
		assertEquals("1008", expired.getStringExtra("pc_error_code"));

		QcoinUtil.createOrderProcess(caller, "12.34", "ext", "", "", "1001", "q-cookie", "t-cookie", "mg_is_caller", "…");
		activity = launch(shadowOf(caller).getNextStartedActivity());
		PayPanel panel = openPayPanel(activity);
		assertEquals("12.34", panel.payInfo.amount);
		panel.getPwdEdit().setText("secret88");
		panel.getPwdButton().performClick();
		waitFor(activity::isFinishing);
		Intent paid = lastBroadcast();
		assertEquals(caller.getPackageName() + "mg_is_caller", paid.getAction());
		assertEquals(QcoinActivity.ORDER_PAID, paid.getIntExtra("create_order_state", 0));
		assertTrue(paid.getStringExtra("qcoin_trade_id").startsWith("Q"));
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
