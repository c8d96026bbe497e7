/*
 * Calls the channel plugins the way the host does: APIPlugin for init and back press, UserPlugin
 * for role reports and login, and PayPlugin for payments. Each flow that needs a screen starts a
 * ContainerActivity with a function code and a callback id kept by Matrix. Tests answer the screen
 * with Matrix.answer and a JSON string, then check what reached the listeners through heard.
 * tearDown clears the static JYSDK and game-info state, so the inited flag, the context activity
 * and the role info do not carry into the next test.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.sdk.report.QHStatAgent;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The channel plugins' jobs, as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest {
    /**
     * Records each callback as text, in the order received, so one list assert checks both which
     * callbacks fired and their order.
     */
    private final List<String> heard = new ArrayList<>();
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        JYSDK.getInstance().setSDKInited(false);
        JYSDK.getInstance().setContextActivity(null);
        GameInfoHelper.getInstance().setGameInfo(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 1000 rounds of 20 ms while draining the main looper; unlike FloatIconTest's
        // waitFor it does not assert, so callers check the result themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private Intent started(int functionCode) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(functionCode, intent.getIntExtra("function_code", 0));
        // A callback id that Matrix still holds is what lets Matrix.answer reach the plugin's
        // listener later.
        assertTrue(Matrix.hasCallback(intent.getLongExtra("callback_id", 0)));
        return intent;
    }

    @Test
    public void initAnswersThroughFlag2092() {
        APIPlugin api = new APIPlugin();
        api.applicationOnCreate(RuntimeEnvironment.getApplication());
        api.init(game, () -> heard.add("init"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("init"), heard);
        // applicationOnCreate is what hands the application to StatReporter.
        assertEquals(RuntimeEnvironment.getApplication(), StatReporter.getContext());
    }

    @Test
    public void roleReportsReachTheStatsWithTheCallersType() {
        JYSDK.getInstance().setSDKInited(true);
        JYSDK.getInstance().setContextActivity(game);
        UserPlugin user = new UserPlugin();
        JYGameInfo info = new JYGameInfo().setServer("s1", "一区").setRole("r1", "勇者", "3", "1", "0");
        user.createRole(info);
        user.enterGame(info);
        user.roleLevel(info);
        GameInfoHelper.getInstance().setGameInfo(info);
        // logout reports the exit only once game info is set, giving the fourth event.
        user.logout(game, null);
        ShadowLooper.idleMainLooper();
        List<QHStatAgent.Event> sent = QHStatAgent.getEvents();
        List<Object[]> kept = StatReporter.getRecentEvents();
        String[] types = {"createRole", "enterServer", "levelUp", "exitServer"};
        for (int i = 0; i < 4; i++) {
            // The last four agent events match the four calls in order; the level "3" is the third
            // argument to setRole.
            Map<String, String> agent = sent.get(sent.size() - 4 + i).attributes;
            assertEquals(types[i], agent.get("type"));
            assertEquals("s1", agent.get("zoneid"));
            assertEquals("3", agent.get("rolelevel"));
            // The same attribute map is also kept by StatReporter for each event.
            assertEquals(agent, kept.get(kept.size() - 4 + i)[1]);
        }
    }

    @Test
    public void aLoginEndingInAnErrorOtherThanCancelReachesTheListener() {
        new UserPlugin().login(game, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                heard.add("success");
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                heard.add("failure " + code + " " + msg);
            }
        });
        ShadowLooper.idleMainLooper();
        // An error other than cancel, here errno -2, reaches onLoginFailure with that code and
        // errmsg.
        Matrix.answer(started(257).getLongExtra("callback_id", 0), "{\"errno\":-2,\"errmsg\":\"网络连接失败\"}");
        assertEquals(List.of("failure -2 网络连接失败"), heard);
    }

    @Test
    public void payCreatesTheOrderThenOpensTheContainerWith1025() throws Exception {
        SDKChannelConfigHelper.getInstance().setSDKChannelConfigValue("notify_url", server.baseUrl() + "/notify");
        SDKConfigHelper.getInstance().setSDKConfigValue("pid", "7");
        PayOrderData order = new PayOrderData(6, "60钻石", "gem60", "x");
        new PayPlugin().pay(game, order, new PayListener() {
            @Override
            public void onPaySuccess(PayOrderData payInfo) {
                heard.add(payInfo == order ? "paid" : "paid another");
            }

            @Override
            public void onPayCancel(PayOrderData payInfo) {
                heard.add("cancel");
            }

            @Override
            public void onPayFailure(PayOrderData payInfo, int code, String msg) {
                heard.add("failure " + code);
            }
        });
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = started(1025);
        // The order amount of 6 is sent as "600", so the amount is multiplied by 100.
        assertEquals("600", intent.getStringExtra("amount"));
        // The channel's notify_url gets pid=7 from the SDK config added as a query.
        assertEquals(server.baseUrl() + "/notify?pid=7", intent.getStringExtra("notify_uri"));
        assertTrue(intent.getStringExtra("app_order_id").startsWith("JY"));
        Matrix.answer(intent.getLongExtra("callback_id", 0), "{\"error_code\":0}");
        // The success callback gets the same PayOrderData object that was passed to pay.
        assertEquals(List.of("paid"), heard);
    }

    @Test
    public void payAnswersMapToTheListenerOrAToast() throws Exception {
        PayListener listener = new PayListener() {
            @Override
            public void onPaySuccess(PayOrderData payInfo) {
                heard.add("paid");
            }

            @Override
            public void onPayCancel(PayOrderData payInfo) {
                heard.add("cancel " + payInfo.getProductId());
            }

            @Override
            public void onPayFailure(PayOrderData payInfo, int code, String msg) {
                heard.add("failure " + code + " " + msg);
            }
        };
        PayPlugin pay = new PayPlugin();
        pay.pay(game, new PayOrderData(0, "free", "p0", null), listener);
        await(() -> !heard.isEmpty());
        // A zero amount fails with code 1 and the message bad order before any screen starts.
        assertEquals(List.of("failure 1 bad order"), heard);
        heard.clear();
        for (String answer : new String[]{"{\"error_code\":-1}", "{\"error_code\":4010201}"}) {
            pay.pay(game, new PayOrderData(1, "gem", "p1", null), listener);
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            // Answer -1 becomes onPayCancel for product p1, while 4010201 reaches no listener and
            // shows the login-expired toast.
            Matrix.answer(started(1025).getLongExtra("callback_id", 0), answer);
        }
        assertEquals(List.of("cancel p1"), heard);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backPressOpensTheQuitContainerWith2050() {
        new APIPlugin().onBackPressed(game, handled -> heard.add("handled " + handled));
        ShadowLooper.idleMainLooper();
        started(2050);
        // The back press starts the 2050 container and reports true to the caller.
        assertEquals(List.of("handled true"), heard);
    }
}
