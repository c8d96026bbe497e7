/*
 * Helpers for the login tests. open and container follow the real launch path: an intent goes
 * through Matrix.invokeActivity from a plain activity, and ContainerActivity is built from the
 * intent it started. await polls a condition for up to 20 seconds while draining the main looper.
 * withText searches the visible view tree depth-first, and click and type act on views found by
 * text or tag.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Opens the container the way Matrix does, and waits on the stand-in server's answers. */
public final class LoginTestSupport {
    private LoginTestSupport() {
    }

    /** The container for the function code; its answer lands in {@code answer}. */
    public static ContainerActivity open(int code, AtomicReference<String> answer) {
        // Matrix is initialised before invokeActivity; the cast makes answer::set implement
        // IDispatcherCallback.
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(game, ContainerActivity.class).putExtra("function_code", code);
        Matrix.invokeActivity(game, intent, (IDispatcherCallback) answer::set);
        return container(game);
    }

    /** The container the game's activity started last. */
    public static ContainerActivity container(Activity game) {
        // Idles first, so a start posted to the main looper is queued before
        // getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before any idling, so one that is already true returns at once;
        // the deadline is checked only after a failed test.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown view whose text is {@code text}, or null. */
    public static View withText(View root, String text) {
        // An invisible or gone view prunes its whole subtree, so a hidden view with the same text
        // is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, so a styled text still matches by its
        // characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in order and the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a view with the text shows, and clicks it. */
    public static void click(Activity activity, String text) {
        await(() -> withText(activity, text) != null);
        // Searches again after the wait and clicks the first visible match.
        withText(activity, text).performClick();
    }

    /**
     * Looks the view up by tag under the decor view and sets its text; the cast requires a
     * TextView.
     */
    public static void type(Activity activity, String tag, String text) {
        ((TextView) activity.getWindow().getDecorView().findViewWithTag(tag)).setText(text);
    }
}
