/*
 * Drives the password keyboard under Robolectric by clicking its buttons by label and recording
 * each listener callback as a string, then compares the whole event list. One test confirms six
 * digits after a delete, one closes with the back key, and one calls the real library extraction
 * to check that it fails cleanly when the asset is absent.
 */
package cn.pp.pwdkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {
	private final List<String> events = new ArrayList<>();
	/**
	 * Each test instance gets its own fully set-up activity, so the keyboard dialog has a window
	 * to attach to.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private PPKeyboard showKeyboard() throws Exception {
		PPKeyboard keyboard = new PPKeyboard(activity);
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			public void onShow() {
				events.add("show");
			}

			public void onPwdChange(int index, int count) {
				events.add("change " + index + " " + count);
			}

			public void onDismiss(String cipher, int count, int closeType) {
				events.add("dismiss " + cipher + " " + count + " " + closeType);
			}
		});
		keyboard.pwdKeyboardShow();
		// Runs the work posted to the main looper, so the dialog is actually showing before the
		// assertion.
		ShadowLooper.idleMainLooper();
		assertTrue(keyboard.isPwdKeyboardShowing());
		return keyboard;
	}

	private static Button key(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// Searches the child views depth first and returns the first Button whose text equals the
		// label, or null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = key(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void press(PPKeyboard keyboard, String keys) {
		for (String text : keys.split(" ")) {
			// The search starts at the dialog's decor view, because the keys live in the dialog's
			// window, not the activity's.
			key(keyboard.dialog.getWindow().getDecorView(), text).performClick();
		}
	}

	@Test
	public void takesSixDigitsAndConfirms() throws Exception {
		PPKeyboard keyboard = showKeyboard();
		// 删除 is the delete key: the test types six digits, deletes the sixth and types 7, leaving
		// six digits again.
		press(keyboard, "1 2 3 4 5 6 删除 7");
		assertTrue(keyboard.pwd.confirmButton.isEnabled());
		// 确定 is the confirm key. It is enabled here with six digits in, and disabled with two, as
		// the back-key test checks.
		press(keyboard, "确定");

		assertFalse(keyboard.isPwdKeyboardShowing());
		// the stand-in cipher's blocks of 1 2 3 4 5 7, joined in order
		assertEquals(Arrays.asList("show", "change 0 1", "change 1 2", "change 2 3", "change 3 4",
				"change 4 5", "change 5 6", "change 6 5", "change 5 6", "dismiss 949796919092 6 1"), events);
	}

	@Test
	public void backKeyClosesWithoutCipher() throws Exception {
		PPKeyboard keyboard = showKeyboard();
		press(keyboard, "1 2");
		assertFalse(keyboard.pwd.confirmButton.isEnabled());
		keyboard.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertFalse(keyboard.isPwdKeyboardShowing());
		// The double space is an empty cipher. Closing with back reports the two digits typed and
		// close type 3, against 1 for confirm.
		assertEquals(Arrays.asList("show", "change 0 1", "change 1 2", "dismiss  2 3"), events);
	}

	/** InitKeyboard's own extraction, past the stand-in that every run binds. */
	@ForType(InitKeyboard.class)
	interface RealExtraction {
		@Direct
		int extractLibrary(String path, Context context);
	}

	@Test
	public void withoutTheLibraryAssetExtractionFails() {
		File library = new File(activity.getFilesDir(), "libpp_encrypt.so");
		// twice: a failed extraction leaves nothing that passes for the library
		for (int i = 0; i < 2; i++) {
			// reflector calls the real extractLibrary on a fresh InitKeyboard; -1 is the expected
			// failure code, where the shadow would return 0.
			assertEquals(-1, reflector(RealExtraction.class, new InitKeyboard()).extractLibrary(library.getPath(), activity));
			assertFalse(library.exists());
		}
	}
}
