/*
 * Drives ShareDispatcher through the share_type and share_method extras and checks the code and
 * message each share hands back. share builds a fresh dispatcher for every call and gives it an
 * Intent with the type, the method, a URL and a title. Its callback appends "code message" to
 * results, so one test can check several shares in the order they ran. WeChatApp and QQApp get a
 * canned answer in the tests that install them and are reset after each test, so tests that
 * install nothing see both apps missing.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareDispatcher;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.apps.QQApp;
import standin.apps.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class ShareDispatcherTest {
    /**
     * The Robolectric application; the clipboard test reads the copied text back from this same
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per share, in call order, so results.get(0) is always the first share of the
     * test.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Install state lives in static fields and would leak into the next test; resetting it keeps
     * the missing-app checks valid whatever ran before.
     */
    @After
    public void uninstall() {
        WeChatApp.install(null);
        QQApp.install(null);
    }

    private void share(String type, String method) {
        ShareDispatcher dispatcher = new ShareDispatcher(context);
        dispatcher.setIntent(new Intent().putExtra("share_type", type).putExtra("share_method", method)
                .putExtra("share_url", "https://game.example/p").putExtra("share_title", "Title"));
        // The extra argument is ignored, so a result reads like "0 message" with the code and
        // message joined by one space.
        dispatcher.startShare("target", (code, extra, msg) -> results.add(code + " " + msg));
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() {
        share("share2_clip_board", "share_type_url");
        assertEquals("0 已复制到剪贴板", results.get(0));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip joins the title and the URL with a single space, title first.
        assertEquals("Title https://game.example/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void weChatAndQqWithoutTheAppFail() {
        share("share2_wx_friends", "share_type_url");
        // Two shares in one test: with nothing installed both fail with code 3 and a message that
        // names the missing app.
        share("share2_qq_qzone", "share_type_url");
        assertEquals("3 未检测到微信客户端，请安装后重试~", results.get(0));
        assertEquals("3 未检测到QQ客户端，请安装后重试~", results.get(1));
    }

    @Test
    public void installedAppsAnswerThroughTheSharer() {
        // Install code 0 makes WeChat answer with result code 0, while QQApp.CANCEL makes QQ's
        // share come back as code 1.
        WeChatApp.install(0);
        QQApp.install(QQApp.CANCEL);
        share("share2_wx_timeline", "share_type_url");
        share("share2_qq_friends", "share_type_url");
        assertTrue(results.get(0).startsWith("0 "));
        // The timeline type has to reach WeChat as the WXSceneTimeline scene on the request the
        // app recorded.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WeChatApp.REQUESTS.get(0)).scene);
        assertEquals("1 分享取消", results.get(1));
        // The friends type has to reach QQ with to_friends set to true in the bundle it received.
        assertTrue(QQApp.SHARES.get(0).getBoolean("to_friends"));
    }

    @Test
    public void unknownTypeOrMethodFails() {
        // Each call breaks one field while the other stays valid, so the two failures show that
        // type and method are checked apart, with a separate message for each.
        share("share2_nowhere", "share_type_url");
        share("share2_clip_board", "share_type_video");
        assertEquals("3 分享类型有误", results.get(0));
        assertEquals("3 分享方式有误", results.get(1));
    }
}
