/*
 * Runs WxLoginHelper's WeChat login against WeChatApp and checks the WxLoginResult each attempt
 * hands to its callback. The setup declares the WeChat app id as application meta-data and
 * registers the package's wxapi.WXEntryActivity, then initializes the helper so it sees both.
 * login runs doWxAuth, drains the main looper so the posted answer arrives, and returns the newest
 * result. Each test varies one input: the app's answer code, whether the app is installed, or
 * whether the entry activity is registered.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.apps.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WxLoginHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<WxLoginResult> results = new ArrayList<>();
    private WxLoginHelper helper;

    @Before
    public void declareTheApp() {
        Bundle meta = new Bundle();
        meta.putString("gamecenter.weixin.appid", "wx0001");
        // The meta-data and the entry activity go in before initialize, so the helper reads them
        // when it starts.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity(context.getPackageName() + ".wxapi.WXEntryActivity"));
        helper = new WxLoginHelper();
        helper.initialize(context);
    }

    private android.content.pm.ActivityInfo activity(String name) {
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = context.getPackageName();
        info.name = name;
        return info;
    }

    @After
    public void uninstall() {
        WeChatApp.install(null);
    }

    private WxLoginResult login() {
        helper.doWxAuth(context, results::add);
        ShadowLooper.idleMainLooper();
        // Results build up across calls, so the newest one belongs to this login.
        return results.get(results.size() - 1);
    }

    @Test
    public void authAnswerReachesTheLoginCallback() {
        WeChatApp.install(0);
        WxLoginResult ok = login();
        // Answer code 0 maps to resultCode 1, a non-empty auth code and the success toast.
        assertEquals(1, ok.resultCode);
        assertTrue(((SendAuth.Resp) ok.resp).code.length() > 0);
        assertEquals("微信登录授权成功", ok.toastText);

        WeChatApp.install(-2);
        WxLoginResult cancelled = login();
        // Answer -2 maps to resultCode -1 with an empty toast, so a cancel shows nothing.
        assertEquals(-1, cancelled.resultCode);
        assertEquals("", cancelled.toastText);
        WeChatApp.install(-4);
        // Any other error code is put at the end of the failure toast, here -4.
        assertEquals("微信登录授权失败，错误码：-4", login().toastText);
    }

    @Test
    public void withoutTheAppOrItsEntryActivityLoginFails() {
        WxLoginResult missing = login();
        // With no app installed the login fails with resultCode -1 and the not-installed message.
        assertEquals(-1, missing.resultCode);
        assertEquals("未检测到微信客户端，请安装后重试~", missing.toastText);

        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi.WXEntryActivity"));
        WeChatApp.install(0);
        // With the app present but no entry activity, the toast names WXEntryActivity instead.
        assertEquals("接入错误，未找到WXEntryActivity", login().toastText);
    }
}
