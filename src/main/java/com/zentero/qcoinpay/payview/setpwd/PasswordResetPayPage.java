/*
 * Builds a pay-password reset form inside a RelativeLayout that the caller fetches with
 * getRootLayout. Whether phone is empty picks one of two flows, both when the form is built and
 * again on each rebuild. Without a phone, the user answers the stored security question. With a
 * phone, the user enters an SMS code, and an SmsCodeSender bound to the code field and send view
 * receives send clicks, countdowns and lifecycle calls. buildLayout recreates every child view, so
 * onConfigurationChanged must also recreate the sender against the new views, carrying over any
 * countdown still running. The commit button checks the input and hands the new password, plus
 * either the code or the token and answer, to the PayListener2.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.image.ResourceLoader;
import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.sms.SmsPage.SmsPageCallback;
import com.zentero.qcoinpay.utils.SmsCodeSender;
import com.zentero.qcoinpay.utils.ToastUtils2;
import com.zentero.qcoinpay.utils.ViewUtils;

public class PasswordResetPayPage implements SmsPageCallback {
    public static final String TAG = "PassWordResetPayPage";
    /**
     * Shared ResourceLoader for the activity; it supplies the pressed-state background of the send
     * view and the background drawable of the code field.
     */
    public ResourceLoader uiHelper;
    public Activity activity;
    public PayListener2 callback;
    /**
     * Null when phone is empty or when the SmsCodeSender constructor threw; replaced by a new
     * instance on every configuration change.
     */
    public SmsCodeSender smsCodeUtil;
    /**
     * These three views exist only in the phone flow and stay null in the question flow.
     */
    public TextView sendCodeView;
    public TextView identifyHintView;
    public EditText payPwdEdit;
    public EditText confirmPwdEdit;
    /**
     * Created only in the question flow; the click handler reads it only when phone is empty.
     */
    public EditText answerEdit;
    /**
     * Left null when the constructor gets an empty question.
     */
    public String question;
    public EditText smsCodeEdit;
    public TextView commitButton;
    /**
     * Created once and then emptied and refilled by each buildLayout, so the view returned by
     * getRootLayout stays the same object across rotations.
     */
    public RelativeLayout rootLayout;
    public String userName;
    /**
     * Its emptiness chooses the flow in the layout, the click handler, back handling and rotation
     * handling alike.
     */
    public String phone;
    /**
     * Sent with the answer in the question flow; stays null when an empty token is passed.
     */
    public String token;
    /**
     * Set only when phone is non-empty; shown in the phone label and in the hint under the code
     * row.
     */
    public String maskedPhone;
    public static final int RESET_PAGE_ID = 1;

    /**
     * Fields are set before buildLayout because the layout reads userName, phone, maskedPhone and
     * question. initSmsCodeUtil runs last because the sender needs the code field and send view
     * that buildLayout creates.
     */
    public PasswordResetPayPage(Activity activity, String userName, String phone, String token, String question, PayListener2 callback) {
        this.activity = activity;
        this.callback = callback;
        this.uiHelper = ResourceLoader.getInstance(activity);
        this.userName = userName;
        this.phone = phone;
        // Masking needs phone to have at least 11 characters, or substring throws. For example,
        // 12345678901 gives 123****8901.
        if (!TextUtils.isEmpty(phone)) {
            // keep only the first three and the last four digits visible
            this.maskedPhone = this.phone.substring(0, 3) + "****" + this.phone.substring(7, 11);
        }

        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }

        if (!TextUtils.isEmpty(question)) {
            this.question = question;
        }

        // The current orientation decides the margins, paddings and backgrounds chosen in
        // buildLayout.
        Configuration configuration = ViewUtils.getConfiguration(this.activity);
        this.buildLayout(configuration);
        if (!TextUtils.isEmpty(this.phone)) {
            this.initSmsCodeUtil();
        }

    }

    /**
     * Fills rootLayout from scratch: a title bar, then a scrolling form with the user name row,
     * the rows for the current flow, the two password fields, a rules hint and the commit button.
     * Each run makes new EditTexts, so text typed before a rebuild is not carried over, and the
     * fields then point at the new views.
     */
    private void buildLayout(Configuration configuration) {
        if (this.rootLayout == null) {
            this.rootLayout = new RelativeLayout(this.activity);
        } else {
            // Reusing the root instead of replacing it keeps the view object already attached by
            // whoever called getRootLayout.
            this.rootLayout.removeAllViews();
        }

        int padding = ViewUtils.dip2px(this.activity, 15.0F);
        int topMargin = ViewUtils.dip2px(this.activity, 8.0F);
        int leftMargin = 0;
        int rightMargin = 0;
        // Orientation 2 is landscape. There, the form rows get 25dp side margins; portrait leaves
        // the margins at 0 and pads the views inside instead.
        if (configuration.orientation == 2) {
            leftMargin = ViewUtils.dip2px(this.activity, 25.0F);
            rightMargin = ViewUtils.dip2px(this.activity, 25.0F);
        }

        LinearLayout pageLayout = new LinearLayout(this.activity);
        pageLayout.setOrientation(1);
        TitleBar titleBar = new TitleBar(this.activity, null);
        titleBar.setId(ViewUtils.generateViewId());
        // Back in the title bar runs onBackClick, which notifies the callback and resets the SMS
        // sender.
        titleBar.setOnBackClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                PasswordResetPayPage.this.onBackClick();
            }
        });
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, ViewUtils.dip2px(this.activity, 48.0F));
        pageLayout.addView(titleBar, titleParams);
        LinearLayout formLayout = new LinearLayout(this.activity);
        formLayout.setOrientation(1);
        LinearLayout nameRow = new LinearLayout(this.activity);
        nameRow.setOrientation(0);
        TextView nameLabel = new TextView(this.activity);
        nameLabel.setTextColor(-13421773);
        nameLabel.setTextSize(1, 16.0F);
        nameLabel.setText(StringRes.getString(StringKey.tip_logname));
        nameRow.addView(nameLabel);
        TextView nameValue = new TextView(this.activity);
        nameValue.setTextColor(-300544);
        nameValue.setTextSize(1, 16.0F);
        nameValue.setText(this.userName);
        nameRow.addView(nameValue);
        nameRow.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-2064, 0, -2236963, 1));
        int rowHeight = ViewUtils.dip2px(this.activity, 50.0F);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(-1, rowHeight);
        nameRow.setLayoutParams(nameRowParams);
        nameRow.setGravity(16);
        nameRow.setPadding(padding, 0, 0, 0);
        formLayout.addView(nameRow);
        // params, tipView and builder are reused by both branches and again by the shared part
        // below.
        LinearLayout.LayoutParams params;
        TextView tipView;
        StringBuilder builder;
        // This test must match the one in the click handler, since the handler reads answerEdit or
        // the SMS code depending on which rows were built here.
        if (TextUtils.isEmpty(this.phone)) {
            // no bound phone: reset via the security question
            int tipHeight = ViewUtils.dip2px(this.activity, 35.0F);
            tipView = new TextView(this.activity);
            tipView.setTextColor(-10066330);
            tipView.setTextSize(1, 15.0F);
            tipView.setText(StringRes.getString(StringKey.tip_setsafe_question));
            // Text padding is added only in portrait; in landscape the 25dp margins already indent
            // the row.
            if (configuration.orientation == 1) {
                tipView.setPadding(padding, 0, 0, 0);
            }

            tipView.setGravity(16);
            params = new LinearLayout.LayoutParams(-1, tipHeight);
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            formLayout.addView(tipView, params);
            // A read-only row that only displays the question passed to the constructor.
            TextView questionView = new TextView(this.activity);
            questionView.setPadding(padding, 0, 0, 0);
            questionView.setTextColor(-13421773);
            questionView.setTextSize(1, 16.0F);
            questionView.setGravity(16);
            questionView.setText(this.question);
            questionView.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-1, 0, -2236963, 1));
            questionView.setPadding(padding, 0, 0, 0);
            LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(-1, rowHeight);
            questionParams.leftMargin = leftMargin;
            questionParams.rightMargin = rightMargin;
            formLayout.addView(questionView, questionParams);
            TextView answerTipView = new TextView(this.activity);
            answerTipView.setTextColor(-10066330);
            answerTipView.setTextSize(1, 15.0F);
            answerTipView.setText(StringRes.getString(StringKey.tip_setsafe_answer));
            if (configuration.orientation == 1) {
                answerTipView.setPadding(padding, 0, 0, 0);
            }

            answerTipView.setGravity(16);
            LinearLayout.LayoutParams answerTipParams = new LinearLayout.LayoutParams(-1, tipHeight);
            answerTipParams.leftMargin = leftMargin;
            answerTipParams.rightMargin = rightMargin;
            formLayout.addView(answerTipView, answerTipParams);
            // The only input field the question flow adds to the shared password fields.
            this.answerEdit = new EditText(this.activity);
            this.answerEdit.setPadding(padding, 0, 0, 0);
            this.answerEdit.setSingleLine();
            this.answerEdit.setTextColor(-13421773);
            this.answerEdit.setTextSize(1, 16.0F);
            this.answerEdit.setHint(StringRes.getString(StringKey.tip_answer_hint));
            this.answerEdit.setHintTextColor(-10066330);
            this.answerEdit.setGravity(16);
            this.answerEdit.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-1, 0, -2236963, 1));
            LinearLayout.LayoutParams answerEditParams = new LinearLayout.LayoutParams(-1, rowHeight);
            answerEditParams.leftMargin = leftMargin;
            answerEditParams.rightMargin = rightMargin;
            formLayout.addView(this.answerEdit, answerEditParams);
            TextView forgetAnswerView = new TextView(this.activity);
            forgetAnswerView.setTextColor(-10066330);
            forgetAnswerView.setTextSize(1, 15.0F);
            forgetAnswerView.setText(StringRes.getString(StringKey.tip_forget_answer));
            if (configuration.orientation == 1) {
                forgetAnswerView.setPadding(padding, ViewUtils.dip2px(this.activity, 10.0F), 0, 0);
            } else {
                forgetAnswerView.setPadding(0, ViewUtils.dip2px(this.activity, 10.0F), 0, 0);
            }

            forgetAnswerView.setGravity(48);
            LinearLayout.LayoutParams forgetAnswerParams = new LinearLayout.LayoutParams(-1, rowHeight);
            forgetAnswerParams.leftMargin = leftMargin;
            forgetAnswerParams.rightMargin = rightMargin;
            formLayout.addView(forgetAnswerView, forgetAnswerParams);
        } else {
            // bound phone: reset via an SMS verification code
            tipView = new TextView(this.activity);
            // Shows the bind_phone label followed by the masked number.
            builder = (new StringBuilder(String.valueOf(StringRes.getString(StringKey.bind_phone)))).append(this.maskedPhone);
            tipView.setTextColor(-13421773);
            tipView.setTextSize(16.0F);
            tipView.setText(builder);
            // This LayoutParams object is shared by the label and the code row, then replaced with
            // a new one for the hint below.
            LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(-1, -1);
            phoneParams.topMargin = topMargin;
            formLayout.addView(tipView, phoneParams);
            RelativeLayout codeRow = new RelativeLayout(this.activity);
            formLayout.addView(codeRow, phoneParams);
            this.sendCodeView = new TextView(this.activity);
            this.uiHelper.setStateBackground(this.sendCodeView, 1073741825, 1073741826, 1073741825);
            this.sendCodeView.setId(ViewUtils.generateViewId());
            this.sendCodeView.setSingleLine();
            this.sendCodeView.setTextColor(-13421773);
            this.sendCodeView.setGravity(17);
            this.sendCodeView.setTextSize(13.0F);
            this.sendCodeView.setText(StringRes.getString(StringKey.get_identify));
            // The send view has a fixed size and is pinned to the right edge and centred
            // vertically (rules 11 and 15).
            RelativeLayout.LayoutParams sendCodeParams = new RelativeLayout.LayoutParams(ViewUtils.dip2px(this.activity, 105.5F), ViewUtils.dip2px(this.activity, 42.5F));
            sendCodeParams.addRule(11, -1);
            sendCodeParams.addRule(15, -1);
            codeRow.addView(this.sendCodeView, sendCodeParams);
            this.smsCodeEdit = new EditText(this.activity);
            this.smsCodeEdit.setSingleLine();
            this.smsCodeEdit.setTextColor(-13421773);
            this.smsCodeEdit.setTextSize(14.0F);
            // Accepts at most 6 characters, and input type 2 is the number class, so a numeric
            // keyboard is shown.
            this.smsCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            this.smsCodeEdit.setHint(StringRes.getString(StringKey.enter_identify));
            this.smsCodeEdit.setPadding(padding, padding, padding, padding);
            this.smsCodeEdit.setBackgroundDrawable(this.uiHelper.getDrawable(-1073741820));
            this.smsCodeEdit.setInputType(2);
            RelativeLayout.LayoutParams codeEditParams = new RelativeLayout.LayoutParams(-1, ViewUtils.dip2px(this.activity, 33.5F));
            codeEditParams.rightMargin = ViewUtils.dip2px(this.activity, 2.5F);
            // Rule 0 places the code field left of the send view, which is why the send view gets
            // its id before this line.
            codeEditParams.addRule(0, this.sendCodeView.getId());
            codeEditParams.addRule(15, -1);
            codeRow.addView(this.smsCodeEdit, codeEditParams);
            // A hint line under the code row that repeats the masked number.
            this.identifyHintView = new TextView(this.activity);
            this.identifyHintView.setTextColor(-7829368);
            this.identifyHintView.setTextSize(12.0F);
            builder = new StringBuilder(String.valueOf(StringRes.getString(StringKey.identify_ori)));
            this.identifyHintView.setText(builder.append(this.maskedPhone).toString());
            phoneParams = new LinearLayout.LayoutParams(-1, -1);
            phoneParams.topMargin = topMargin;
            formLayout.addView(this.identifyHintView, phoneParams);
        }

        // In portrait, one white box holds both password fields with a 1px divider between them;
        // in landscape, each field gets its own box instead.
        LinearLayout pwdLayout = new LinearLayout(this.activity);
        pwdLayout.setOrientation(1);
        if (configuration.orientation == 1) {
            pwdLayout.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-1, 0, -2236963, 1));
        }

        this.payPwdEdit = new EditText(this.activity);
        this.payPwdEdit.setSingleLine();
        this.payPwdEdit.setTextColor(-13421773);
        this.payPwdEdit.setTextSize(1, 16.0F);
        this.payPwdEdit.setHintTextColor(-10066330);
        this.payPwdEdit.setHint(StringRes.getString(StringKey.tip_setpay_pwd));
        // Both password fields cap input at 18 characters; input type 129 is text with the
        // password variation, so the characters are masked.
        this.payPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        this.payPwdEdit.setInputType(129);
        this.payPwdEdit.setGravity(16);
        this.payPwdEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams payPwdParams = new LinearLayout.LayoutParams(-1, rowHeight);
        payPwdParams.leftMargin = leftMargin;
        payPwdParams.rightMargin = rightMargin;
        if (configuration.orientation == 1) {
            this.payPwdEdit.setBackgroundDrawable(null);
        } else {
            this.payPwdEdit.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-1, 0, -2236963, 1));
            // Landscape adds a 5dp gap because the two fields sit in separate boxes.
            payPwdParams.bottomMargin = ViewUtils.dip2px(this.activity, 5.0F);
        }

        pwdLayout.addView(this.payPwdEdit, payPwdParams);
        if (configuration.orientation == 1) {
            ImageView divider = new ImageView(this.activity);
            divider.setBackgroundColor(-2236963);
            pwdLayout.addView(divider, new LinearLayout.LayoutParams(-1, 1));
        }

        this.confirmPwdEdit = new EditText(this.activity);
        this.confirmPwdEdit.setSingleLine();
        this.confirmPwdEdit.setTextColor(-13421773);
        this.confirmPwdEdit.setTextSize(1, 16.0F);
        this.confirmPwdEdit.setHintTextColor(-10066330);
        this.confirmPwdEdit.setHint(StringRes.getString(StringKey.tip_surepay_pwd));
        this.confirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        this.confirmPwdEdit.setInputType(129);
        this.confirmPwdEdit.setGravity(16);
        this.confirmPwdEdit.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams confirmPwdParams = new LinearLayout.LayoutParams(-1, rowHeight);
        confirmPwdParams.leftMargin = leftMargin;
        confirmPwdParams.rightMargin = rightMargin;
        if (configuration.orientation == 1) {
            this.confirmPwdEdit.setBackgroundDrawable(null);
        } else {
            this.confirmPwdEdit.setBackgroundDrawable(DrawableFactory.createStrokeDrawable(-1, 0, -2236963, 1));
        }

        pwdLayout.addView(this.confirmPwdEdit, confirmPwdParams);
        if (configuration.orientation == 1) {
            pwdLayout.setPadding(padding, 0, 0, 0);
        }

        formLayout.addView(pwdLayout);
        // tipView is reused for the password rules hint after the branch's own tip has already
        // been added.
        tipView = new TextView(this.activity);
        tipView.setTextColor(-10066330);
        tipView.setTextSize(1, 15.0F);
        tipView.setText(StringRes.getString(StringKey.tip_pwd_des_new));
        if (configuration.orientation == 1) {
            tipView.setPadding(padding, ViewUtils.dip2px(this.activity, 10.0F), 0, 0);
        } else {
            tipView.setPadding(0, ViewUtils.dip2px(this.activity, 10.0F), 0, 0);
        }

        tipView.setGravity(48);
        LinearLayout.LayoutParams pwdDesParams = new LinearLayout.LayoutParams(-1, ViewUtils.dip2px(this.activity, 70.0F));
        pwdDesParams.leftMargin = leftMargin;
        pwdDesParams.rightMargin = rightMargin;
        formLayout.addView(tipView, pwdDesParams);
        this.commitButton = new TextView(this.activity);
        this.commitButton.setBackgroundDrawable(DrawableFactory.createButtonDrawable(-300544, -3355444, -2007296, ViewUtils.dip2px(this.activity, 3.0F)));
        this.commitButton.setGravity(17);
        this.commitButton.setTextColor(-1);
        this.commitButton.setTextSize(1, 16.0F);
        this.commitButton.setText(StringRes.getString(StringKey.tip_sure_commit));
        // Checks run in order: empty fields first, then, in the SMS flow, code validity, then
        // ViewUtils.checkPayPassword. Each failure shows a toast and stops, so the callback hears
        // only about input that passed every check.
        this.commitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Both values are trimmed, so spaces around a password are dropped before checking
                // and sending.
                String texta = PasswordResetPayPage.this.payPwdEdit.getText().toString().trim();
                String textb = PasswordResetPayPage.this.confirmPwdEdit.getText().toString().trim();
                String answer = "";
                String smsCode = "";
                String text;
                if (TextUtils.isEmpty(PasswordResetPayPage.this.phone)) {
                    text = PasswordResetPayPage.this.answerEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(texta) && !TextUtils.isEmpty(textb) && !TextUtils.isEmpty(text)) {
                        answer = text;
                    } else {
                        ToastUtils2.show(PasswordResetPayPage.this.activity, StringRes.getString(StringKey.error_set_pwd_none));
                        return;
                    }
                } else {
                    // In the SMS flow the code is taken from the sender, not read from smsCodeEdit
                    // here.
                    smsCode = PasswordResetPayPage.this.smsCodeUtil.getSmsCode();
                    if (!TextUtils.isEmpty(texta) && !TextUtils.isEmpty(textb) && !TextUtils.isEmpty(smsCode)) {
                        // A non-empty code that the sender reports as invalid gets its own error
                        // toast, separate from the empty-field one.
                        if (PasswordResetPayPage.this.smsCodeUtil != null && !PasswordResetPayPage.this.smsCodeUtil.isSmsCodeValid()) {
                            ToastUtils2.show(PasswordResetPayPage.this.activity, StringRes.getString(StringKey.error_set_identify));
                            return;
                        }
                    } else {
                        ToastUtils2.show(PasswordResetPayPage.this.activity, StringRes.getString(StringKey.error_set_pwd_none));
                        return;
                    }
                }

                // A null or empty result means the pair passed; any other result is the message
                // shown to the user.
                text = ViewUtils.checkPayPassword(texta, textb, PasswordResetPayPage.this.userName, null);
                if (!TextUtils.isEmpty(text)) {
                    ToastUtils2.show(PasswordResetPayPage.this.activity, text);
                } else if (!TextUtils.isEmpty(PasswordResetPayPage.this.phone)) {
                    PasswordResetPayPage.this.callback.clickResetPwd(texta, smsCode);
                } else {
                    PasswordResetPayPage.this.callback.clickResetPwd(texta, PasswordResetPayPage.this.token, answer);
                }

            }
        });
        // Portrait uses fixed 15dp side margins for the button; landscape uses the same 25dp
        // margins as the form rows.
        LinearLayout.LayoutParams commitParams = new LinearLayout.LayoutParams(-1, ViewUtils.dip2px(this.activity, 45.0F));
        if (configuration.orientation == 1) {
            commitParams.leftMargin = ViewUtils.dip2px(this.activity, 15.0F);
            commitParams.rightMargin = ViewUtils.dip2px(this.activity, 15.0F);
        } else {
            commitParams.leftMargin = leftMargin;
            commitParams.rightMargin = rightMargin;
        }

        commitParams.bottomMargin = ViewUtils.dip2px(this.activity, 15.0F);
        formLayout.addView(this.commitButton, commitParams);
        // Only the form scrolls; the title bar stays fixed above it in pageLayout.
        ScrollView scrollView = new ScrollView(this.activity);
        params = new LinearLayout.LayoutParams(-1, -1);
        scrollView.addView(formLayout, new ViewGroup.LayoutParams(-1, -1));
        pageLayout.addView(scrollView, params);
        this.rootLayout.addView(pageLayout, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * The rebuild replaces smsCodeEdit and sendCodeView, so the old sender, still bound to the
     * discarded views, is destroyed and a new one is made for the new views.
     */
    public void onConfigurationChanged(Configuration configuration) {
        this.buildLayout(configuration);
        if (!TextUtils.isEmpty(this.phone)) {
            int remaining = 0;
            if (this.smsCodeUtil != null) {
                // remaining is read before onDestroy. For example, with 40 seconds left the new
                // sender restarts at 40; at 0, no countdown is started.
                remaining = this.smsCodeUtil.remaining;
                this.smsCodeUtil.onDestroy();
                // Nulling the field is required, since initSmsCodeUtil does nothing while it is
                // set.
                this.smsCodeUtil = null;
            }
            this.initSmsCodeUtil();
            // a countdown under way goes on on the new send view
            if (remaining > 0 && this.smsCodeUtil != null) {
                this.smsCodeUtil.startCountdown(remaining);
            }
        }
    }

    /**
     * Runs only while smsCodeUtil is null. If the constructor throws, the error is
     * only printed and smsCodeUtil stays null.
     */
    private void initSmsCodeUtil() {
        if (this.smsCodeUtil == null) {
            TraceLog.log("PassWordResetPayPage", "init SendSMSCodeUtil.");

            try {
                // Binds the sender to the current code field and send view, so this must run after
                // buildLayout has created them.
                smsCodeUtil = new SmsCodeSender(smsCodeEdit, sendCodeView);
                smsCodeUtil.setOnSendClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Asks the callback for a code with the reset scene name and the full,
                        // unmasked phone, then tells the sender that a request went out.
                        PasswordResetPayPage.this.callback.clickRequestSMSCode("MOBILE_QCOIN_RESET", PasswordResetPayPage.this.phone);
                        PasswordResetPayPage.this.smsCodeUtil.onSmsCodeRequested();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The same object for the life of this page, even after rotation.
     */
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    public void enableCommit() {
        this.commitButton.setEnabled(true);
    }

    /**
     * A disabled view receives no clicks, so commits stop until enableCommit is called.
     */
    public void disableCommit() {
        this.commitButton.setEnabled(false);
    }

    public TextView getCommitButton() {
        return this.commitButton;
    }

    /**
     * Trimmed, matching the password the click handler sends.
     */
    public String getPayPwd() {
        return this.payPwdEdit.getText().toString().trim();
    }

    /**
     * The callback is told first, with this class's name, and the SMS sender is reset afterwards,
     * only in the phone flow.
     */
    public void onBackClick() {
        this.callback.goBack(PasswordResetPayPage.class.getName(), 200);
        if (!TextUtils.isEmpty(this.phone) && this.smsCodeUtil != null) {
            this.smsCodeUtil.reset();
        }

    }

    /**
     * Uses smsCodeUtil directly, so call it only in the phone flow after a sender exists; the same
     * holds for the methods below.
     */
    public void startCountdown(int seconds) {
        this.smsCodeUtil.startCountdown(seconds);
    }

    public void cancelCountdown() {
        this.smsCodeUtil.cancelCountdown();
    }

    /**
     * SmsPageCallback lifecycle calls go to the current sender, which after a rotation is the
     * newly built one.
     */
    @Override
    public void onResume() {
        this.smsCodeUtil.onResume();
    }

    @Override
    public void onDestroy() {
        this.smsCodeUtil.onDestroy();
    }

    @Override
    public void setSmsCode(String code) {
        this.smsCodeUtil.setSmsCode(code);
    }

    @Override
    public void onPause() {
        this.smsCodeUtil.onPause();
    }

}
