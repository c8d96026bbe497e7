/*
 * Robolectric tests of a pay call through the container. They cover its gates (login, network,
 * expired login), the cashier channels for Alipay, WeChat through the Heepay plugin or a web page,
 * and the platform coin with a mobile password or the coin page. Orders start either from the game
 * through PayPlugin or directly with launch and the function codes 1025 or 1036. setUp starts a
 * StandInServer, logs in and clears the static captures PayTask.lastOrder and HPlugin.lastPay, so
 * each test sees only its own SDK calls. Results collect in answers and are read with errorCode or
 * compared as exact lists.
 */
package com.qihoo.gamecenter.sdk.pay;

import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.choose;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.errorCode;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.launch;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.leaveAndReturn;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.login;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.type;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.synono.sdk.core.proxy.plugin.channel.PayPlugin;
import com.synono.sdk.core.proxy.plugin.tiktok.helper.M360Helper;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.payview.mobileqcoin.PayPanel;
import com.zentero.qcoinpay.payview.setpwd.PayViewPage;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** A pay call through the container: its gates, the cashier, Alipay, WeChat and the platform coin. */
@RunWith(RobolectricTestRunner.class)
public class PayCheckoutTest {
    private StandInServer server;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        login();
        PayTask.lastOrder = null;
        HPlugin.lastPay = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AccountInfo.clear();
    }

    /** The game's pay call: the channel plugin creates the host order and opens the container with 1025. */
    private ContainerActivity payThroughThePlugin(List<String> heard) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin's pay call is made for user 10001, the same id the login helper uses.
        M360Helper.setUserId("10001");
        // The order amount of 6 reaches the cashier as pay_amount "600", so the plugin multiplies
        // it by 100 when it builds the host order.
        new PayPlugin().pay(game, new PayOrderData(6, "60钻石", "gem60", "x"), new PayListener() {
            @Override
            public void onPaySuccess(PayOrderData payInfo) {
                heard.add("paid");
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
        // The plugin starts the container from the game activity; the started intent is turned
        // into the container screen.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return PayTestSupport.container(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void alipayIsUnpaidByDefaultAndLeavingTheCashierIsACancel() {
        ContainerActivity activity = payThroughThePlugin(answers);
        choose(activity, "zfb");
        // With no queued answer, the Alipay step ends in the order-failure toast and nothing is
        // reported to the caller.
        waitFor(() -> "订单生成失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(answers.isEmpty());
        // The chosen channel and the amount are written back into the container's intent extras.
        assertEquals("600", activity.getIntent().getStringExtra("pay_amount"));
        assertEquals("zfb", activity.getIntent().getStringExtra("bank_code"));

        // Backing out of the cashier reports exactly one cancel and finishes the container.
        activity.onBackPressed();
        assertEquals(List.of("cancel"), answers);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayPaysWhenTheSdkAnswers9000() {
        // Queues "9000" as the next PayTask answer, which the cashier treats as paid.
        PayTask.answerNext("9000");
        ContainerActivity activity = payThroughThePlugin(answers);
        choose(activity, "zfb");
        waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("paid"), answers);
        // The order string sent to PayTask carries the amount 600 as total_fee.
        assertTrue(PayTask.lastOrder.contains("total_fee=\"600\""));
    }

    @Test
    public void aSecondPaymentWithoutABoundCardOpensTheCashierToo() {
        // the first keeps the channel list with the bank card: the second asks for the bound cards first
        for (int i = 0; i < 2; i++) {
            ContainerActivity activity = payThroughThePlugin(answers);
            waitFor(() -> PayTestSupport.find(activity, "zfb") != null);
            activity.onBackPressed();
        }
        assertEquals(List.of("cancel", "cancel"), answers);
    }

    @Test
    public void anExpiredLoginClosesTheCashierWithTheReloginCode() throws Exception {
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        waitFor(() -> PayTestSupport.find(activity, "zfb") != null);
        // Delivers a new intent with action code 4009911 while the cashier is open. It shows a
        // dialog, and nothing is reported until the dialog is confirmed.
        PayTestSupport.newIntent(new Intent().putExtra("action_code", 4009911));
        PayDialog dialog = PayDialog.getCurrent();
        assertTrue(answers.isEmpty());
        PayTestSupport.find(dialog.getWindow().getDecorView(), "确定").performClick();
        // Confirming reports the same code to the caller and closes the cashier.
        assertEquals(4009911, errorCode(answers.get(0)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payIsRefusedWithoutLogin() {
        // Without login the container finishes at once with a toast and never shows the cashier.
        AccountInfo.setLoggedIn(false);
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        assertTrue(activity.isFinishing());
        assertEquals("请登录后，再支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payIsRefusedWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the container refuse the order with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        assertTrue(activity.isFinishing());
        assertEquals("网络环境不通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatNeedsTheAppThenPaysThroughHeepayAndItsOrderStatus() throws Exception {
        ContainerActivity activity = launch(payIntent(1036, "600"), answers);
        choose(activity, "MOBILE_WEIXIN");
        // Without the WeChat app the channel stops at a toast and never calls HPlugin.
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(HPlugin.lastPay);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // After installing the app, the same channel tile is clicked again, this time found by its
        // tag.
        activity.findViewById(android.R.id.content).findViewWithTag("MOBILE_WEIXIN").performClick();
        waitFor(() -> HPlugin.lastPay != null);
        // The pay string must end with ",1981634,I", then the text between its first character and
        // its first comma, then ",30". For example, "A42,...,1981634,I42,30" passes.
        assertTrue(HPlugin.lastPay.endsWith(",1981634,I" + HPlugin.lastPay.substring(1, HPlugin.lastPay.indexOf(',')) + ",30"));

        leaveAndReturn();
        waitFor(() -> !answers.isEmpty());
        // pay.paid is not set, so the status check after returning reports code 1.
        assertEquals(1, errorCode(answers.get(0)));
    }

    @Test
    public void wechatWapPaysOnTheWebPageAndTheOrderStatusDecides() throws Exception {
        // The server switches the WeChat channel to its web-page variant.
        server.state.put("pay.weixin.channel", "HEEPAY_WEIXIN_WAP");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ContainerActivity activity = launch(payIntent(1036, "600"), answers);
        choose(activity, "MOBILE_WEIXIN");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wap = shadowOf(activity).getNextStartedActivity();
        // The cashier starts a container with function code 263 for the web page. It is built by
        // hand because Robolectric does not start activities by itself.
        assertEquals(263, wap.getIntExtra("function_code", 0));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, wap).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        // The page loads the server's /weixin/wap address with the order id as a query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/weixin/wap?order_id="));

        server.state.put("pay.paid", true);
        // The order is marked paid before the page closes, so the status check on return reports
        // 0.
        page.finish();
        leaveAndReturn();
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, errorCode(answers.get(0)));
    }

    /**
     * Searches depth first in child order and returns the first WebView found. A view that is not
     * a ViewGroup skips the loop and yields null unless it is itself a WebView.
     */
    private static WebView findWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void coinBalanceReachesTheCashierAndTheCoinOrderIsUnpaidByDefault() throws Exception {
        // A balance of 12 reaches the cashier as qihoo_amount "1200", scaled by 100 like the pay
        // amount.
        server.state.put("pay.balance", 12);
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        choose(activity, "360bi");
        // pay.paid is unset, so the coin order ends in an unpaid toast and the caller hears
        // nothing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("订单未支付"));
        assertEquals("1200", activity.getIntent().getStringExtra("qihoo_amount"));
        assertTrue(answers.isEmpty());
    }

    /** With the mobile pay password on, the cashier asks it and the coin server verifies it before the order. */
    @Test
    public void coinWithTheMobilePayPasswordIsVerifiedBeforeTheOrder() throws Exception {
        // The switch preference turns on the mobile password step, and the server accepts only the
        // password stored here.
        SpUtils.putInt(RuntimeEnvironment.getApplication(), "pay_pwd_switch", 1);
        server.state.put("qcoin.mobilePwd", "258036");
        server.state.put("pay.balance", 12);
        server.state.put("pay.paid", true);
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        choose(activity, "360bi");
        type(activity, "手机支付密码", "111111");
        PayTestSupport.find(activity, "确认支付").performClick();
        // A wrong password is refused by the coin server before any order, and the correct one
        // then pays with code 0.
        waitFor(() -> "手机支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, "手机支付密码", "258036");
        PayTestSupport.find(activity, "确认支付").performClick();
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, errorCode(answers.get(0)));
    }

    /** With the coin password on in the user config, the coin order goes through the coin page and its result back. */
    @Test
    public void coinPasswordModeOpensTheCoinPageAndItsResultReachesTheCaller() throws Exception {
        // A user config with the coin password on and the mobile password off, which the prefetch
        // below stores as qcoin_pwd_switch.
        server.state.put("support.config", new JSONObject("{error_code:0,module_config:{switch:{mobilepwd:{hasmobilepwd:0,hasqcoinpwd:1}}}}"));
        server.state.put("qcoin.balance", "50");
        server.state.put("qcoin.payPwd", "secret88");
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        // The prefetch is run directly, and the wait makes sure the switch is stored before any
        // channel is chosen.
        SupportConfig.prefetchSupportData(activity, "10001", false, null);
        waitFor(() -> SpUtils.getInt(activity, "qcoin_pwd_switch") == 1);
        // Drains every pending start-for-result so the next peek sees only the coin page that the
        // cashier opens.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the game's start of the container
        }
        // Runs the same flow first unpaid and then paid, so only the second pass adds an answer.
        for (boolean paid : new boolean[] {false, true}) {
            server.state.put("qcoin.paid", paid);
            choose(activity, "360bi");
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The coin page is built by hand from the started intent, the same way the web page is
            // built in the WAP test.
            QcoinActivity coin = Robolectric.buildActivity(QcoinActivity.class, started).setup().get();
            waitFor(() -> coin.topPage() instanceof PayViewPage);
            PayPanel panel = ((PayViewPage) coin.topPage()).mobileQcoinPage.payForm;
            // The coin page shows the 600 amount as "6.0".
            assertEquals("6.0", panel.payInfo.amount);
            panel.getPwdEdit().setText("secret88");
            panel.getPwdButton().performClick();
            waitFor(coin::isFinishing);
            // Feeds the coin page's result code and intent back to the container as the result of
            // its request.
            shadowOf(activity).receiveResult(started, shadowOf(coin).getResultCode(), shadowOf(coin).getResultIntent());
            // An unpaid result shows a toast and reports nothing; a paid one adds an answer.
            waitFor(() -> paid ? !answers.isEmpty() : "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Only one answer was reported over both passes, and its code is 0.
        assertEquals(List.of(0), List.of(errorCode(answers.get(0))));
    }
}
