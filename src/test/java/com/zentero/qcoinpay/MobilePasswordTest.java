/*
 * Tests three mobile pay password flows: a first password set after binding a phone, a change
 * after the old password is checked, and a recovery by SMS to the bound phone. Each flow drives
 * QcoinActivity pages with the helpers of QcoinTestSupport. openMenu starts from
 * PayPasswordSetter, and passSmsPage covers the SMS step. Each test ends in setNewPassword, which
 * checks the server and preferences and returns the last broadcast so the test can read man_state.
 */
package com.zentero.qcoinpay;

import static com.zentero.qcoinpay.common.StringRes.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.pay.password.PayPasswordSetter;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.payview.setpwd.BindMobilePage;
import com.zentero.qcoinpay.payview.setpwd.BindMobileSmsPage;
import com.zentero.qcoinpay.payview.setpwd.MimaConfirmPage;
import com.zentero.qcoinpay.payview.setpwd.MobilePwdPage;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdConfirmPage;
import com.zentero.qcoinpay.payview.setpwd.SetMobilePwdPage;
import com.zentero.qcoinpay.payview.setpwd.SetPwdResultPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobilePasswordTest extends QcoinTestSupport {

	/** The pay module's PayPasswordSetter opens the menu; the result broadcast goes back to it. */
	private static QcoinActivity openMenu(boolean isSet) {
		// The caller is a separate activity; the menu is launched from the intent it starts next.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		AccountInfo.setQid("1001");
		AccountInfo.setQt("Q=q; T=t");
		// Tests pass true when the server already holds a password, and false for a first-time
		// set.
		new PayPasswordSetter(caller).setPayPassword(isSet);
		return launch(shadowOf(caller).getNextStartedActivity());
	}

	/** The new password twice on the keyboard, then back from the result page; gives the broadcast. */
	private Intent setNewPassword(QcoinActivity activity, String pin) throws Exception {
		// The new password is typed on the set page. The confirm page's input must be clicked
		// before the keyboard types into it.
		clickAgain(waitForPage(activity, SetMobilePwdPage.class).mobilePwdView);
		typeOnKeyboard(activity, pin);
		SetMobilePwdConfirmPage confirm = waitForPage(activity, SetMobilePwdConfirmPage.class);
		confirm.passwordInput.performClick();
		typeOnKeyboard(activity, pin);
		confirm.confirmButton.performClick();
		SetPwdResultPage result = waitForPage(activity, SetPwdResultPage.class);
		// the success logo comes from the packed image asset
		assertTrue(result.logoView.getBackground() instanceof BitmapDrawable);
		result.backButton.performClick();
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		// The action is the package name directly followed by "mg_is_caller", with no separator.
		assertEquals(activity.getPackageName() + "mg_is_caller", last.getAction());
		// The server must now hold exactly the pin that was typed twice.
		assertEquals(pin, server.state.get("qcoin.mobilePwd"));
		// The preference is written asynchronously, so the test waits for it instead of reading it
		// once.
		waitFor(() -> SpUtils.getInt(activity, "pay_pwd_switch") == 1);
		return last;
	}

	/** The SMS page: ask for a code (the resend countdown runs), type it, go on. */
	private void passSmsPage(QcoinActivity activity, String phone) {
		BindMobileSmsPage sms = waitForPage(activity, BindMobileSmsPage.class);
		sms.getCodeButton.performClick();
		// Once a code is requested, the button is disabled and shows the countdown text for 60
		// seconds.
		assertFalse(sms.getCodeButton.isEnabled());
		assertEquals("60秒后重发", sms.getCodeButton.getText().toString());
		waitFor(() -> server.state.containsKey("qcoin.sms." + phone));
		// A five-digit wrong code keeps Next disabled; only the code the server stored for this
		// phone enables it.
		sms.codeInput.setText("12345");
		assertFalse(sms.nextButton.isEnabled());
		sms.codeInput.setText((String) server.state.get("qcoin.sms." + phone));
		assertTrue(sms.nextButton.isEnabled());
		// Advancing the main looper by 61 seconds runs past the 60-second countdown, so the button
		// is enabled again with its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(sms.getCodeButton.isEnabled());
		assertEquals(getString(StringKey.get_identify), sms.getCodeButton.getText().toString());
		sms.nextButton.performClick();
	}

	@Test
	public void firstMobilePasswordIsSetAfterBindingAPhone() throws Exception {
		QcoinActivity activity = openMenu(false);
		waitForPage(activity, MobilePwdPage.class).pwdRow.performClick();
		BindMobilePage bind = waitForPage(activity, BindMobilePage.class);
		// Ten digits keep Next disabled; the eleven-digit number enables it.
		bind.mobileInput.setText("1381234567");
		assertFalse(bind.nextButton.isEnabled());
		bind.mobileInput.setText("13812345678");
		assertTrue(bind.nextButton.isEnabled());
		bind.nextButton.performClick();
		passSmsPage(activity, "13812345678");
		waitForPage(activity, SetMobilePwdPage.class).mobilePwdView.performClick();
		// The bound phone is on the server by the time the set page is shown.
		assertEquals("13812345678", server.state.get("qcoin.phone"));
		// This pin is refused with the illegal-input toast, which leaves the flow on the set page
		// where setNewPassword starts again.
		typeOnKeyboard(activity, "123456");
		assertEquals(getString(StringKey.illegal_input_loopup), ShadowToast.getTextOfLatestToast());
		Intent done = setNewPassword(activity, "258036");
		// -1 is the default for a missing extra, so a broadcast without these keys fails here. A
		// first-time set reports SET_DONE and MAN_SET.
		assertEquals(QcoinActivity.SET_DONE, done.getIntExtra("set_state", -1));
		assertEquals(QcoinActivity.MAN_SET, done.getIntExtra("man_state", -1));
	}

	@Test
	public void mobilePasswordIsModifiedAfterTheOldOneIsVerified() throws Exception {
		server.state.put("qcoin.mobilePwd", "258036");
		QcoinActivity activity = openMenu(true);
		waitForPage(activity, MobilePwdPage.class).pwdRow.performClick();
		MimaConfirmPage verify = waitForPage(activity, MimaConfirmPage.class);
		verify.mobilePwdView.performClick();
		typeOnKeyboard(activity, "147036");
		// A wrong old password shows the error toast; typing the stored one then moves on to the
		// set page.
		waitFor(() -> "手机支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		typeOnKeyboard(activity, "258036");

		SetMobilePwdPage first = waitForPage(activity, SetMobilePwdPage.class);
		first.mobilePwdView.performClick();
		// turned with the keyboard up: the field is lifted above the landscape keyboard
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		// In landscape, the field gets bottom padding while the keyboard is up.
		assertTrue(first.mobilePwdLayout.getPaddingBottom() > 0);
		// The test returns to portrait before typing, so the remaining steps run in the default
		// orientation.
		RuntimeEnvironment.setQualifiers("+port");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		typeOnKeyboard(activity, "369147");
		waitForPage(activity, SetMobilePwdConfirmPage.class).passwordInput.performClick();
		// This differs from the first pin by its last digit. The mismatch toast follows, and the
		// flow goes back to the same first set page instance.
		typeOnKeyboard(activity, "369148");
		((SetMobilePwdConfirmPage) activity.topPage()).confirmButton.performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.topPage() == first);

		// setNewPassword starts again from that earlier set page, which is why its first click
		// goes through clickAgain.
		Intent done = setNewPassword(activity, "369147");
		assertEquals(QcoinActivity.MAN_MODIFY, done.getIntExtra("man_state", -1));
	}

	@Test
	public void forgottenMobilePasswordIsRecoveredBySmsToTheBoundPhone() throws Exception {
		server.state.put("qcoin.mobilePwd", "258036");
		server.state.put("qcoin.phone", "13900001111");
		QcoinActivity activity = openMenu(true);
		waitForPage(activity, MobilePwdPage.class).forgetRow.performClick();
		// The forget row skips the bind page and opens the SMS page in reset mode, for the phone
		// already on the server.
		assertTrue(waitForPage(activity, BindMobileSmsPage.class).bindAct.isReset);
		passSmsPage(activity, "13900001111");
		Intent done = setNewPassword(activity, "470258");
		assertEquals(QcoinActivity.MAN_RECOVER, done.getIntExtra("man_state", -1));
	}
}
