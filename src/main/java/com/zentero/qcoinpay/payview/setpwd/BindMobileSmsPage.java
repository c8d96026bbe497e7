/*
 * Builds an SMS verification screen for binding a mobile number: a hint naming the number, a code
 * input beside a get-code button, and a next-step button. Each view is created once and then laid
 * out again for portrait or landscape, but only when the orientation actually changes. A countdown
 * on the code input keeps the next-step button disabled while it runs. Clicks and back navigation
 * go to the owning BindMobileSmsAct. Countdown, lifecycle and message calls go to an
 * SmsCodeSender, which is created only when a request parameter was given.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.sms.SmsPage;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.payview.customview.CountdownEditText;
import com.zentero.qcoinpay.payview.customview.CountdownEditText.CountdownListener;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.SmsCodeSender;
import com.zentero.qcoinpay.utils.ViewUtils;

public class BindMobileSmsPage extends BasePage implements SmsPage.SmsPageCallback {
	public ScrollView scrollView;
	public RelativeLayout contentLayout;
	/**
	 * These views are reused across orientation rebuilds: wrapperLayout holds hintText, formLayout
	 * and nextButton, and formLayout holds validateCodeLabel, codeInput and getCodeButton.
	 */
	public RelativeLayout wrapperLayout, formLayout;
	public TextView hintText, validateCodeLabel, getCodeButton, nextButton;
	public BindMobileSmsAct bindAct;
	/**
	 * requestParam is passed back unchanged on each code request, and when it is null no
	 * SmsCodeSender is created; phoneNumber is appended to the hint text.
	 */
	public String requestParam, phoneNumber;
	public CountdownEditText codeInput;

	public static final String TAG = "BindMobileSmsActPage";

	/**
	 * Null when requestParam was null or when the SmsCodeSender constructor threw; every
	 * forwarding method below checks for that.
	 */
	public SmsCodeSender smsCodeSender;

	/**
	 * Fields are set before initPage so that anything it calls back into here can read bindAct and
	 * phoneNumber. initSmsCodeSender comes after it because it hands over codeInput and
	 * getCodeButton, which are assigned only by the layout builders.
	 */
	public BindMobileSmsPage(Activity activity, BindMobileSmsAct bindAct, String requestParam, String phoneNumber) {
		super(activity);
		this.bindAct = bindAct;
		this.requestParam = requestParam;
		this.phoneNumber = phoneNumber;
		initPage();
		if (this.requestParam != null) {
			initSmsCodeSender();
		}
	}

	@Override
	public TitleBar createTitleBar() {
		TraceLog.debug(TAG, "enter initTileBar.");
		TitleBar tltieBar = new TitleBar(activity, null);

		tltieBar.setTitle(StringRes.getString(StringKey.validate_phone_number));
		tltieBar.setId(ViewUtils.generateViewId());

		// Hides the soft keyboard, then asks the activity to go back; the hardware back key goes
		// through onBackPressed and handleExit instead.
		tltieBar.setOnBackListener(new DebouncedClickListener() {

			@Override
			public void onSingleClick(View v) {
				ViewUtils.hideKeyboard(activity);
				bindAct.goBack();
			}
		});
		return tltieBar;
	}

	/**
	 * Accepts only "IS_PORT" or "IS_LAND" and rebuilds only when the value differs from the
	 * inherited currentDirection. For example, a change from portrait to landscape clears
	 * contentLayout and runs buildLandscapeLayout, while a repeated portrait call returns without
	 * touching the views.
	 */
	private void updateLayoutForDirection(String direction) {
		if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
			TraceLog.debug(TAG, "illegal param for updateViewByDirection!");
			return;
		}
		if (!direction.equals(currentDirection)) {
			currentDirection = direction;
			// Detaching wrapperLayout matters because the builders add the same view objects
			// again, and a view that still has a parent cannot be added to another.
			contentLayout.removeAllViews();
		} else {
			return;
		}
		if ("IS_PORT".equals(currentDirection)) {
			buildPortraitLayout();
		} else {
			buildLandscapeLayout();
		}
	}

	/**
	 * Each block creates its view on first use only, then updates its layout params and adds it
	 * again. The addRule calls pass LayoutParams.MATCH_PARENT, which is -1, the same value as
	 * RelativeLayout.TRUE, so those verb rules are switched on.
	 */
	private void buildPortraitLayout() {

		// wrapper layout
		if (wrapperLayout == null) {
			wrapperLayout = new RelativeLayout(activity);
			LayoutParams wrapperParams = new LayoutParams(0, 0);
			wrapperLayout.setLayoutParams(wrapperParams);
		}
		// Clearing the wrapper detaches hintText, formLayout and nextButton left over from an
		// earlier build so they can be re-added below.
		wrapperLayout.removeAllViews();
		wrapperLayout.setPadding(0, 0, 0, 0);
		LayoutParams wrapperParams = (LayoutParams) wrapperLayout.getLayoutParams();
		wrapperParams.width = LayoutParams.MATCH_PARENT;
		wrapperParams.height = LayoutParams.MATCH_PARENT;
		wrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		contentLayout.addView(wrapperLayout, wrapperParams);

		if (hintText == null) {
			hintText = new TextView(activity);
			hintText.setId(ViewUtils.generateViewId());
			hintText.setTextColor(-6710887);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			// The prefix is bindSmsLabel when it is set; otherwise isReset picks between the reset
			// message and the plain sent message, and the phone number is always appended. For
			// example, an empty label with isReset false gives the identify_sended string followed
			// by phoneNumber. The text is set only when the view is first created.
			StringBuilder hintSb = new StringBuilder();
			if (TextUtils.isEmpty(bindAct.bindSmsLabel)) {
				if (bindAct.isReset) {
					hintSb.append(StringRes.getString(StringKey.identify_sended_reset));
				} else {
					hintSb.append(StringRes.getString(StringKey.identify_sended));
				}
			} else {
				hintSb.append(bindAct.bindSmsLabel);
			}
			hintSb.append(phoneNumber);
			hintText.setText(hintSb);
			LayoutParams hintParams = new LayoutParams(0, 0);
			hintText.setLayoutParams(hintParams);
		}
		LayoutParams hintParams = (LayoutParams) hintText.getLayoutParams();
		hintParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		hintParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
		hintParams.topMargin = ViewUtils.dp(activity, 18.0F);
		hintText.setPadding(ViewUtils.dp(activity, 15.0F), 0,
				ViewUtils.dp(activity, 15.0F), 0);
		wrapperLayout.addView(hintText, hintParams);

		// form layout
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			formLayout.setId(ViewUtils.generateViewId());
			formLayout.setBackgroundDrawable(DrawableFactory.createBorderedDrawable(-1,
					0, -2236963, 1));
			LayoutParams formParams = new LayoutParams(0, 0);
			formLayout.setLayoutParams(formParams);
		}
		// Detaches the label, input and button from the previous build before they are added
		// again.
		formLayout.removeAllViews();
		LayoutParams formParams = (LayoutParams) formLayout.getLayoutParams();
		formParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		formParams.height = ViewUtils.dp(activity, 51.0F);
		formParams.addRule(RelativeLayout.BELOW, hintText.getId());
		formParams.topMargin = ViewUtils.dp(activity, 10.0F);
		formLayout.setPadding(ViewUtils.dp(activity, 15.0F), 0,
				ViewUtils.dp(activity, 15.0F), 0);
		wrapperLayout.addView(formLayout, formParams);

		// validate code label
		if (validateCodeLabel == null) {
			validateCodeLabel = new TextView(activity);
			validateCodeLabel.setId(ViewUtils.generateViewId());
			validateCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			validateCodeLabel.setText(StringRes.getString(StringKey.validate_code));
			validateCodeLabel.setTextColor(-16777216);
			LayoutParams labelParams = new LayoutParams(0, 0);
			validateCodeLabel.setLayoutParams(labelParams);
		}
		LayoutParams labelParams = (LayoutParams) validateCodeLabel.getLayoutParams();
		labelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		labelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		formLayout.addView(validateCodeLabel, labelParams);

		// get code button
		if (getCodeButton == null) {
			getCodeButton = new TextView(activity);
			getCodeButton.setBackgroundDrawable(DrawableFactory.createRoundedDrawable(-300544,
					-3355444, -2007296, ViewUtils.dp(activity, 3.0F)));
			getCodeButton.setGravity(Gravity.CENTER);
			getCodeButton.setTextColor(-1);
			getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			getCodeButton.setText(StringRes.getString(StringKey.get_identify));
			LayoutParams buttonParams = new LayoutParams(0, 0);
			getCodeButton.setLayoutParams(buttonParams);
		}
		LayoutParams buttonParams = (LayoutParams) getCodeButton.getLayoutParams();
		buttonParams.width = ViewUtils.dp(activity, 110.0F);
		buttonParams.height = ViewUtils.dp(activity, 45.0F);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		buttonParams.leftMargin = ViewUtils.dp(activity, 5.0F);
		formLayout.addView(getCodeButton, buttonParams);

		// code input
		if (codeInput == null) {
			codeInput = new CountdownEditText(activity);
			// A 6-second countdown starts as soon as the input is created. The listener keeps
			// nextButton disabled while a countdown runs and enables it when one ends. It reads
			// the nextButton field when it fires, and that field is assigned further down this
			// method.
			codeInput.startCountdown(6);
			codeInput.setCountdownListener(new CountdownListener() {

				@Override
				public void onCountdownStart() {
					nextButton.setEnabled(false);
				}

				@Override
				public void onCountdownFinish() {
					nextButton.setEnabled(true);
				}
			});
			codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInput.setId(ViewUtils.generateViewId());
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			codeInput.setTextColor(-13421773);
			codeInput.setHintTextColor(-6710887);
			codeInput.setHint(StringRes.getString(StringKey.enter_identify));
			LayoutParams inputParams = new LayoutParams(0, 0);
			codeInput.setLayoutParams(inputParams);
		}
		LayoutParams inputParams = (LayoutParams) codeInput.getLayoutParams();
		inputParams.width = LayoutParams.MATCH_PARENT;
		inputParams.height = LayoutParams.WRAP_CONTENT;
		inputParams.leftMargin = ViewUtils.dp(activity, 15.0F);
		// The 120 dp right margin leaves room for getCodeButton, which is 110 dp wide with a 5 dp
		// left margin. It is applied on top of the LEFT_OF rule.
		inputParams.rightMargin = ViewUtils.dp(activity, 120.0F);
		inputParams.addRule(RelativeLayout.RIGHT_OF, validateCodeLabel.getId());
		inputParams.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		inputParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		formLayout.addView(codeInput, inputParams);

		// next button
		if (nextButton == null) {
			nextButton = new TextView(activity);
			nextButton.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onSingleClick(View v) {
					// Sends the trimmed input to the activity, so a code typed with surrounding
					// spaces is checked without them.
					bindAct.clickVerifySMSCode(codeInput.getText().toString().trim());
				}
			});
			nextButton.setBackgroundDrawable(DrawableFactory.createRoundedDrawable(-300544, -3355444,
					-2007296, ViewUtils.dp(activity, 3.0F)));
			// Starts disabled; within this class only the countdown listener on codeInput enables
			// it.
			nextButton.setEnabled(false);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			nextButton.setTextColor(-1);
			nextButton.setText(StringRes.getString(StringKey.next_step));
			LayoutParams nextParams = new LayoutParams(0, 0);
			nextButton.setLayoutParams(nextParams);
		}
		LayoutParams nextParams = (LayoutParams) nextButton.getLayoutParams();
		// Portrait uses a fixed 330 dp width, centred; landscape stretches the button to the
		// wrapper width instead.
		nextParams.width = ViewUtils.dp(activity, 330.0F);
		nextParams.height = ViewUtils.dp(activity, 45.0F);
		nextParams.addRule(RelativeLayout.BELOW, formLayout.getId());
		nextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		nextParams.topMargin = ViewUtils.dp(activity, 25.0F);
		wrapperLayout.addView(nextButton, nextParams);
	}

	/**
	 * Lays out the same view objects as buildPortraitLayout but with different spacing. The 15 dp
	 * side padding moves from the hint and form onto the wrapper, the form keeps only its left
	 * padding, and the next button fills the width.
	 */
	private void buildLandscapeLayout() {

		// wrapper layout
		if (wrapperLayout == null) {
			wrapperLayout = new RelativeLayout(activity);
			LayoutParams wrapperParams = new LayoutParams(0, 0);
			wrapperLayout.setLayoutParams(wrapperParams);
		}
		wrapperLayout.removeAllViews();
		int padding = ViewUtils.dp(activity, 15.0F);
		wrapperLayout.setPadding(padding, 0, padding, 0);
		LayoutParams wrapperParams = (LayoutParams) wrapperLayout.getLayoutParams();
		wrapperParams.width = LayoutParams.MATCH_PARENT;
		wrapperParams.height = LayoutParams.MATCH_PARENT;
		wrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		contentLayout.addView(wrapperLayout, wrapperParams);

		if (hintText == null) {
			hintText = new TextView(activity);
			hintText.setId(ViewUtils.generateViewId());
			hintText.setTextColor(-6710887);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			StringBuilder hintSb = new StringBuilder();
			if (TextUtils.isEmpty(bindAct.bindSmsLabel)) {
				if (bindAct.isReset) {
					hintSb.append(StringRes.getString(StringKey.identify_sended_reset));
				} else {
					hintSb.append(StringRes.getString(StringKey.identify_sended));
				}
			} else {
				hintSb.append(bindAct.bindSmsLabel);
			}
			hintSb.append(phoneNumber);
			hintText.setText(hintSb);
			LayoutParams hintParams = new LayoutParams(0, 0);
			hintText.setLayoutParams(hintParams);
		}
		// The padding is reset because a portrait build may already have given this same view 15
		// dp sides.
		hintText.setPadding(0, 0, 0, 0);
		LayoutParams hintParams = (LayoutParams) hintText.getLayoutParams();
		hintParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		hintParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
		hintParams.topMargin = ViewUtils.dp(activity, 18.0F);
		wrapperLayout.addView(hintText, hintParams);

		// form layout
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			formLayout.setId(ViewUtils.generateViewId());
			LayoutParams formParams = new LayoutParams(0, 0);
			formLayout.setLayoutParams(formParams);
			formLayout.setBackgroundDrawable(DrawableFactory.createBorderedDrawable(-1,
					0, -2236963, 1));
		}
		formLayout.removeAllViews();
		LayoutParams formParams = (LayoutParams) formLayout.getLayoutParams();
		formParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		formParams.height = ViewUtils.dp(activity, 51.0F);
		formParams.addRule(RelativeLayout.BELOW, hintText.getId());
		formParams.topMargin = ViewUtils.dp(activity, 10.0F);
		formLayout.setPadding(ViewUtils.dp(activity, 15.0F), 0, 0, 0);
		wrapperLayout.addView(formLayout, formParams);

		// validate code label
		if (validateCodeLabel == null) {
			validateCodeLabel = new TextView(activity);
			validateCodeLabel.setId(ViewUtils.generateViewId());
			validateCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			validateCodeLabel.setText(StringRes.getString(StringKey.validate_code));
			validateCodeLabel.setTextColor(-16777216);
			LayoutParams labelParams = new LayoutParams(0, 0);
			validateCodeLabel.setLayoutParams(labelParams);
		}
		LayoutParams labelParams = (LayoutParams) validateCodeLabel.getLayoutParams();
		labelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		labelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		formLayout.addView(validateCodeLabel, labelParams);

		// get code button
		if (getCodeButton == null) {
			getCodeButton = new TextView(activity);
			getCodeButton.setBackgroundDrawable(DrawableFactory.createRoundedDrawable(-300544,
					-3355444, -2007296, ViewUtils.dp(activity, 3.0F)));
			getCodeButton.setGravity(Gravity.CENTER);
			getCodeButton.setTextColor(-1);
			getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			getCodeButton.setText(StringRes.getString(StringKey.get_identify));
			LayoutParams buttonParams = new LayoutParams(0, 0);
			getCodeButton.setLayoutParams(buttonParams);
		}
		LayoutParams buttonParams = (LayoutParams) getCodeButton.getLayoutParams();
		buttonParams.width = ViewUtils.dp(activity, 110.0F);
		buttonParams.height = ViewUtils.dp(activity, 45.0F);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		buttonParams.leftMargin = ViewUtils.dp(activity, 5.0F);
		formLayout.addView(getCodeButton, buttonParams);

		// code input
		if (codeInput == null) {
			codeInput = new CountdownEditText(activity);
			codeInput.startCountdown(6);
			codeInput.setCountdownListener(new CountdownListener() {

				@Override
				public void onCountdownStart() {
					nextButton.setEnabled(false);
				}

				@Override
				public void onCountdownFinish() {
					nextButton.setEnabled(true);
				}
			});
			codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInput.setId(ViewUtils.generateViewId());
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			codeInput.setTextColor(-13421773);
			codeInput.setHintTextColor(-6710887);
			codeInput.setHint(StringRes.getString(StringKey.enter_identify));
			LayoutParams inputParams = new LayoutParams(0, 0);
			codeInput.setLayoutParams(inputParams);
		}
		LayoutParams inputParams = (LayoutParams) codeInput.getLayoutParams();
		inputParams.width = LayoutParams.MATCH_PARENT;
		inputParams.height = LayoutParams.WRAP_CONTENT;
		inputParams.rightMargin = ViewUtils.dp(activity, 120.0F);
		inputParams.leftMargin = ViewUtils.dp(activity, 15.0F);
		inputParams.addRule(RelativeLayout.RIGHT_OF, validateCodeLabel.getId());
		inputParams.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		inputParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
		formLayout.addView(codeInput, inputParams);

		// next button
		if (nextButton == null) {
			nextButton = new TextView(activity);
			nextButton.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onSingleClick(View v) {
					bindAct.clickVerifySMSCode(codeInput.getText().toString().trim());
				}
			});
			nextButton.setBackgroundDrawable(DrawableFactory.createRoundedDrawable(-300544, -3355444,
					-2007296, ViewUtils.dp(activity, 3.0F)));
			nextButton.setEnabled(false);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
			nextButton.setTextColor(-1);
			nextButton.setText(StringRes.getString(StringKey.next_step));
			LayoutParams nextParams = new LayoutParams(0, 0);
			nextButton.setLayoutParams(nextParams);
		}
		LayoutParams nextParams = (LayoutParams) nextButton.getLayoutParams();
		nextParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		nextParams.height = ViewUtils.dp(activity, 45.0F);
		nextParams.addRule(RelativeLayout.BELOW, formLayout.getId());
		nextParams.topMargin = ViewUtils.dp(activity, 25.0F);
		wrapperLayout.addView(nextButton, nextParams);
	}

	/**
	 * The null check means the sender is created at most once per page. Its send click asks the
	 * activity to request a code with requestParam, then tells the sender the request was made. If
	 * the constructor throws, the exception is printed and smsCodeSender stays null, so the
	 * forwarding methods do nothing.
	 */
	private void initSmsCodeSender() {
		if (smsCodeSender == null) {
			TraceLog.debug(TAG, "init SendSMSCodeUtil.");
			try {
				smsCodeSender = new SmsCodeSender(codeInput, getCodeButton);
				smsCodeSender.setOnSendClickListener(new DebouncedClickListener() {

					@Override
					public void onSingleClick(View v) {
						bindAct.clickRequestSMSCode(requestParam);
						smsCodeSender.onSmsCodeRequested();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A positive value starts a countdown on codeInput; for example, 60 starts a 60-second run.
	 * Zero or a negative value cancels any running countdown instead. An exception while starting
	 * is printed, not thrown.
	 */
	public void startCountdown(int seconds) {
		if (seconds > 0) {
			try {
				codeInput.startCountdown(seconds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			codeInput.cancelCountdown();
		}
	}

	@Override
	public void createContentView(RelativeLayout contentView, Configuration newOrientation) {
		scrollView = new ScrollView(activity);
		contentView.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		contentLayout = new RelativeLayout(activity);
		scrollView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		onOrientationChanged(newOrientation);
	}

	@Override
	public void onOrientationChanged(Configuration newOrientation) {
		if (newOrientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateLayoutForDirection("IS_PORT");
		} else if (newOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateLayoutForDirection("IS_LAND");
		} else {
			// Any other orientation value, such as undefined, falls back to the portrait layout.
			updateLayoutForDirection("IS_PORT");
		}
	}

	/**
	 * This and the methods below forward to smsCodeSender and do nothing when it was never
	 * created.
	 */
	public void setCountdownSeconds(int seconds) {
		if (smsCodeSender != null) {
			smsCodeSender.setCountdownSeconds(seconds);
		}
	}

	public void cancelCountdown() {
		if (smsCodeSender != null) {
			smsCodeSender.cancelCountdown();
		}
	}

	@Override
	public void onResume() {
		if (smsCodeSender != null) {
			smsCodeSender.onResume();
		}
	}

	@Override
	public void onStop() {
		if (smsCodeSender != null) {
			smsCodeSender.onStop();
		}
	}

	@Override
	public void showMessage(String msg) {
		// Messages are shown through the sender, so on a page built without requestParam nothing
		// is shown.
		if (smsCodeSender != null) {
			smsCodeSender.showMessage(msg);
		}
	}

	@Override
	public void onPause() {
		if (smsCodeSender != null) {
			smsCodeSender.onPause();
		}
	}

	/**
	 * The hardware back key exits through handleExit, while the title bar's back action calls
	 * goBack.
	 */
	@Override
	public void onBackPressed() {
		bindAct.handleExit();
	}
}
