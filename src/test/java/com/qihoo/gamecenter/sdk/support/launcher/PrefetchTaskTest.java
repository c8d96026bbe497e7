package com.qihoo.gamecenter.sdk.support.launcher;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.inFront;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The work after a login (Matrix's prefetch list). */
@RunWith(RobolectricTestRunner.class)
public class PrefetchTaskTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK as the game starts it: its HTTP layer takes its folders from this context
        Matrix.initInApplication(game.getApplication());
        AccountInfo.setQid("q1");
        AccountInfo.setQt("Q=qq1; T=tt1");
        SystemMessageMgr.instance = null;
        inFront(game);
    }

    @After
    public void tearDown() {
        Matrix.destroy(game);
        server.stop();
        BulletinManager.getInstance().release();
        AccountInfo.clear();
    }

    @Test
    public void userConfigFeedsTheSwitchesAndMessagesAndBulletinsStart() throws Exception {
        server.state.put("support.config", new JSONObject("{error_code:0,credit_verify_amount:5000,module_config:{switch:{"
                + "message:{is_on:1,min_interval:60,max_interval:120},memory_clear:{is_on:0},"
                + "forum:{is_on:1,url:'http://bbs.gamecenter.example/forum-9.html'},"
                + "mobilepwd:{limit_switch:1,hasmobilepwd:1,hasqcoinpwd:0}}}}"));
        Context app = game.getApplicationContext();
        Matrix.prefetch(game, new Intent());
        await(() -> SpUtils.getInt(app, "message_min_interval") != 0);

        assertEquals(60000, SupportConfig.getMessageMinInterval(app));
        assertEquals(120000, SupportConfig.getMessageMaxInterval(app));
        assertFalse(SupportConfig.shouldShowMemoryClear(app));
        assertEquals(1, SpUtils.getInt(app, "pay_pwd_switch"));
        assertEquals(0, SpUtils.getInt(app, "qcoin_pwd_switch", -1));
        assertEquals("q1", QHStatDo.qid);
        assertTrue(SystemMessageMgr.getInstance(app).queryRunning);
        assertTrue(BulletinManager.getInstance().isStarted());

        // the forum address of the config opens when a page names none
        ViewGroup content = open(game, new Intent(), 2049, null).get().findViewById(android.R.id.content);
        assertEquals(server.baseUrl() + "/forum-9.html", shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
