/*
 * Runs the example game activity through init, role reports, login, pay, back press and logout
 * against the test server. It only prints what happened and makes no assertions. After each call,
 * step settles the main looper and opens every ContainerActivity the game started. actAsUser then
 * acts on that screen, chosen by the intent's function_code. The find overloads search shown
 * dialogs first, then the activity window, and match a view by its tag or its text.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLayer;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

/** Runs the example game against the stand-in server and prints what each call returned. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            ExampleGameActivity game = controller.get();
            step(game, "init", game::init);
            step(game, "role reports", game::roleReports);
            // Prints the stat events StatReporter recorded during init and role reports.
            for (Object[] event : StatReporter.getRecentEvents()) {
                ExampleGameActivity.print("stat " + event[0] + " " + event[1]);
            }
            // The account is added before login, so the credentials typed in actAsUser exist on
            // the server.
            LoginEndpoints.addAccount(server, "alice", "secret");
            step(game, "login", game::login);
            step(game, "pay", () -> game.pay(server.baseUrl() + "/pay/notify"));
            step(game, "back press", game::onBackPressed);
            step(game, "logout", game::logout);
        } finally {
            server.stop();
        }
    }

    /** Runs one call, lets the main thread and the servers answer, and opens each container it started. */
    private static void step(ExampleGameActivity game, String name, Runnable call) throws InterruptedException {
        ExampleGameActivity.print("-- " + name);
        call.run();
        settle();
        // Drains every intent the game started since the last read, opening a container for each
        // in turn.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            ExampleGameActivity.print("container opened: function_code " + intent.getIntExtra("function_code", 0)
                    + ", extras " + intent.getExtras());
            ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
            settle();
            actAsUser(container.get(), intent.getIntExtra("function_code", 0));
            ExampleGameActivity.print("container finished: " + container.get().isFinishing());
        }
    }

    /** What a player does on each screen: signs in, picks Alipay on the cashier and leaves it, stays in the game. */
    private static void actAsUser(ContainerActivity screen, int functionCode) throws InterruptedException {
        switch (functionCode) {
            // The case that fills the login layer's account and password fields and submits them.
            case 257:
                ((EditText) find(screen, LoginLayer.TAG_ACCOUNT)).setText("alice");
                ((EditText) find(screen, LoginLayer.TAG_PASSWORD)).setText("secret");
                click(screen, LoginLayer.TAG_SUBMIT);
                // If no "跳过" button appears within the retries, click only prints that it is
                // missing.
                click(screen, "跳过");
                break;
            case 1025:
                // The cashier option is found by the tag or text "zfb". The back press then leaves
                // the screen, and settle lets it close.
                click(screen, "zfb");
                screen.onBackPressed();
                settle();
                break;
            case 2050:
                click(screen, screen.getString(R.string.support_quit_stay));
                break;
            // Any other function code is opened but left alone.
            default:
        }
    }

    private static void click(ContainerActivity screen, Object tagOrText) throws InterruptedException {
        // Up to 40 settle rounds of about 500 ms each, so a view has roughly 20 s to appear.
        for (int i = 0; i < 40 && find(screen, tagOrText) == null; i++) {
            settle();
        }
        View view = find(screen, tagOrText);
        if (view == null) {
            ExampleGameActivity.print("no \"" + tagOrText + "\" on the screen");
            return;
        }
        view.performClick();
        settle();
    }

    private static View find(ContainerActivity screen, Object tagOrText) {
        // Only showing dialogs are searched, and before the activity window, because they lie on
        // top of it.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), tagOrText) : null;
            if (found != null) {
                return found;
            }
        }
        return find(screen.getWindow().getDecorView(), tagOrText);
    }

    private static View find(View view, Object tagOrText) {
        // A view matches when its tag equals the key or, for a TextView, when its text as a string
        // equals it.
        if (tagOrText.equals(view.getTag())
                || view instanceof TextView && tagOrText.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        // Depth-first and pre-order, returning the first match, so an earlier match hides any
        // later view with the same key.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tagOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        // Twenty-five rounds of idling the main looper and sleeping 20 ms, about 500 ms, give
        // server threads time to answer and their callbacks time to run.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
