package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
            for (Object[] event : StatReporter.getRecentEvents()) {
                ExampleGameActivity.print("stat " + event[0] + " " + event[1]);
            }
            step(game, "login", game::login);
            step(game, "logout", game::logout);
            step(game, "pay", () -> game.pay(server.baseUrl() + "/pay/notify"));
            step(game, "back press", game::onBackPressed);
        } finally {
            server.stop();
        }
    }

    /** Runs one call, lets the main thread and the servers answer, and opens each container it started. */
    private static void step(ExampleGameActivity game, String name, Runnable call) throws InterruptedException {
        ExampleGameActivity.print("-- " + name);
        call.run();
        settle();
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            ExampleGameActivity.print("container opened: function_code " + intent.getIntExtra("function_code", 0)
                    + ", extras " + intent.getExtras());
            ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
            settle();
            ExampleGameActivity.print("container finished: " + container.get().isFinishing());
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
