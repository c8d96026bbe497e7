/*
 * Builds a three-tab account page in code: tab buttons, one text line, a row of action buttons and
 * a shared list. The tab field chooses what refresh loads, and each branch starts server tasks
 * whose callbacks fill the list adapter, the text line and the action row. The constructor only
 * sets the starting tab, so refresh must be called before anything is shown; tab clicks and
 * handleBackPressed change tab and call refresh again.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.adapter.QiHooWalletRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.password.PayPasswordSetter;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTotalTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SetRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindZfbdkTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pay account page: pay records, the coupon wallet (count, exchange code) and the settings
 * (PIN-free limit, mobile pay password, ending the Alipay withholding contract), one tab each; the extra {@code checked_menu} ("record",
 * "wallet" or "setting") picks the first tab.
 */
public class AccountSettingMainContentView extends LinearLayout {
    private final Activity activity;
    private final Intent intent;
    /**
     * Both adapters are made once and swapped into the one list; the settings tab sets none.
     */
    private final PayRecordAdapter records;
    private final QiHooWalletRecordAdapter wallet;
    private final ListView list;
    /**
     * Shared text line: the coupon count on the wallet tab, the limit status on the settings tab,
     * cleared by every refresh.
     */
    private final TextView setting;
    private final LinearLayout actions;
    /**
     * Holds record, wallet or setting; refresh treats any other value, such as an unknown
     * checked_menu, as the records tab.
     */
    private String tab;

