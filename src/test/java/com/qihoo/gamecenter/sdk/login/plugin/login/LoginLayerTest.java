/*
 * Robolectric tests that drive the login screen through UserPlugin, M360Helper and the open
 * helper, against a StandInServer that each setUp starts fresh and seeds with the account
 * alice/secret. The game is a plain Activity built per test. Outcomes are recorded as strings in
 * heard, from LoginListener callbacks and the global listener, or as the JSON string in answer,
 * from open. Assertions compare these and find widgets by tag or by visible text. Static state
 * that carries between tests, such as UserTokenDbHelper.instance, the global listener,
 * CoolCloudChannelConfig.channels, AccountInfo.vendorDevice and AppStoreMinVerUpdater.instance, is
 * reset by setUp, tearDown or the test that depends on it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.await;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.click;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.container;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.open;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.type;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.BindGuideState;
import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.SmsBindUrls;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;

import com.synono.sdk.core.proxy.plugin.channel.UserPlugin;
import com.synono.sdk.core.proxy.plugin.tiktok.helper.M360Helper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {
    /**
     * A new server is started for every test and stopped in tearDown, so accounts and issued qts
     * never carry over between tests.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the screen opened with open(257, answer). A null value after the screen acts proves
     * that nothing was reported to the caller.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    /**
     * Events are appended in arrival order, so tests can assert exact sequences such as a global
     * code followed by a success.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginEndpoints.addAccount(server, "alice", "secret");
        // Clears the cached helper so getInstance builds a new one for this test instead of
        // reusing the database of an earlier test.
        UserTokenDbHelper.instance = null;
    }

    @After
    public void tearDown() {
        // ends the message polling a login started, and its query under way
        Matrix.destroy(game);
        // The listener is static. Clearing it stops a listener set by one test from adding
        // "global" entries to a later test's heard list.
        SDKGlobalListenerHelper.getInstance().setInnerSDKGlobalListener(null);
        server.stop();
    }

    private LoginListener listener() {
        return new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // The recorded id is later compared with AccountInfo.getQid(), tying the callback
                // to the account that the login stored.
                heard.add("success " + userInfo.getUserId());
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                // Produces entries like "failure -1 账号或密码错误", the exact string the refused-login
                // test expects.
                heard.add("failure " + code + " " + msg);
            }
        };
    }

    /** Logs alice in on the screen the game opened and skips the phone guide. */
    private void login(ContainerActivity screen) {
        type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        type(screen, LoginLayer.TAG_PASSWORD, "secret");
        click(screen, "登录");
        // The phone guide appears after a successful login. The login reports to the listener only
        // once this step is skipped, which is why it comes before the await.
        click(screen, "跳过");
        // Precondition: heard must be empty before the call, or the await returns at once and the
        // finishing check may run too early.
        await(() -> !heard.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pluginLoginRemembersTheAccountAndLogsItInAgainByItsQt() throws Exception {
        // UserPlugin.login starts the container from the game activity, and container(game)
        // returns that started screen.
        new UserPlugin().login(game, listener());
        login(container(game));

        assertEquals(List.of("success " + AccountInfo.getQid()), heard);
        // the token database keeps the qt encrypted
        String qt = AccountInfo.getQt();
        // getQtByAccount returns the plain qt, while the raw column read below holds a different
        // value.
        assertEquals(qt, UserTokenDbHelper.getInstance(context).getQtByAccount("alice"));
        // Try-with-resources closes the cursor and the database even when an assertion fails.
        try (SQLiteDatabase db = UserTokenDbHelper.getInstance(context).getReadableDatabase();
             Cursor c = db.query("users", new String[]{"qt"}, "account=?", new String[]{"alice"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertNotEquals(qt, c.getString(0));
        }

        // the next login takes the stored qt, with no input: the server answers from the qt it issued
        new UserPlugin().login(game, listener());
        ContainerActivity again = container(game);
        // No account or password is typed here. Only the phone guide is skipped, so the stored qt
        // alone carries this login.
        click(again, "跳过");
        await(() -> heard.size() > 1);
        assertEquals("success " + AccountInfo.getQid(), heard.get(1));
        // The server issues a new qt on each qt login, so the stored token changes after every
        // such login.
        assertNotEquals(qt, AccountInfo.getQt());

        // with the qt revoked, the refusal shows on the form, which offers the account
        LoginEndpoints.map(server, LoginEndpoints.QTS).clear();
        // Function code 257 opens the login screen directly. Its answer is not checked, so a
        // throwaway reference is passed.
        ContainerActivity next = open(257, new AtomicReference<>());
        click(next, "重试");
        assertEquals("alice", ((EditText) next.getWindow().getDecorView().findViewWithTag(LoginLayer.TAG_ACCOUNT)).getText().toString());
        // Exactly one remembered account is listed, so the earlier logins did not add duplicates.
        assertEquals(1, ((ListView) next.getWindow().getDecorView().findViewWithTag(LoginLayer.TAG_DROPDOWN)).getAdapter().getCount());
        // After the refusal the stored qt for alice reads back as an empty string.
        assertEquals("", UserTokenDbHelper.getInstance(context).getQtByAccount("alice"));
    }

    @Test
    public void refusedLoginShowsTheReasonAndCancelReportsErrnoMinusOne() {
        new UserPlugin().login(game, listener());
        ContainerActivity screen = container(game);
        type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        type(screen, LoginLayer.TAG_PASSWORD, "wrong");
        click(screen, "登录");
        // The refusal text must be on screen before cancel is pressed, so the cancel acts on the
        // error state.
        await(() -> withText(screen, "账号或密码错误") != null);
        click(screen, "取消");

        // Cancel passes errno -1 together with the server's message to onLoginFailure, and it is
        // the only callback.
        assertEquals(List.of("failure -1 账号或密码错误"), heard);
        assertTrue(screen.isFinishing());
        // After the screen finishes, the latest dialog offers to continue and shows the same code
        // -1 in its message.
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("登录失败（错误码：-1），请重试", shadowOf(retry).getMessage().toString());
        assertEquals("继续登录", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndRetryKeepsTheScreen() {
        ContainerActivity screen = open(257, answer);
        // The server is stopped after the screen has opened, so only the login request fails.
        server.stop();
        type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        type(screen, LoginLayer.TAG_PASSWORD, "secret");
        click(screen, "登录");
        await(() -> withText(screen, "网络连接失败，请检查网络") != null);
        click(screen, "重试");

        // Retry removes the network error but keeps the screen open and reports nothing to the
        // caller.
        assertNull(withText(screen, "网络连接失败，请检查网络"));
        assertNull(answer.get());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefusedOnTheScreen() {
        ContainerActivity screen = open(257, answer);
        type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        click(screen, "登录");

        // The empty password is refused by a toast before any request is made, so answer stays
        // null.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(answer.get());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void platformSwitchKeepsTheTokenForTheNextLoginAndLogoutClearsTheSession() {
        // Records every global event as "global <code>" in the same heard list as the login
        // callbacks.
        SDKGlobalListenerHelper.getInstance().setInnerSDKGlobalListener((code, data, error) -> heard.add("global " + code));
        UserPlugin user = new UserPlugin();
        user.initUser(RuntimeEnvironment.getApplication());
        M360Helper.setActivity(game);
        // Running the init callback with code 258 opens a screen that shows the switch-account
        // option, which is asserted next.
        M360Helper.mInitCallBack.execute(game, 258, null);
        ContainerActivity screen = container(game);
        assertNotNull(withText(screen, "切换账号"));
        // The login on this screen reports through the global listener as code 3000, which
        // satisfies login's wait on heard.
        login(screen);
        // This login uses the token kept from the switch. It answers success without starting any
        // activity, as the null check below confirms.
        user.login(game, listener());
        await(() -> heard.size() > 1);
        assertEquals(List.of("global 3000", "success " + AccountInfo.getQid()), heard);
        assertNull(shadowOf(game).getNextStartedActivity());

        user.logout(game, () -> heard.add("logout"));
        // Runs the callback that logout posted to the main looper, so "logout" is in heard before
        // the check.
        ShadowLooper.idleMainLooper();
        assertEquals("logout", heard.get(2));
        // The last broadcast is the login status. Reading it with a default of true means false
        // can only come from an extra set to false.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent status = sent.get(sent.size() - 1);
        assertEquals(LoginReceiverHelper.ACTION_LOGIN, status.getAction());
        assertFalse(status.getBooleanExtra("login_success", true));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(TextUtils.isEmpty(AccountInfo.getAccessToken()));
    }

    @Test
    public void phoneGuideSendsTheBindSmsAndPollsUntilBound() throws Exception {
        // With SMS_MOBILE set, the server can report the phone as bound after the bind SMS is
        // sent.
        server.state.put(LoginEndpoints.SMS_MOBILE, "13800000000");
        ContainerActivity screen = open(257, answer);
        type(screen, LoginLayer.TAG_ACCOUNT, "alice");
        type(screen, LoginLayer.TAG_PASSWORD, "secret");
        click(screen, "登录");
        // The phone guide follows the successful login, and this takes its bind option instead of
        // skip.
        click(screen, "绑定手机");
        await(() -> answer.get() != null);

        // The SMS goes through SmsManager, and its text starts with the bind prefix.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("BDSJ##"));
        assertTrue(SmsBindUrls.isPhoneBound(context, AccountInfo.getQid()));
        // After binding, the guide state is stored as 1, and the final answer carries errno 0.
        assertEquals(1, BindGuideState.getPhoneGuideState(context));
        assertEquals(0, new JSONObject(answer.get()).getInt("errno"));
    }

    @Test
    public void vendorOsChannelOpensTheWebLoginPage() throws Exception {
        // Clears the cached channel list so the config is read again from the shared preferences
        // written next.
        CoolCloudChannelConfig.channels = null;
        // Writes a JSON array whose only entry is this build's channel, which makes the current
        // channel one of the configured channels.
        context.getSharedPreferences("coolcloud_config", Context.MODE_PRIVATE).edit()
                .putString("channels", "[\"" + CommonUtils.getChannel(context) + "\"]").commit();
        // Function code 268 with a configured channel starts a web page activity instead of
        // showing the form.
        ContainerActivity screen = open(268, answer);

        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(2049, page.getIntExtra("function_code", 0));
        // The page URL is passed through Constants.rewrite before the request. A 200 response
        // shows that the URL the screen built resolves to a served page.
        HttpURLConnection web = (HttpURLConnection) new URL(Constants.rewrite(page.getStringExtra("page_url"))).openConnection();
        assertEquals(200, web.getResponseCode());
        assertEquals("login", page.getStringExtra("page_from"));
        assertTrue(AccountInfo.isQiku());
        // The ordinary login code 257 starts no web page, even in this state.
        assertNull(shadowOf(open(257, answer)).getNextStartedActivity());
        // Both static flags are reset so later tests start with the default channel settings.
        CoolCloudChannelConfig.channels = null;
        AccountInfo.vendorDevice = false;
    }

    @Test
    public void openingTheScreenSendsTheStatPingAndFetchesTheMinVersion() {
        // The server reports minimum version 7, which the updater should store in the login
        // preferences.
        server.state.put(LoginEndpoints.MIN_VER, 7);
        // Drops the updater singleton so a fresh one runs its fetch for this test.
        AppStoreMinVerUpdater.instance = null;
        // Sets an active, connected Wi-Fi network on the connectivity manager before the screen
        // opens.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        open(257, answer);

        // The test passes only when both side effects land: the stat flag is stored as the string
        // "true" and the stored minimum version equals 7.
        await(() -> "true".equals(LoginPrefs.getString(context, "login_stat_sended"))
                && LoginPrefs.getInt(context, "appstore_service_min_ver", 0) == 7);
    }
}
