/*
 * Wraps a code field and a send button. A request starts a once-per-second countdown on the main
 * looper that shows the remaining seconds on the disabled button and re-enables it with the
 * default label at zero. reset also empties the field, and onDestroy drops any pending tick.
 */
package com.zentero.qcoinpay.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;

/**
 * Drives an SMS code field and its "get code" button: after a code is requested the button is
 * disabled and counts the seconds down until a new code may be asked for.
 */
public class SmsCodeSender {
	public final EditText codeEdit;
	public final TextView sendButton;
	public int countdownSeconds = 60;
	public int remaining;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The tick decrements before it shows the value. startCountdown adds one, so a count
			// of 60 shows 60 first, and the button re-enables one second after 1 is shown.
			remaining--;
			if (remaining <= 0) {
				cancelCountdown();
			} else {
				sendButton.setText(remaining + "秒后重发");
				handler.postDelayed(this, 1000);
			}
		}
	};

	public SmsCodeSender(EditText codeEdit, TextView sendButton) {
		this.codeEdit = codeEdit;
		this.sendButton = sendButton;
	}

	public void setOnSendClickListener(View.OnClickListener listener) {
		sendButton.setOnClickListener(listener);
	}

	public void setCountdownSeconds(int seconds) {
		countdownSeconds = seconds;
	}

	public void onSmsCodeRequested() {
		startCountdown(countdownSeconds);
	}

	public void startCountdown(int seconds) {
		// A pending tick is dropped first, so a repeated request restarts the count instead of
		// running two chains at double speed.
		handler.removeCallbacks(tick);
		remaining = seconds + 1;
		sendButton.setEnabled(false);
		// The first tick runs at once, so the label changes without waiting a second; a count of 0
		// or less re-enables the button straight away.
		tick.run();
	}

	public void cancelCountdown() {
		handler.removeCallbacks(tick);
		remaining = 0;
		sendButton.setEnabled(true);
		sendButton.setText(StringRes.getString(StringKey.get_identify));
	}

	public String getSmsCode() {
		return codeEdit.getText().toString().trim();
	}

	public boolean isSmsCodeValid() {
		// The code must be exactly six digits after trimming: " 123456 " passes and "12345a"
		// fails.
		return getSmsCode().matches("\\d{6}");
	}

	public void setSmsCode(String code) {
		codeEdit.setText(code);
	}

	public void reset() {
		cancelCountdown();
		codeEdit.setText("");
	}

	public void showMessage(String msg) {
		ToastUtils2.show(codeEdit.getContext(), msg);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		handler.removeCallbacks(tick);
	}
}
