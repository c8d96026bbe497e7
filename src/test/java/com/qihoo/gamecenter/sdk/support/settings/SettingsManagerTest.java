package com.qihoo.gamecenter.sdk.support.settings;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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

/** The settings: the login state sync and the settings screen (2053). */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /** The message engine, started after a login, syncs the logout when the SDK is destroyed. */
    @Test
    public void destroyingTheSdkLogsOut() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountInfo.setQid("q1");
        AccountInfo.setAccessToken("t1");
        SystemMessageMgr.instance = null;
        SystemMessageMgr.getInstance(game).startQueryBackground();
        assertEquals("q1", AccountInfo.getQid());
        Matrix.destroy(game);
        assertTrue(android.text.TextUtils.isEmpty(AccountInfo.getQid()));
        assertTrue(android.text.TextUtils.isEmpty(AccountInfo.getToken()));
    }

    @Test
    public void settingsScreenShowsTheEntriesTheUserConfigTurnsOn() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SpUtils.put(game, "has_show_memory_clear", false);
        SpUtils.put(game, "kefu_url", "http://h5.gamecenter.example/help");
        ContainerActivity screen = open(game, new Intent(), 2053, null).get();
        View root = screen.findViewById(android.R.id.content);
        assertNull(find(root, R.string.support_memory_clear));
        assertNotNull(find(root, R.string.support_messages));

        find(root, R.string.support_customer_service).performClick();
        assertEquals("http://h5.gamecenter.example/help", run(screen, 2049).getIntent().getStringExtra("page_url"));
        find(root, R.string.support_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
