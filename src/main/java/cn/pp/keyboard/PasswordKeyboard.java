/*
 * Builds the PIN pad view that a caller places in its dialog, and turns taps into calls on the
 * stored KeyboardListener. One shared instance comes from getInstance. Each buildKeyboard call
 * replaces passwordDots and confirmButton, so these fields always point at the newest layout.
 * setListener must be called before any key is tapped, because each click handler reads the
 * listener field at the moment of the click.
 */
package cn.pp.keyboard;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pp.pwdkeyboard.KeyboardListener;

/**
 * The PIN pad that PPKeyboard shows in its dialog: six dot boxes over the keys 1-9, delete, 0 and
 * confirm. Digits and delete go to the listener; confirm closes with type 1.
 */
public class PasswordKeyboard {
	/**
	 * Keys are laid out by index row * 3 + col. Index 9 is the delete label, 10 is "0" and 11 is
	 * the confirm label.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确定"};
	private static PasswordKeyboard instance = null;
	public ImageView[] passwordDots = null;
	public Button confirmButton = null;
	private KeyboardListener listener = null;

	public static synchronized PasswordKeyboard getInstance() {
		if (instance == null) {
			instance = new PasswordKeyboard();
		}
		return instance;
	}

	public void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds a new layout each time, with empty dots; in landscape the dots sit beside the keys.
	 */
	public LinearLayout buildKeyboard(Activity activity, boolean landscape) {
		// Density is rounded to a whole pixel multiplier, so 1.5 becomes 2 and 2.75 becomes 3.
		// Every size below is a multiple of this value.
		int dp = Math.round(activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);

		LinearLayout dots = new LinearLayout(activity);
		// Six boxes, one per PIN digit. A new array is made on every build, so any earlier array
		// no longer matches what is on screen.
		passwordDots = new ImageView[6];
		for (int i = 0; i < passwordDots.length; i++) {
			passwordDots[i] = new ImageView(activity);
			passwordDots[i].setScaleType(ImageView.ScaleType.CENTER);
			GradientDrawable box = new GradientDrawable();
			box.setStroke(dp, Color.GRAY);
			passwordDots[i].setBackground(box);
			dots.addView(passwordDots[i], new LinearLayout.LayoutParams(40 * dp, 40 * dp));
		}
		root.addView(dots);

		LinearLayout keys = new LinearLayout(activity);
		keys.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(activity);
			for (int col = 0; col < 3; col++) {
				final String key = KEYS[row * 3 + col];
				Button button = new Button(activity);
				button.setText(key);
				// The confirm position must be tested before the length test. Its label is also
				// longer than one character and would otherwise be wired to delete.
				if (col == 2 && row == 3) {
					confirmButton = button;
					button.setBackground(confirmBackground());
					// The empty state set matches every state, so it has to come after
					// state_enabled. That gives white text when enabled and dark gray when
					// disabled.
					button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
							new int[]{Color.WHITE, Color.DKGRAY}));
					// Confirm always closes with type 1.
					button.setOnClickListener(v -> listener.onClose(1));
				} else if (key.length() > 1) {
					// Any other key whose label is longer than one character, which here is only
					// index 9, acts as delete.
					button.setOnClickListener(v -> listener.onDelete());
				} else {
					button.setOnClickListener(v -> listener.onDigitInput(key));
				}
				line.addView(button, new LinearLayout.LayoutParams(80 * dp, 48 * dp));
			}
			keys.addView(line);
		}
		root.addView(keys);
		return root;
	}

	/**
	 * The dot shown in the box of each entered digit.
	 */
	public Drawable createDotShape() {
		// Uses the system display density rather than the activity's. For example, at density 3
		// the dot is 36 px across.
		int size = Math.round(12 * Resources.getSystem().getDisplayMetrics().density);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.BLACK);
		dot.setSize(size, size);
		return dot;
	}

	private static Drawable confirmBackground() {
		GradientDrawable enabled = new GradientDrawable();
		enabled.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		GradientDrawable disabled = new GradientDrawable();
		disabled.setColor(Color.LTGRAY);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_enabled}, enabled);
		// An empty state array matches any state, so it is the fallback. The enabled drawable must
		// be added first because StateListDrawable takes the first match.
		states.addState(new int[0], disabled);
		return states;
	}
}
