/*
 * Checks how ContainerActivity picks a launch handler from the function code. A plain game
 * activity launches through Matrix.invokeActivity, and the intent it started is replayed into a
 * real ContainerActivity. HANDLERS maps codes to handler classes, and Handler records the code it
 * receives in the static RUN list. tearDown clears that list and the mapping, since both outlive a
 * test.
 */
package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The container's dispatch rules. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    private static final int CODE = 9001;
    /**
     * Static because the container creates the handler from its class, so the test never holds the
     * instance.
     */
    static final List<Integer> RUN = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();

    public static class Handler implements ActivityControls.ActivityLaunchHandler {
        @Override
        public void run(ControlHost host, Intent intent) {
            RUN.add(intent.getIntExtra("function_code", 0));
        }
    }

    @After
    public void tearDown() {
        ContainerActivity.HANDLERS.remove(CODE);
        RUN.clear();
    }

    private ContainerActivity open(Intent intent) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // answers::add collects every callback result, so a count of entries shows how often the
        // container answered.
        Matrix.invokeActivity(game, intent, answers::add);
        // The intent the game activity started becomes the container's own intent.
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theCodeInParamsFindsTheHandlerAndAnswersOnce() {
        ContainerActivity.HANDLERS.put(CODE, Handler.class);
        // The code arrives only inside the params JSON string, not as its own extra, and still
        // finds the handler.
        ContainerActivity container = open(new Intent().putExtra("params", "{\"function_code\":" + CODE + "}"));
        assertEquals(List.of(CODE), RUN);
        container.execCallback("first");
        // The second callback is ignored: answers holds only "first".
        container.execCallback("second");
        assertEquals(List.of("first"), answers);
    }

    @Test
    public void anUnknownCodeFinishesAndAnswersNull() {
        // No handler is registered for 9001 in this test, so the container finishes and answers
        // once with null.
        ContainerActivity container = open(new Intent().putExtra("function_code", CODE));
        assertTrue(container.isFinishing());
        assertEquals(Arrays.asList((String) null), answers);
    }
}
