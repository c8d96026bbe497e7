/*
 * Covers system messages from the server poll through to their read marks. setUp resets the
 * SystemMessageMgr singleton and its prefs, signs in user u1 and gives StandInServer three
 * messages: two with status 2 and one with status 3. The server serves that same JSONArray, so the
 * tests watch its status fields change as the manager marks messages read. One test follows the
 * popups into the list screen (function code 2051), another makes the server refuse the read marks
 * and checks that the ids are kept in prefs and sent again, and the last needs a login for the
 * list.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.inFront;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.run;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.stopEarlierSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import standin.server.StandInServer;

/** The system messages: polling, popups, the list screen (2051) and marking them read. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageMgrTest {
    private StandInServer server;
    private Activity game;
    /**
     * The tests treat status 2 as unread and 3 as read; only status 2 messages pop up, and after
     * the list opens every entry ends at 3.
     */
    private JSONArray messages;

    @Before
    public void setUp() throws Exception {
        stopEarlierSdk();
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Hands the game activity to the SDK before it is brought to the front, so popups have a
        // window to attach to.
        Matrix.setActivity(game, null, false);
        inFront(game);
        AccountInfo.setQid("u1");
        AccountInfo.setAccessToken("t1");
        // Both statics survive between tests; clearing them makes getInstance build a new manager
        // against this test's application and server.
        SystemMessageMgr.instance = null;
        SystemMessageMgr.prefs = null;
        messages = new JSONArray().put(message("1", "Welcome", 2)).put(message("2", "Gift", 2)).put(message("3", "Old", 3));
        // Put by reference, so any status the server updates on a mark shows up in messages.
        server.state.put("support.messages", messages);
    }

    @After
    public void tearDown() {
        // The SDK is destroyed before the server stops, so its last requests still reach a live
        // server; the account is cleared last.
        Matrix.destroy(game);
        server.stop();
        AccountInfo.clear();
    }

    private static JSONObject message(String id, String title, int status) throws Exception {
        // The content is the title plus " text"; the list test finds its rows by that text.
        return new JSONObject().put("id", id).put("title", title).put("content", title + " text")
                .put("time", "2026-12-12").put("status", status);
    }

    private static PopupWindow popup() {
        // Returns the newest popup from the shadow application, or null until one has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void newMessagesAreBroadcastAndPopUpOneAtATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemMessageMgr.getInstance(app).startQueryBackground();
        // Polling runs off the main thread, so the test waits for the first popup instead of
        // asserting at once.
        await(() -> popup() != null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_receive_new_system_message".equals(i.getAction())));
        assertNotNull(find(popup().getContentView(), "Welcome"));

        find(popup().getContentView(), R.string.support_close).performClick();
        // Closing the first popup leads to the second only after main-looper time has passed, so
        // three seconds are run before the next popup is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        PopupWindow second = popup();
        assertNotNull(find(second.getContentView(), "Gift"));
        // Only status 2 messages pop up, so the status 3 message never appears.
        assertNull(find(second.getContentView(), "Old"));

        find(second.getContentView(), R.string.support_details).performClick();
        // The details button starts the list activity; run brings up the started 2051 screen,
        // which is given window focus before the checks.
        ContainerActivity list = run(game, 2051).windowFocusChanged(true).get();
        View root = list.findViewById(android.R.id.content);
        await(() -> find(root, "Gift text") != null);
        // The message opened from the popup is shown expanded and the others are collapsed.
        assertEquals(View.VISIBLE, find(root, "Gift text").getVisibility());
        assertEquals(View.GONE, find(root, "Welcome text").getVisibility());
        // Opening the list marks all three messages read on the server, including the one that was
        // already status 3.
        await(() -> messages.optJSONObject(0).optInt("status") == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(3, messages.getJSONObject(i).getInt("status"));
        }
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action_no_new_system_message".equals(i.getAction())));
    }

    @Test
    public void readIdsTheServerRefusedAreSentAgainAfterTheNextQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With this flag set the server refuses read marks, so the manager has to keep the ids
        // itself.
        server.state.put("support.mark.fail", true);
        ActivityController<ContainerActivity> list = open(game, new Intent(), 2051, null).windowFocusChanged(true);
        android.content.SharedPreferences prefs = app.getSharedPreferences("qihoo_sdk_sysmsg_pre", 0);
        // The key ends with the qid u1 set in setUp, so kept ids are stored per user.
        await(() -> !prefs.getString("readed_message_id_u1", "").isEmpty());
        // The refused mark left the server copy unread.
        assertEquals(2, messages.getJSONObject(0).getInt("status"));

        server.state.remove("support.mark.fail");
        // After the flag is gone, closing the list leads to a new query, and the kept ids are sent
        // again with it.
        list.pause().stop().destroy();
        await(() -> messages.optJSONObject(1).optInt("status") == 3);
        assertEquals(3, messages.getJSONObject(0).getInt("status"));
        // Once the server accepts the ids, the pref is emptied.
        await(() -> prefs.getString("readed_message_id_u1", "").isEmpty());
        assertEquals("", prefs.getString("readed_message_id_u1", ""));
    }

    @Test
    public void theListNeedsALogin() {
        AccountInfo.clear();
        Intent intent = new Intent().putExtra("function_code", 2051);
        // With no account, invoking the list still starts the 2051 screen, but it finishes at
        // once.
        Matrix.invokeActivity(game, intent, null);
        assertTrue(run(game, 2051).get().isFinishing());
    }
}
