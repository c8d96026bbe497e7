package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.PayEventManager;
import com.qihoo.gamecenter.sdk.pay.PayEventManager.PayStatus;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayHelper;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPay;
import com.qihoo.gamecenter.sdk.pay.bind.BindCard;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.qihoo.gamecenter.sdk.pay.res.ResourceStyler;
import com.qihoo.gamecenter.sdk.pay.sign.AlipayDaikouSign;
import com.qihoo.gamecenter.sdk.pay.sign.QcoinSign;
import com.qihoo.gamecenter.sdk.pay.task.CardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;
import com.qihoo.gamecenter.sdk.pay.task.ConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.StatusQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCreditCardTask;
import com.qihoo.gamecenter.sdk.pay.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.util.PayHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayRouter;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel page of the cashier: the order, the coupon, one button per pay channel and the
 * forms of the card channels. It sets the extras the channel drivers read (pay_amount, bank_code,
 * coupon_id/coupon_amount, use_qihoobi, pay_token), runs the chosen driver, asks the order status
 * when a payment left the app, and answers the caller through {@link PayResultHandler}.
 */
public class APayContainer extends LinearLayout implements PayEventManager.PayCallback {
    /** Order id of a WeChat payment on the WAP page. */
    public static String B;
    /** Order id of a WeChat payment through heepay. */
    public static String C;

    private final Activity activity;
    private final Intent intent;
    /**
     * Raw list. coupon() casts every entry to Coupon, so any other type throws there.
     */
    private final ArrayList coupons;
    private final PayResultHandler result;
    private final TextView amountView;
    private final LinearLayout channels;
    private final LinearLayout form;
    private boolean signing;
    private String bankOrderId;