    public AccountSettingMainContentView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
        records = new PayRecordAdapter(activity, intent);
        wallet = new QiHooWalletRecordAdapter(activity, false);
        LinearLayout tabs = new LinearLayout(activity);
        tabs.addView(tabButton("充值记录", "record"));
        tabs.addView(tabButton("代金券", "wallet"));
        tabs.addView(tabButton("免密设置", "setting"));
        addView(tabs);
        setting = new TextView(activity);
        setting.setTag("setting");
        addView(setting);
        actions = new LinearLayout(activity);
        addView(actions);
        list = new ListView(activity);
        list.setTag("records");
        addView(list);
        String checked = intent.getStringExtra("checked_menu");
        // An absent or empty extra starts on the records tab.
        tab = TextUtils.isEmpty(checked) ? "record" : checked;
    }

    private Button tabButton(String text, final String name) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> {
            // A click reloads even when the tab is already shown.
            tab = name;
            refresh();
        });
        return button;
    }

    /** Loads the tab shown. */
    public void refresh() {
        // Read from the intent on each refresh; an absent extra is passed to the tasks as null.
        String qid = intent.getStringExtra("qihoo_user_id");
        String token = intent.getStringExtra("access_token");
        setting.setText("");
        // The action row is emptied first because the task callbacks below append to it; without
        // this each refresh would add another set of buttons.
        actions.removeAllViews();
        if ("wallet".equals(tab)) {
            list.setAdapter(wallet);
            new QueryCouponTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int code, String msg, Object res) {
                    QueryCouponTask.CouponResult r = (QueryCouponTask.CouponResult) res;
                    // A null result hands null to the adapter.
                    wallet.setRecords(r == null ? null : r.getCoupons());
                }
            }).execute(qid, token, "1", "0", "0");
            new QueryCouponTotalTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int code, String msg, Object res) {
                    QueryCouponTotalTask.CouponTotalResult r = (QueryCouponTotalTask.CouponTotalResult) res;
                    // The count is shown only on success; a failure or null result leaves the line
                    // empty.
                    setting.setText(r == null || !r.isSuccess() ? "" : "可用代金券：" + r.getValidCoupons() + "张");
                }
            }).execute(qid, token);
            // The code field is read when the exchange button is clicked, not when refresh runs.
            final EditText code = new EditText(activity);
            code.setHint("兑换码");
            actions.addView(code);
            action("兑换", v -> new CouponExchangeTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int c, String msg, Object res) {
                    CouponExchangeTask.CouponExchangeResult r = (CouponExchangeTask.CouponExchangeResult) res;
                    // The toast shows the success text, the task's msg when there is no result, or
                    // the result's own error message.
                    Toast.makeText(activity, r != null && r.isSuccess() ? "兑换成功" : r == null ? msg : r.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }, false).execute(qid, token, code.getText().toString()));
        } else if ("setting".equals(tab)) {
            // No adapter, so the list shows nothing on this tab.
            list.setAdapter(null);
            new QueryRiskLimitTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int code, String msg, Object res) {
                    QueryRiskLimitTask.QueryRiskLimitResult r = (QueryRiskLimitTask.QueryRiskLimitResult) res;
                    // The amount is shown divided by 100.0, e.g. a pin amount of 5000 reads 50.0;
                    // the switch and amount are read only when r is non-null and successful.
                    setting.setText(r == null || !r.isSuccess() ? "查询失败"
                            : "免密支付：" + (r.isLimitSwitchOn() ? "开" : "关") + "  额度：" + r.getPinAmount() / 100.0 + "元");
                    // One button per valid amount; the label uses integer division, so 150 is
                    // labelled 1 while SetRiskLimitTask receives 150. A null result or array gives
                    // no buttons.
                    for (final long amount : r == null || r.getValidAmounts() == null ? new long[0] : r.getValidAmounts()) {
                        action("免密额度" + amount / 100 + "元", v -> new SetRiskLimitTask(activity, new RequestCallback.ResponseCallback() {
                            @Override
                            public void onResponse(int c, String m, Object result) {
                                // Reloads the whole settings tab so the status line and buttons
                                // match the new limit.
                                refresh();
                            }
                        }).execute(qid, token, String.valueOf(amount)));
                    }
                    // A null result counts as no password set, picking the set label and passing
                    // false.
                    boolean pwdSet = r != null && r.isMobilePwdSet();
                    action(pwdSet ? "修改手机支付密码" : "设置手机支付密码", v -> new PayPasswordSetter(activity).setPayPassword(pwdSet));
                }
            }).execute(qid, token, "1");
            new ZfbdkStatusTask(activity, new RequestCallback.ResponseCallback() {
                @Override
                public void onResponse(int code, String msg, Object res) {
                    final ZfbdkStatusTask.ZfbdkStatus r = (ZfbdkStatusTask.ZfbdkStatus) res;
                    // The unbind button appears only when the status query succeeded, its sign URL
                    // is empty and it has an account id.
                    if (r != null && r.isSuccess() && TextUtils.isEmpty(r.getSignUrl()) && !TextUtils.isEmpty(r.getAccountId())) {
                        action("解除支付宝免密", v -> new UnbindZfbdkTask(activity, new RequestCallback.ResponseCallback() {
                            @Override
                            public void onResponse(int c, String m, Object result) {
                                refresh();
                            }
                        }).execute(r.getAccountId()));
                    }
                }
            }).execute(qid);
        } else {
            list.setAdapter(records);
            // These extras stay on the shared intent after the call, and HistoryRecordTask gets
            // the same intent.
            intent.putExtra("order_type", "1");
            intent.putExtra("Type", "all");
            HistoryRecordTask task = new HistoryRecordTask(activity, 0, intent);
            task.setCallback(response -> records.setRecords(parseRecords(response)));
            // Called with an empty argument array; the intent given to the constructor carries the
            // extras set above.
            task.execute(new String[0]);
        }
    }

    /** The history answer's content: {@code {"error_code":0,"data":[{order_id, product_name, amount, status_text, time}]}}. */
    static ArrayList parseRecords(String response) {
        // Reads data from the content object of the response. A null or unparseable response, or
        // one without content or data, gives an empty list; an entry that isn't an object ends the
        // loop, keeping the rows read before it.
        ArrayList list = new ArrayList();
        try {
            JSONObject content = new JSONObject(response).optJSONObject("content");
            JSONArray data = content == null ? null : content.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(new PayRecord(data.getJSONObject(i)));
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * Appends a button to the action row; refresh empties the row first.
     */
    private void action(String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        actions.addView(button);
    }

    /** Back on a tab other than the records goes to the records. */
    public boolean handleBackPressed() {
        // Returns true when back was used to switch tabs: on the wallet tab it goes to records,
        // reloads and returns true; on records it returns false so the caller handles back.
        if (!"record".equals(tab)) {
            tab = "record";
            refresh();
            return true;
        }
        return false;
    }
}
