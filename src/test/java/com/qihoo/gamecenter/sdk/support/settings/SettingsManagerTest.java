package com.qihoo.gamecenter.sdk.support.settings;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.inFront;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.run;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.stopEarlierSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings: the login state sync and the settings screen (2053). */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /** The message engine, started after a login, syncs the logout when the SDK is destroyed and drops its query. */
    @Test
    public void destroyingTheSdkLogsOutAndDropsTheQueryUnderWay() throws Exception {
        // Stops any SDK left running by an earlier test so its threads and singletons cannot act
        // here.
        stopEarlierSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK as the game starts it: its HTTP layer takes its folders from this context
        Matrix.initInApplication(game.getApplication());
        AccountInfo.setQid("q1");
        AccountInfo.setAccessToken("t1");
        inFront(game);
        // Clears the singleton so the manager is built for this activity and this login.
        SystemMessageMgr.instance = null;
        SystemMessageMgr messages = SystemMessageMgr.getInstance(game);
        messages.startQueryBackground();
        // Runs the posted work that starts the first query task.
        ShadowLooper.idleMainLooper();
        // Kept so the test can check the query that was under way when the SDK is destroyed.
        AsyncTask<?, ?, ?> query = messages.queryTask;
        assertNotNull(query);
        assertEquals("q1", AccountInfo.getQid());
        // Robolectric hands a broadcast to the receivers it matched when sent, even after they are
        // unregistered (a device drops those): end the poll thread and deliver what it sent first
        SystemMessageMgr.PollThread poll = messages.pollThread;
        poll.requestStop();
        poll.interrupt();
        poll.join();
        ShadowLooper.idleMainLooper();
        // Destroying the SDK must clear both the qid and the token.
        Matrix.destroy(game);
        assertTrue(android.text.TextUtils.isEmpty(AccountInfo.getQid()));
        assertTrue(android.text.TextUtils.isEmpty(AccountInfo.getToken()));
        // the answer of the query under way schedules no next query
        await(() -> query.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, query.getStatus());
        assertFalse(messages.handler.hasMessages(1) || messages.handler.hasMessages(2));
    }

    @Test
    public void settingsScreenShowsTheEntriesTheUserConfigTurnsOn() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // With has_show_memory_clear false, the memory-clear entry stays hidden. kefu_url is the
        // page the customer-service entry opens.
        SpUtils.put(game, "has_show_memory_clear", false);
        SpUtils.put(game, "kefu_url", "http://h5.gamecenter.example/help");
        // Opens the settings screen with function code 2053, the way the SDK launches it.
        ContainerActivity screen = open(game, new Intent(), 2053, null).get();
        View root = screen.findViewById(android.R.id.content);
        assertNull(find(root, R.string.support_memory_clear));
        assertNotNull(find(root, R.string.support_messages));

        find(root, R.string.support_customer_service).performClick();
        assertEquals("http://h5.gamecenter.example/help", run(screen, 2049).getIntent().getStringExtra("page_url"));
        find(root, R.string.support_close).performClick();
        // The close button finishes the settings screen.
        assertTrue(screen.isFinishing());
    }
}