    public APayContainer(Activity activity, Intent intent, ArrayList coupons) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.coupons = coupons;
        this.result = new PayResultHandler(activity);
        setOrientation(VERTICAL);
        setPadding(24, 24, 24, 24);
        TextView product = new TextView(activity);
        product.setText(String.valueOf(intent.getStringExtra("product_name")));
        addView(product);
        amountView = new TextView(activity);
        addView(amountView);
        String marquee = intent.getStringExtra("marquee_text");
        if (!TextUtils.isEmpty(marquee)) {
            TextView notice = new TextView(activity);
            notice.setText(marquee);
            addView(notice);
        }
        channels = new LinearLayout(activity);
        channels.setOrientation(VERTICAL);
        addView(channels);
        form = new LinearLayout(activity);
        form.setOrientation(VERTICAL);
        addView(form);
        // Runs last because it fills channels, which must exist by then.
        refresh();
    }

    /** Shows the amount, the coupon and the channels of the saved pay-type list. */
    public void refresh() {
        long amount = amount();
        Coupon coupon = coupon(amount);
        // The amount is in fen: an "amount" extra of 1050 shows 10.5元.
        amountView.setText("金额：" + amount / 100.0 + "元" + (coupon == null ? "" : "（代金券 " + coupon.getDiscount() + "）"));
        channels.removeAllViews();
        // With no saved list there are no channel buttons at all.
        List<PayType> types = PayTypeUtils.loadPayTypes(activity, intent);
        for (final PayType type : types) {
            Button button = new Button(activity);
            button.setText(type.getName());
            button.setTag(type.getCode());
            // The styler ignores the ids; the zeros only fill the arguments.
            ResourceStyler.getInstance(activity).applyButtonStyle(button, 0, 0, 0);
            button.setOnClickListener(v -> pay(type));
            channels.addView(button);
        }
    }

    /** Starts the driver of the channel, after putting the order extras it reads. */
    public void pay(PayType type) {
        long amount = amount();
        // Both bounds are inclusive and in fen, like amount(). The check comes before any extra is
        // written, so a refused channel leaves the intent untouched.
        if (amount < type.getMinAmount() || amount > type.getMaxAmount()) {
            toast("该支付方式不支持此金额");
            return;
        }
        String code = type.getCode();
        // Written into the caller's intent before any driver runs. generatePayUrl and the card
        // tasks read these extras back from it, and they stay set for later steps.
        intent.putExtra("pay_amount", String.valueOf(amount));
        intent.putExtra("bank_code", code);
        Coupon coupon = coupon(amount);
        // Putting null clears a coupon left over from an earlier attempt.
        intent.putExtra("coupon_id", coupon == null ? null : coupon.getCode());
        intent.putExtra("coupon_amount", coupon == null ? null : coupon.getDiscount());
        intent.putExtra("use_qihoobi", false);
        if ("zfb".equalsIgnoreCase(code)) {
            new AlipayHelper().requestOrder(activity, PayHelper.generatePayUrl(activity, intent, false), this);
        } else if ("ZFB_DAIKOU".equalsIgnoreCase(code)) {
            String orderUrl = "https://pay-api.example/internal/mobile_pay.json";
            new AlipayDaikouSign(this, activity, intent, this, false, orderUrl).startDaikou();
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(code)) {
            new WeixinPay().startPay(activity, PayHelper.generatePayUrl(activity, intent, false), this);
        } else if ("360bi".equalsIgnoreCase(code) || "MOBILE_QCOIN".equalsIgnoreCase(code)) {
            // Both coin codes go on as MOBILE_QCOIN. onPayResult checks that value to skip its
            // status poll.
            intent.putExtra("bank_code", "MOBILE_QCOIN");
            payWithCoin();
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(code)) {
            showBankCardForm();
        } else {
            // Any code not matched above is treated as a prepaid or phone card channel.
            showPrepaidCardForm(code);
        }
    }

    /** With the mobile pay password on (pay_pwd_switch 1) it is asked and verified first; its token goes with the order. */
    private void payWithCoin() {
        // Any value but 1, including nothing saved, skips the password.
        if (SpUtils.getInt(activity, "pay_pwd_switch") != 1) {
            new QcoinSign(activity, intent, this).startQcoinPay();
            return;
        }
        form.removeAllViews();
        final EditText pwd = field("手机支付密码", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // pay_pwd is put on the intent at click time. A good password comes back to onPayResult as
        // VERIFY_MOBILE_PAY_PWD_SUCCESS, which then starts the coin payment.
        button("确认支付", v -> new VerifyMobilePwd(activity).verify(intent.putExtra("pay_pwd", pwd.getText().toString()), this));
    }

    /** Bank card: the bound cards (each can be unbound), number and phone, then the order, the SMS code and the confirmation. */
    private void showBankCardForm() {
        form.removeAllViews();
        final String qid = intent.getStringExtra("qihoo_user_id"), token = intent.getStringExtra("access_token");
        // One unbind button for each card CreditConfig holds at this moment.
        for (final BindCard bound : CreditConfig.getBindCards()) {
            button("解绑 尾号" + bound.getCardLastNo(), v -> new UnbindCreditCardTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int code, String msg, Object res) {
                    // Whatever the unbind answered, the bound cards are fetched again and the form
                    // is rebuilt from them.
                    CreditConfig.requestBindCards(activity, qid, token, "user_query", new RequestCallback.ResponseCallback() {
                        @Override
                        public void onResult(int c, String m, Object r) {
                            showBankCardForm();
                        }
                    });
                }
            }).execute(qid, token, bound.getBindId(), bound.getSubBankCode()));
        }
        final EditText number = field("银行卡号", InputType.TYPE_CLASS_NUMBER);
        final EditText phone = field("手机号", InputType.TYPE_CLASS_PHONE);
        button("下一步", v -> checkCard(number.getText().toString(), phone.getText().toString()));
    }

    private void checkCard(final String number, final String phone) {
        new CheckCardNumTask(activity, new RequestCallback.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg, Object res) {
                CheckCardNumTask.CheckCardNumResult r = (CheckCardNumTask.CheckCardNumResult) res;
                // With no parsed result the task's message is shown; otherwise the result's own
                // error.
                if (code != 0 || r == null || !r.isSuccess()) {
                    toast(r == null ? msg : r.getErrorMessage());
                    return;
                }
                // The card supplies the bank, bank type and card type of the order.
                BindCard card = r.getCardInfo();
                orderByCard(number, phone, card);
            }
        }).execute(intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"), number);
    }

    private void orderByCard(String number, final String phone, BindCard card) {
        new CreditCardPayTask(activity, false, new RequestCallback.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg, Object res) {
                CreditCardPayTask.CreditCardPayResult r = (CreditCardPayTask.CreditCardPayResult) res;
                if (code != 0 || r == null || !r.isSuccess()) {
                    toast(r == null ? msg : r.getErrorMsg());
                    return;
                }
                // Kept for the SMS, confirm and status steps, which all use this order id.
                bankOrderId = r.getOrderId();
                // Sent only when the server asks for an SMS and has not already sent one.
                if (r.isNeedSendSms() && !r.isHasSendSms()) {
                    sendSms(phone);
                }
                // Without a confirm step, the status is asked right away.
                if (r.isNeedConfirmPay()) {
                    showConfirmForm(r.isNeedCardPwd());
                } else {
                    queryStatus(bankOrderId);
                }
            }
        }, intent).execute(number, "", "", "", "", intent.getStringExtra("pay_amount"), "", phone, "", card.getBank(),
                card.getBankType(), "", card.getCardType(), intent.getStringExtra("coupon_id"),
                intent.getStringExtra("coupon_amount"), intent.getStringExtra("qihoo_amount"), intent.getStringExtra("pay_token"));
    }

    private void sendSms(String phone) {
        new VerifyCodeTask(activity, intent, new RequestCallback.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg, Object res) {
                VerifyCodeTask.VerifyCodeResult r = (VerifyCodeTask.VerifyCodeResult) res;
                // A failed send only toasts. The confirm form still opens.
                if (code != 0 || r == null || r.getErrorCode() != 0) {
                    toast(r == null ? msg : r.getErrorMsg());
                }
            }
        }).execute(bankOrderId, phone);
    }

    private void showConfirmForm(boolean needCardPwd) {
        form.removeAllViews();
        final EditText sms = field("短信验证码", InputType.TYPE_CLASS_NUMBER);
        // The card password field appears only when the order asks for it; otherwise "" is sent.
        final EditText pwd = needCardPwd ? field("银行卡密码", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD) : null;
        button("确认支付", v -> new ConfirmPayTask(activity, intent, new RequestCallback.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg, Object res) {
                ConfirmPayTask.ConfirmPayResult r = (ConfirmPayTask.ConfirmPayResult) res;
                if (code != 0 || r == null || !r.isSuccess()) {
                    toast(r == null ? msg : r.getErrorMessage());
                    return;
                }
                // Polls the id kept from orderByCard, not one from this reply.
                queryStatus(bankOrderId);
            }
        }).execute(bankOrderId, sms.getText().toString(), pwd == null ? "" : pwd.getText().toString()));
    }

    /** Prepaid or phone card of the channel: number and password. */
    private void showPrepaidCardForm(String code) {
        form.removeAllViews();
        final EditText number = field("卡号", InputType.TYPE_CLASS_NUMBER);
        final EditText pwd = field("卡密", InputType.TYPE_CLASS_NUMBER);
        button("确认支付", v -> new CardPayTask(activity, new RequestCallback.ResponseCallback() {
            @Override
            public void onResponse(int errCode, String msg, Object res) {
                CardPayTask.CardPayResult r = (CardPayTask.CardPayResult) res;
                if (errCode != 0 || r == null || !r.isSuccess()) {
                    toast(r == null ? msg : r.getErrorMessage());
                    return;
                }
                // Here the order id comes from the card reply itself.
                queryStatus(r.getOrderId());
            }
        }, intent).execute(number.getText().toString(), pwd.getText().toString(), intent.getStringExtra("pay_amount")));
    }

    /** Asks the order status (up to 5 polls): 0 paid, 1 failed, 2 not known yet. */
    public void queryStatus(String orderId) {
        // Nothing is asked for a null or empty id, so no result reaches the caller by this path.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        CreditConfig.queryStatus(activity, intent.getStringExtra("qihoo_user_id"), orderId, intent.getStringExtra("access_token"),
                new CreditConfig.ResultListener2() {
                    @Override
                    public void onResult(int code, String msg, StatusQueryTask.StatusResult res) {
                        // 0 maps to 0 (paid) and 1 to 1 (failed). Anything else, 2 included,
                        // finishes with -2.
                        result.finish(code == 0 ? 0 : code == 1 ? 1 : -2);
                    }
                });
    }

    @Override
    public void onPayResult(PayStatus status, String orderId, String msg) {
        switch (status) {
            case SUCCESS:
                result.finish(0);
                break;
            case ONGOING:
                // On a finishing page nothing is kept and nothing is polled.
                if (activity.isFinishing()) {
                    break;
                }
                // Kept for refreshSignStatus and the coin page's result, which read it through
                // takePending.
                PayEventManager.INSTANCE.setPendingOrderId(orderId);
                // Coin payments are not polled here; they end through onActivityResult with
                // request 2.
                if (!"MOBILE_QCOIN".equals(intent.getStringExtra("bank_code"))) {
                    queryStatus(orderId);
                }
                break;
            case TOKEN_INVALID:
                // Both token errors answer the caller with a relogin code and close the page.
                PayRouter.handleAccountError(activity, false, 4010201, true);
                break;
            case QT_INVALID:
                PayRouter.handleAccountError(activity, false, 4009911, true);
                break;
            case MOBILE_PAY_PWD_ERROR:
                toast("手机支付密码错误");
                break;
            case MOBILE_PAY_PWD_ERROR_LOCK:
                toast("手机支付密码已锁定");
                break;
            case NO_MOBILE_PAY_PWD:
                toast("尚未设置手机支付密码");
                break;
            case VERIFY_MOBILE_PAY_PWD_SUCCESS:
                // On this status msg carries the pay token, which the coin order sends.
                intent.putExtra("pay_token", msg);
                new QcoinSign(activity, intent, this).startQcoinPay();
                break;
            default:
                // Failures and any other status end here. An empty message gets the generic text.
                toast(TextUtils.isEmpty(msg) ? "支付未完成" : msg);
        }
    }

    @Override
    public void onPayProgress(boolean show, String msg) {
    }

    @Override
    public void onOrderRequestDone(boolean done, Object data) {
    }

    @Override
    public void onPending(String orderId, boolean signing, String msg) {
        // The id waits for refreshSignStatus or onActivityResult. The signing flag is not touched.
        PayEventManager.INSTANCE.setPendingOrderId(orderId);
    }

    @Override
    public void onStart() {
    }

    public boolean isSigning() {
        return signing;
    }

    public void setSigning(boolean signing) {
        this.signing = signing;
    }

    /** Back from the Alipay signing: the withholding order waits there. */
    public void refreshSignStatus() {
        // takePending reads the pending id and resets PayEventManager before the poll.
        queryStatus(takePending());
    }

    /** Back from WeChat (heepay or the WAP page): its order's status decides. */
    public void onResume() {
        // C (heepay) wins when both are set. Both are cleared before the poll, so a later resume
        // does not ask again.
        String order = C != null ? C : B;
        if (order != null) {
            C = null;
            B = null;
            PayEventManager.INSTANCE.reset();
            queryStatus(order);
        }
    }

    /** The coin page (request 2) ends the coin payment: its result code, then the order status. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == 2) {
            // Taken before the result check, so the pending id is dropped on a cancel too.
            String order = takePending();
            if (resultCode == Activity.RESULT_OK) {
                queryStatus(order);
            } else {
                toast("支付未完成");
            }
        }
    }

    /** Closes an open card form; on the channel list back leaves the cashier, answered as cancelled. */
    public boolean onBackPressed() {
        // False means the cashier stays open. Only from the channel list is true returned.
        if (form.getChildCount() > 0) {
            form.removeAllViews();
            return false;
        }
        result.onBackPressed();
        return true;
    }

    private String takePending() {
        String order = PayEventManager.INSTANCE.getPendingOrderId();
        PayEventManager.INSTANCE.reset();
        return order;
    }

    private long amount() {
        try {
            // The "amount" extra, in fen. A missing or non-numeric value gives 0.
            return Long.parseLong(intent.getStringExtra("amount"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The coupon Pay selected, when the order reaches its threshold. */
    private Coupon coupon(long amount) {
        if (coupons == null) {
            return null;
        }
        // Only the first selected coupon counts; any later selected one is never looked at.
        for (Object o : coupons) {
            Coupon c = (Coupon) o;
            if (c.isSelected()) {
                long threshold = 0;
                try {
                    // An empty threshold means none. A threshold that does not parse drops the
                    // coupon instead of applying it.
                    threshold = TextUtils.isEmpty(c.getThreshold()) ? 0 : Long.parseLong(c.getThreshold());
                } catch (NumberFormatException e) {
                    return null;
                }
                // Inclusive: a threshold of 1000 applies to an amount of 1000.
                return threshold <= amount ? c : null;
            }
        }
        return null;
    }

    /**
     * Fields and buttons are appended to form in call order, and form.removeAllViews() drops them
     * all.
     */
    private EditText field(String hint, int type) {
        EditText edit = new EditText(activity);
        edit.setHint(hint);
        edit.setInputType(type);
        form.addView(edit);
        return edit;
    }

    private void button(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        ResourceStyler.getInstance(activity).applyButtonStyle(button, 0, 0, 0);
        button.setOnClickListener(listener);
        form.addView(button);
    }

    private void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
