/*
 * Robolectric tests of the cashier's card channels: bank quick pay with its SMS code, card binding
 * and unbinding, and the prepaid card whose order stays unpaid. setUp starts a StandInServer, logs
 * in and clears the cached bound cards so each test starts without any. Tests type into fields and
 * press buttons found by their text, then wait on toasts, the server state or the results
 * collected in answers.
 */
package com.qihoo.gamecenter.sdk.pay;

import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.choose;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.errorCode;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.find;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.launch;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.login;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.type;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.bind.BindCard;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** The card channels of the cashier and the order status they end in. */
@RunWith(RobolectricTestRunner.class)
public class PayCardsTest {
    private StandInServer server;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        login();
        CreditConfig.clearCreditState();
    }

    @After
    public void tearDown() {
        server.stop();
        AccountInfo.clear();
    }

    @Test
    public void bankCardOrdersSendsTheSmsCodeConfirmsAndBindsTheCard() throws Exception {
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        choose(activity, "BANK_QUICKPAY");
        // The five-digit card number is refused on screen with a toast before any SMS is sent.
        type(activity, "银行卡号", "12345");
        type(activity, "手机号", "13800000000");
        find(activity, "下一步").performClick();
        waitFor(() -> "卡号有误".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, "银行卡号", "6222020000000000001");
        find(activity, "下一步").performClick();
        // Waits both for the code field and for the server to record the sent code under a key
        // starting with "pay.sms.".
        waitFor(() -> find(activity, "短信验证码") != null && server.state.keySet().stream().anyMatch(k -> k.startsWith("pay.sms.")));
        // The key is kept so the code the server sent can be typed later.
        String smsKey = server.state.keySet().stream().filter(k -> k.startsWith("pay.sms.")).findFirst().get();
        type(activity, "短信验证码", "000000");
        find(activity, "确认支付").performClick();
        // A wrong code is refused by a toast, and the order is not reported as paid.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(answers.isEmpty());

        // Marks the order as paid on the server, then types the code that the server stored for
        // this SMS.
        server.state.put("pay.paid", true);
        type(activity, "短信验证码", (String) server.state.get(smsKey));
        find(activity, "确认支付").performClick();
        // Success means both an answer and a bound card kept in CreditConfig after confirming.
        waitFor(() -> !answers.isEmpty() && CreditConfig.hasBindCards());
        assertEquals(0, errorCode(answers.get(0)));
        BindCard card = CreditConfig.getBindCards().get(0);
        // The bound card keeps the last four digits of 6222020000000000001, which are 0001.
        assertEquals("0001", card.getCardLastNo());

        ContainerActivity again = launch(payIntent(1025, "600"), answers);
        choose(again, "BANK_QUICKPAY");
        // The unbind button is labelled with the card's last digits. Unbinding empties the stored
        // cards and removes the button.
        find(again, "解绑 尾号0001").performClick();
        waitFor(() -> CreditConfig.getBindCards().isEmpty() && find(again, "解绑 尾号0001") == null);
    }

    @Test
    public void prepaidCardOrderStaysUnpaidAndTheStatusIsPolledFiveTimes() throws Exception {
        // The server answers order status queries with status 11, which the client does not treat
        // as paid.
        server.state.put("pay.status", 11);
        ContainerActivity activity = launch(payIntent(1025, "600"), answers);
        choose(activity, "SZX");
        type(activity, "卡号", "1111222233334444");
        type(activity, "卡密", "9999");
        find(activity, "确认支付").performClick();
        waitFor(() -> !answers.isEmpty());
        // When the polling ends without payment, the caller gets code -2.
        assertEquals(-2, errorCode(answers.get(0)));
        // The server counted exactly five status polls for the one order.
        assertEquals(5, server.state.get("pay.status.polls"));
        // The unchecked cast reads the order map the server keeps; its only order was placed with
        // the SZX channel.
        Map<String, Map<String, String>> orders = (Map<String, Map<String, String>>) server.state.get("pay.orders");
        assertEquals("SZX", orders.values().iterator().next().get("bank_code"));
    }
}
