package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input that counts down the characters still missing: once the field is full (the count given to
 * startCountdown, else the maximum length) the listener hears onCountdownFinish, and when it is no
 * longer full onCountdownStart. It starts not full and speaks only on a change.
 */
public class CountdownEditText extends EditText {
	public interface CountdownListener {
		void onCountdownStart();

		void onCountdownFinish();
	}

	private CountdownListener listener;
	private int required;
	private int maxLength;
	private boolean full;

	public CountdownEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update();
			}
		});
	}

	public void setCountdownListener(CountdownListener listener) {
		this.listener = listener;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// Replaces any other input filters on the field.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		update();
	}

	public void startCountdown(int count) {
		required = count;
		update();
	}

	public void cancelCountdown() {
		required = 0;
		update();
	}

	private void update() {
		// A positive startCountdown count wins over maxLength. With maxLength 18 and count 6, the
		// field is full at 6 characters.
		int need = required > 0 ? required : maxLength;
		// With no listener or no limit, nothing is tracked.
		if (listener == null || need <= 0) {
			return;
		}
		// Only a change between full and not full fires. A seventh character past six stays
		// silent.
		if (full != getText().length() >= need) {
			full = !full;
			if (full) {
				listener.onCountdownFinish();
			} else {
				listener.onCountdownStart();
			}
		}
	}
}
