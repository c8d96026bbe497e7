/*
 * Checks the server notice overlay in four steps. Requested while the game is the front app, it
 * attaches and shows the content. A second request while it is showing replaces the content in the
 * same view. Its close button detaches it. Once the system reports no running process, moving the
 * looper one second on takes it down. The singleton is cleared before each test so every test
 * starts with no view attached.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.inFront;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.R;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** The server notice shown over the app while it is in front. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK as the game starts it: its HTTP layer takes its folders from this context
        Matrix.initInApplication(game.getApplication());
        // Nulling the singleton makes getInstance build a fresh manager, with no noticeView left
        // from an earlier test.
        NoticeManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noticeShowsWhileTheAppIsInFrontAndCloses() throws Exception {
        server.state.put("support.notice", new JSONObject().put("id", "n1").put("title", "Maintenance")
                .put("content", "Tonight from 2 to 4"));
        // The notice is meant to show only over a front app, so the process and top task are set
        // before the request.
        inFront(game);
        NoticeManager notices = NoticeManager.getInstance(RuntimeEnvironment.getApplication());
        notices.requestNotice("u1");
        // The request completes off the test thread; noticeView gaining a parent is the sign that
        // it is shown.
        await(() -> notices.noticeView.getParent() != null);
        assertNotNull(find(notices.noticeView, "Tonight from 2 to 4"));
        // a notice asked for again while one shows takes its place
        server.state.put("support.notice", new JSONObject().put("id", "n2").put("title", "Maintenance")
                .put("content", "Tomorrow too"));
        notices.requestNotice("u1");
        // The same noticeView stays attached, so the wait is on its new text rather than on its
        // parent.
        await(() -> find(notices.noticeView, "Tomorrow too") != null);
        find(notices.noticeView, R.string.support_close).performClick();
        // Closing detaches the view at once, with no looper idle needed.
        assertNull(notices.noticeView.getParent());

        notices.requestNotice("u1");
        await(() -> notices.noticeView.getParent() != null);
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app look gone from the front.
        shadowOf(am).setProcesses(Collections.emptyList());
        // Moving the main looper's clock on by one second is enough for the manager's check to
        // detach the view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(notices.noticeView.getParent());
    }
}
