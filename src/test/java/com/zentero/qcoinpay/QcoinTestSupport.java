package com.zentero.qcoinpay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.safepay.keyboard.KeyboardView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Stand-in server, the pay module's intents and view look-ups for the pay page tests. */
public abstract class QcoinTestSupport {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.state.put("qcoin.loginName", "player1");
		server.state.put("qcoin.loginPwd", "login-pass");
	}

	@After
	public void stopServer() {
		server.stop();
		// AccountInfo is cleared through a static call, so an account a test signed in with would
		// otherwise still be there in the next test.
		AccountInfo.clear();
	}

	/** The intent QcoinSign starts QcoinActivity with, for an order already placed. */
	protected static Intent signIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class);
		intent.putExtra("amount", "100");
		intent.putExtra("basefolder_load", "/data/base772");
		intent.putExtra("token", "order-token");
		intent.putExtra("seckey", "order-seckey");
		return intent;
	}

	protected static QcoinActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// first page is already built on return.
		return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
	}

	/**
	 * Polls for up to 20 s of real time and fails the test after that. Each round first runs the
	 * main looper's queued tasks, so results posted by background threads are delivered before the
	 * check. An interrupt also fails the test.
	 */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Clicks a button clicked shortly before, once the pages' 500 ms click guard has passed. */
	protected static void clickAgain(View button) throws InterruptedException {
		// 510 ms is 10 ms past the 500 ms guard, as a margin.
		Thread.sleep(510);
		button.performClick();
	}

	/** Waits until the top page is of the given type. */
	protected static <T> T waitForPage(QcoinActivity activity, Class<T> type) {
		waitFor(() -> type.isInstance(activity.topPage()));
		return type.cast(activity.topPage());
	}

	/**
	 * Breadth-first list starting with the root. The list grows while it is walked, so an index
	 * loop is used; a for-each loop would throw ConcurrentModificationException. A hidden group is
	 * listed, but its children are not.
	 */
	protected static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup && all.get(i).getVisibility() == View.VISIBLE) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}

	/** The shown view whose text is the given one. */
	protected static TextView text(View root, String text) {
		for (View v : views(root)) {
			// Returns the first match in breadth-first order. isShown() also needs every ancestor
			// to be visible.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no view with text " + text);
	}

	/** The shown input whose hint is the given text. */
	protected static EditText hint(View root, String hint) {
		for (EditText e : edits(root)) {
			if (e.getHint() != null && hint.equals(e.getHint().toString())) {
				return e;
			}
		}
		throw new AssertionError("no input with hint " + hint);
	}

	protected static List<EditText> edits(View root) {
		List<EditText> edits = new ArrayList<>();
		for (View v : views(root)) {
			if (v instanceof EditText && v.isShown()) {
				edits.add((EditText) v);
			}
		}
		return edits;
	}

	/** Types digits on the secure keyboard that the page put in the activity's root. */
	protected static void typeOnKeyboard(QcoinActivity activity, String digits) {
		// The page may add the keyboard only after it is laid out, so the method waits for it.
		// Each character is clicked as the key whose text is that character; a character with no
		// such key fails the test.
		waitFor(() -> keyboard(activity) != null);
		for (char c : digits.toCharArray()) {
			text(keyboard(activity), String.valueOf(c)).performClick();
		}
	}

	/** The secure keyboard shown last (topmost) in the activity's root. */
	protected static KeyboardView keyboard(QcoinActivity activity) {
		// Keeps the last match in views() order, so a later child wins over an earlier one.
		// Returns null when no keyboard is shown.
		KeyboardView shown = null;
		for (View v : views(activity.root)) {
			if (v instanceof KeyboardView && v.isShown()) {
				shown = (KeyboardView) v;
			}
		}
		return shown;
	}
}
