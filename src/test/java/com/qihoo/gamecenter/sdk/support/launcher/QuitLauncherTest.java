/*
 * Robolectric tests for the exit dialog, opened with id 2050. The server's "support.quit" entry is
 * fetched by Matrix.prefetch into the static SupportConfig. A back press on the game, sent through
 * APIPlugin, then opens the dialog, whose buttons answer with a JSON object holding which and
 * label. setUp runs before every test: it starts the server, builds a game activity, initialises
 * Matrix on that activity's application and sets the account. tearDown undoes each of these so no
 * state carries into the next test.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.synono.sdk.core.proxy.plugin.channel.APIPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The exit dialog (2050). */
@RunWith(RobolectricTestRunner.class)
public class QuitLauncherTest {
    /**
     * Each test fills this server's state map before it prefetches, so the fetch returns what that
     * test put in.
     */
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK as the game starts it: its HTTP layer takes its folders from this context
        Matrix.initInApplication(game.getApplication());
        // The qid and token are set before any prefetch, so the fetch runs as a logged-in account;
        // tearDown clears them again.
        AccountInfo.setQid("q1");
        AccountInfo.setAccessToken("t1");
    }

    @After
    public void tearDown() {
        Matrix.destroy(game);
        server.stop();
        // SupportConfig keeps static state, so this flag is reset here. Without the reset, a true
        // left by one test would make another test's await pass at once, and the later assertFalse
        // on isAdsSuccess would fail.
        SupportConfig.setAdsSuccess(false);
        AccountInfo.clear();
    }

    @Test
    public void backPressShowsTheQuitItemFetchedAfterLoginAndStayKeepsTheGame() throws Exception {
        // One onexitList item of type notice. Its title sits under the empty key, and the dialog
        // is expected to show that title, the notice line and the kefu text.
        server.state.put("support.quit", new JSONObject().put("kefu", "Help desk 10086").put("onexitList",
                new JSONArray().put(new JSONObject().put("type", "notice").put("", "Spring event").put("weight", 1)
                        .put("url", "").put("btn_txt", "Look").put("btn_url", "http://h5.gamecenter.example/event")
                        .put("notice", new JSONArray().put("Servers rest at 2")))));
        Matrix.prefetch(game, new Intent());
        // The back press waits until the fetch has marked success, so the dialog is built from the
        // fetched item.
        await(SupportConfig::isAdsSuccess);
        List<Boolean> handled = new ArrayList<>();
        // handled collects what the plugin reports. Exactly one true means the plugin took the
        // back press itself.
        new APIPlugin().onBackPressed(game, handled::add);
        // The dialog's launch is posted to the main looper, so the looper is idled before run
        // picks up the started activity.
        ShadowLooper.idleMainLooper();
        ContainerActivity quit = run(game, 2050).get();
        assertEquals(List.of(true), handled);
        View root = quit.findViewById(android.R.id.content);
        assertNotNull(find(root, "Spring event"));
        assertNotNull(find(root, "Servers rest at 2"));
        assertNotNull(find(root, "Help desk 10086"));

        find(root, "Look").performClick();
        // The item's button opens the page with id 2049, and btn_url is passed to it as the
        // page_url extra.
        assertEquals("http://h5.gamecenter.example/event", run(quit, 2049).getIntent().getStringExtra("page_url"));

        // Stay finishes only the dialog; the game activity must keep running.
        find(root, R.string.support_quit_stay).performClick();
        assertTrue(quit.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void exitDataWithoutItsListsIsStillRead() throws Exception {
        // kefu alone, with no onexitList, is still read as the notice text, but ads success stays
        // false. A second prefetch that does carry a list sets success and replaces the notice
        // text with its own kefu.
        server.state.put("support.quit", new JSONObject().put("kefu", "Help desk 10010"));
        Matrix.prefetch(game, new Intent());
        await(() -> "Help desk 10010".equals(SupportConfig.getNoticeText()));
        assertEquals("Help desk 10010", SupportConfig.getNoticeText());
        assertFalse(SupportConfig.isAdsSuccess());

        server.state.put("support.quit", new JSONObject().put("kefu", "Help desk 10000").put("onexitList",
                new JSONArray().put(new JSONObject().put("type", "wukong").put("", "Live room").put("room_id", "r9"))));
        Matrix.prefetch(game, new Intent());
        await(SupportConfig::isAdsSuccess);
        assertEquals("Help desk 10000", SupportConfig.getNoticeText());
    }

    @Test
    public void exitAndBackAnswerWhichAndLabel() throws Exception {
        List<String> answers = new ArrayList<>();
        // open shows the dialog directly, with answers as the callback that receives each JSON
        // answer string.
        ContainerActivity quit = open(game, new Intent(), 2050, answers::add).get();
        find(quit.findViewById(android.R.id.content), R.string.support_quit_exit).performClick();
        // Exit answers which 1, together with its localised label.
        assertEquals(new JSONObject().put("which", 1).put("label", quit.getString(R.string.support_quit_exit)).toString(), answers.get(0));
        assertTrue(quit.isFinishing());

        ActivityController<ContainerActivity> again = open(game, new Intent(), 2050, answers::add);
        // A back press on a fresh dialog answers which 0 and also finishes it.
        again.get().onBackPressed();
        assertEquals(0, new JSONObject(answers.get(1)).getInt("which"));
        assertTrue(again.get().isFinishing());
    }
}
