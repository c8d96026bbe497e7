/*
 * Robolectric tests of Alipay withholding (sign, status, unsign) and of the pay account page, run
 * against a StandInServer. Each test starts the server and logs in through PayTestSupport;
 * tearDown stops the server and clears AccountInfo. Tests steer the server through server.state
 * keys such as "pay.daikou.signed", "pay.coupons" and "support.config". They launch the container
 * with function codes 1025 (cashier), 1028 (account page) or 1040 (sign control). They then wait
 * on visible text, started intents, server state or static captures. Callback results are
 * collected in answers, and errorCode reads the code from each one.
 */
package com.qihoo.gamecenter.sdk.pay;

import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.choose;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.errorCode;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.find;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.launch;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.leaveAndReturn;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.login;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.type;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.net.JsonCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task.FeedbackListTask;
import com.qihoo.gamecenter.sdk.pay.task.MobilePayGuideTask;
import com.qihoo.gamecenter.sdk.pay.task.SetMobilePayPwdLimitTask;
import com.zentero.qcoinpay.QcoinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Alipay withholding (sign, status, unsign) and the pay account page (records, coupons, settings). */
@RunWith(RobolectricTestRunner.class)
public class PayAccountTest {
    /**
     * A one-element JSON coupon list with code C1, status "1" and valid_apps "all". The coupon tab
     * shows it as one item, and redeeming C1 succeeds.
     */
    private static final String COUPON = "[{\"coupon_source\":\"gift\",\"code\":\"C1\",\"balance\":\"100\",\"coupon_limit\":\"500\","
            + "\"valid_begin\":\"2026-01-01\",\"valid_end\":\"2027-01-01\",\"coupon_status\":\"1\",\"valid_apps\":[\"all\"]}]";
    private StandInServer server;
    /**
     * Filled by the launched container with each result it reports. An empty list means the caller
     * has heard nothing yet.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        login();
    }

    @After
    public void tearDown() {
        server.stop();
        AccountInfo.clear();
    }

    /**
     * Adapts a task callback to a list. It adds the result, or the int code when the result is
     * null, so a waiter on the list's size sees any response, including a failed one.
     */
    private static <T> RequestCallback.ResponseCallback<T> into(List<Object> out) {
        return new RequestCallback.ResponseCallback<T>() {
            @Override
            public void onResponse(int code, String msg, T result) {
                out.add(result == null ? code : result);
            }
        };
    }

    @Test
    public void withholdingSendsTheUserToSignAndPaysOnceSignedAndTheAccountPageUnsigns() throws Exception {
        PackageInfo alipay = new PackageInfo();
        // This package is registered as installed before the channel is chosen, so the withholding
        // flow can send the user to the Alipay app to sign.
        alipay.packageName = "com.eg.android.AlipayGphone";
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        choose(activity, "ZFB_DAIKOU");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sign = shadowOf(activity).getNextStartedActivity();
        // The sign step is an alipays: deep link to the app with a url parameter, and no result is
        // reported before signing.
        assertTrue(sign.getDataString().startsWith("alipays://platformapi/startapp?appId=20000067&url="));
        assertTrue(answers.isEmpty());

        // Marks the contract as signed on the server. leaveAndReturn then brings the cashier back,
        // and it queries the status and pays.
        server.state.put("pay.daikou.signed", true);
        leaveAndReturn();
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, errorCode(answers.get(0)));

