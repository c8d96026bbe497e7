package com.qihoo.gamecenter.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the pay tests: a logged-in account, a pay call through the container, waiting, views. */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /**
     * The qid must equal the "qihoo_user_id" extra that payIntent puts in; the two are set
     * separately, so change them together.
     */
    static void login() {
        AccountInfo.setQid("10001");
        AccountInfo.setQt("Q=u.test; T=s.token");
        AccountInfo.setAccessToken("token-10001");
        AccountInfo.setLoggedIn(true);
    }

    /** The intent the channel's pay call builds (amount in fen). */
    static Intent payIntent(int functionCode, String amount) {
        Intent intent = new Intent();
        intent.putExtra("function_code", functionCode);
        intent.putExtra("amount", amount);
        intent.putExtra("qihoo_user_id", "10001");
        intent.putExtra("product_name", "gems");
        intent.putExtra("product_id", "p1");
        intent.putExtra("app_user_name", "role");
        intent.putExtra("app_user_id", "r1");
        intent.putExtra("app_order_id", "game-1");
        intent.putExtra("notify_uri", "https://game.example/notify");
        return intent;
    }

    /** Runs the call the way the game does: Matrix registers the callback and starts the container. */
    static ContainerActivity launch(Intent intent, List<String> answers) {
        // A throwaway game activity: its shadow records the intent Matrix starts, which is the
        // only way to reach the container.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Matrix.invokeActivity(game, intent, answers::add);
        // The container runs with exactly the intent Matrix built, so it gets the same extras and
        // the callback registered for it.
        return container(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Holds only the last container run, shared across tests; newIntent and leaveAndReturn act on
     * it, so launch or container must come first.
     */
    private static ActivityController<ContainerActivity> controller;

    /** Runs the container the game started. */
    static ContainerActivity container(Intent started) {
        controller = Robolectric.buildActivity(ContainerActivity.class, started).setup();
        return controller.get();
    }

    /** The container is brought back to the front with a new intent (SINGLE_TOP). */
    static void newIntent(Intent intent) {
        controller.newIntent(intent);
    }

    /** The user leaves the pay page (for Alipay, WeChat) and comes back. */
    static void leaveAndReturn() {
        controller.pause().resume();
    }

    /**
     * Polls every 20 ms and drains the main looper each round so posted results get delivered;
     * fails after 30000 ms. A condition that is already true returns at once, without idling.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than ending the wait early.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Throws JSONException if the answer isn't JSON or has no "error_code".
     */
    static int errorCode(String answer) throws Exception {
        return new JSONObject(answer).getInt("error_code");
    }

    /** The first view below root with this tag or text. */
    static View find(View root, Object tagOrText) {
        // Tag first, then shown text, then an EditText hint. Depth-first with children in order,
        // and the first match wins.
        if (tagOrText.equals(root.getTag())
                || root instanceof android.widget.TextView && tagOrText.equals(String.valueOf(((android.widget.TextView) root).getText()))
                || root instanceof EditText && tagOrText.equals(String.valueOf(((EditText) root).getHint()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), tagOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole window from the decor view, so dialogs' own windows are not covered.
     */
    static View find(Activity activity, Object tagOrText) {
        return find(activity.getWindow().getDecorView(), tagOrText);
    }

    /** Waits for the cashier's channel button and clicks it. */
    static void choose(Activity activity, String channel) {
        // The wait only proves the button exists; it is looked up again for the click.
        waitFor(() -> find(activity, channel) != null);
        find(activity, channel).performClick();
    }

    /**
     * The first match must be an EditText: a tag or TextView text equal to the hint found earlier
     * fails the cast.
     */
    static void type(Activity activity, String hint, String text) {
        ((EditText) find(activity, hint)).setText(text);
    }
}
