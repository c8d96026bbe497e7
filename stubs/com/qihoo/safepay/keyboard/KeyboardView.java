/*
 * Stand-in for the vendor's secure PIN keyboard (outside code that can't be had): a grid of digit
 * keys and a delete key. Keys in, text out: after six digits it refuses a repeated (200),
 * ascending (300) or descending (400) PIN, else reports completion; getSec gives the digits and
 * getSecMd5 their MD5 in hex.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.security.MessageDigest;

public class KeyboardView extends LinearLayout {
	public interface OnKeyboardLegalActionListener {
		void onCompleted();

		void onError(int errorCode);

		void onChanged(int length);
	}

	public static final int LENGTH = 6;
	private final StringBuilder digits = new StringBuilder();
	private String sec = "";
	private Keyboard keyboard;
	private OnKeyboardLegalActionListener listener;

	public KeyboardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFE0E0E0);
		String keys = "123456789 0<";
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				final char key = keys.charAt(row * 3 + col);
				Button button = new Button(context);
				button.setText(String.valueOf(key == '<' ? "删除" : key));
				button.setGravity(Gravity.CENTER);
				button.setEnabled(key != ' ');
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						press(key);
					}
				});
				line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** One key: a digit, or '<' to delete the last one. */
	public void press(char key) {
		if (key == '<') {
			if (digits.length() > 0) {
				digits.setLength(digits.length() - 1);
			}
		} else if (Character.isDigit(key) && digits.length() < LENGTH) {
			digits.append(key);
		} else {
			return;
		}
		if (listener != null) {
			listener.onChanged(digits.length());
		}
		if (digits.length() == LENGTH) {
			int error = weakness(digits.toString());
			if (error != 0) {
				reset();
				if (listener != null) {
					listener.onError(error);
					listener.onChanged(0);
				}
			} else {
				sec = digits.toString();
				if (listener != null) {
					listener.onCompleted();
				}
			}
		}
	}

	static int weakness(String pin) {
		boolean same = true, up = true, down = true;
		for (int i = 1; i < pin.length(); i++) {
			int step = pin.charAt(i) - pin.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		return same ? 200 : up ? 300 : down ? 400 : 0;
	}

	public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
		this.listener = listener;
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		setMinimumHeight(keyboard.getHeight());
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	public String getSec() {
		return sec;
	}

	public String getSecMd5() {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(sec.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return "";
		}
	}

	public void reset() {
		digits.setLength(0);
		sec = "";
	}
}