        ContainerActivity page = launch(payIntent(1028, "600").putExtra("checked_menu", "setting"), answers);
        // The account page opened on its settings menu offers the unsign action once the contract
        // status has loaded.
        waitFor(() -> find(page, "解除支付宝免密") != null);
        find(page, "解除支付宝免密").performClick();
        // The unsign request removes the signed flag from the server state, which is what the wait
        // checks.
        waitFor(() -> !server.state.containsKey("pay.daikou.signed"));
    }

    @Test
    public void signControlOpensAlipayAndFinishesOnceTheContractIsSigned() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installed on the application package manager before launch, because the control opens
        // Alipay as soon as it starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        Intent intent = new Intent();
        // Only the function code is set; the sign control needs no pay amount or order extras.
        intent.putExtra("function_code", 1040);
        ContainerActivity activity = launch(intent, answers);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("alipays://"));

        server.state.put("pay.daikou.signed", true);
        leaveAndReturn();
        // Once the server reports the contract as signed, the returning control finishes without a
        // result screen.
        waitFor(activity::isFinishing);

        // once signed, no trip to Alipay: the control asks again at once and finishes
        ContainerActivity signed = launch(intent, answers);
        waitFor(signed::isFinishing);
        // a query that fails ends the flow too
        server.stop();
        // With the server stopped the status query fails, and the control finishes instead of
        // waiting.
        ContainerActivity failed = launch(intent, answers);
        waitFor(failed::isFinishing);
    }

    @Test
    public void accountPageListsRecordsExchangesCouponsAndSetsTheLimitAndPassword() throws Exception {
        server.state.put("pay.coupons", COUPON);
        ContainerActivity pay = launch(payIntent(1025, "600"), answers);
        // An Alipay order is placed first, so the records list has exactly one entry to show.
        choose(pay, "zfb");
        waitFor(() -> PayTask.lastOrder != null);

        Intent intent = payIntent(1028, "600");
        intent.putExtra("access_token", "token-10001");
        ContainerActivity page = launch(intent, answers);
        ListView list = (ListView) find(page.getWindow().getDecorView(), "records");
        // The records list loads asynchronously, so the wait checks both that the adapter is set
        // and that it holds one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        find(page, "代金券").performClick();
        // The coupon tab swaps the list's adapter to one Coupon item, and the summary text then
        // counts one coupon.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof Coupon);
        TextView setting = (TextView) find(page.getWindow().getDecorView(), "setting");
        waitFor(() -> setting.getText().toString().equals("可用代金券：1张"));
        // An unknown code is refused by a toast, and C1 from the seeded coupon list is accepted.
        type(page, "兑换码", "nope");
        find(page, "兑换").performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        type(page, "兑换码", "C1");
        find(page, "兑换").performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));

        find(page, "免密设置").performClick();
        waitFor(() -> find(page, "免密额度200元") != null);
        // Choosing the 200 limit is echoed in the settings text as "200.0元".
        find(page, "免密额度200元").performClick();
        waitFor(() -> setting.getText().toString().contains("200.0元"));
        find(page, "设置手机支付密码").performClick();
        // The pay-password action starts QcoinActivity rather than a page inside the container.
        assertEquals(QcoinActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        List<Object> out = new ArrayList<>();
        // Called with a limit of "50000" and switch "0", it later shows as off with a limit of
        // 500.0: the limit is divided by 100 and 0 means off.
        new SetMobilePayPwdLimitTask(page, into(out)).execute("10001", "token-10001", "50000", "0", "pwd-token");
        waitFor(() -> out.size() == 1);
        // Backing out and opening the settings again makes them show the limit and switch that the
        // task saved.
        page.onBackPressed();
        find(page, "免密设置").performClick();
        waitFor(() -> setting.getText().toString().equals("免密支付：关  额度：500.0元"));
        final String[] guide = { null };
        // The guide task echoes the bank code it was given. A null content is mapped to an empty
        // string so the waiter still ends on failure.
        new MobilePayGuideTask(page, intent, "SZX").execute(new JsonCallback() {
            @Override
            public void onResponse(int code, String msg, JSONObject content) {
                guide[0] = content == null ? "" : content.optString("bank_code");
            }
        });
        waitFor(() -> guide[0] != null);
        assertEquals("SZX", guide[0]);
        final JSONObject[] feedback = { null };
        new FeedbackListTask(page).execute(new JsonCallback() {
            @Override
            public void onResponse(int code, String msg, JSONObject content) {
                feedback[0] = content;
            }
        });
        waitFor(() -> feedback[0] != null);
        // The feedback list arrives with an empty data array.
        assertEquals(0, feedback[0].getJSONArray("data").length());
    }

    @Test
    public void afterLoginPrefetchKeepsThePayConfigAndBoundCards() throws Exception {
        // The config carries a successful error_code, SMS enabled, a credit verify amount of 30000
        // and one bound card ending in 4321.
        server.state.put("support.config", new JSONObject().put("error_code", 0).put("can_use_sms", 1)
                .put("credit_verify_amount", 30000).put("bind_cards", new JSONObject().put("succ", 1)
                        .put("cards", new JSONArray().put(new JSONObject().put("bind_id", "b1").put("cardlastno", "4321")))));
        // Clears cached credit data so hasBindCards becomes true only after this prefetch stores
        // the card.
        CreditConfig.clearCreditState();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Prefetch fetches the support config, stores the bound cards in CreditConfig and sets the
        // amount and SMS switch in PayConfig.
        Matrix.prefetch(game, new Intent());
        waitFor(CreditConfig::hasBindCards);
        assertEquals("4321", CreditConfig.getBindCards().get(0).getCardLastNo());
        assertEquals(30000, PayConfig.getCreditVerifyAmount());
        assertTrue(PayConfig.smsPayEnabled);
        // ends the message polling the prefetch started, and its query under way
        Matrix.destroy(game);
    }
}
