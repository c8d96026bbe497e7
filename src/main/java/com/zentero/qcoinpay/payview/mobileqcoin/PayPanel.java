/*
 * Builds an Android payment panel entirely in code and drives which page it shows. The top part is
 * an amount and account summary; below it, pageLayout holds one page chosen by a state constant:
 * typed password, mobile password on a secure keyboard, a set-password prompt, or a no-more
 * notice. The constructor creates the root InterceptLayout and the loading overlay, and
 * showPayInfo or renderLayout must run before showState because showState fills pageLayout, which
 * renderLayout creates. The secure keyboard is attached to the handler's root view group on
 * demand, and its callbacks store the entered secret in keyboardPwd and press the mobile buy
 * button. Buy, reset and set-password actions go to the PayListener2 handler, and orientation
 * changes re-render the panel and reopen the keyboard if it had been shown.
 */
package com.zentero.qcoinpay.payview.mobileqcoin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.listener.PayListener2;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.image.ResourceLoader;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.LoadingView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ScreenUtils;
import com.zentero.qcoinpay.utils.ViewUtils;
import com.zentero.qcoinpay.utils.ToastUtils2;

public class PayPanel {

    /**
     * State ids passed to showState and kept in state; each one picks the page that pageLayout
     * holds.
     */
    public static final int STATE_PWD_INPUT = 0;
    public static final int STATE_MOBILE_INPUT = 1;
    public static final int STATE_SET_PWD = 2;
    public static final int STATE_SET_MOBILE_PWD = 3;
    public static final int STATE_NO_MORE = 4;

    public Activity activity;
    public PayListener2 payHandler;
    public PayInfo payInfo;
    /**
     * Container below the amount summary whose only child is the page for the current state;
     * created by the first renderLayout and emptied by later ones.
     */
    public LinearLayout pageLayout;
    public RelativeLayout findPwdContainer;
    public LinearLayout mobileLayout;
    public LinearLayout setPwdLayout;
    public LinearLayout noMoreLayout;
    public LinearLayout pwdLayout;
    public TextView mobileButton;
    public TextView pwdButton;
    public RelativeLayout findMobileContainer;
    public EditText pwdEdit;
    /**
     * Shows the masked length the keyboard reports through onChanged; tapping it opens the secure
     * keyboard.
     */
    public MobileKeyBoardEditView mobilePwdView;
    public KeyboardView keyboardView;
    /**
     * Secret read from keyboardView.getSec() when the keyboard completes; resetInputs sets it to
     * "", and it stays null until one of these runs. The mobile buy button refuses to submit while
     * it is empty.
     */
    public String keyboardPwd;
    public KeyboardView.OnKeyboardLegalActionListener keyboardListener;
    /**
     * Set true by showKeyboard when it loads a keyboard; onConfigurationChanged checks it to
     * decide whether to reopen the keyboard after rotation.
     */
    public boolean keyboardShown;
    /**
     * Vertical gap of 8dp between rows on the mobile, no-more and set-password pages.
     */
    public int gapPx;
    public LinearLayout contentLayout;
    public CustomScrollView scrollView;
    public ResourceLoader buttonStyler;
    public LoadingView loadingView;
    /**
     * Row width for the mobile, no-more and set-password pages, computed once at construction from
     * the shorter screen side.
     */
    public int contentWidth;

    /**
     * Last id passed to showState; onConfigurationChanged replays it after rebuilding the layout.
     */
    public int state;
    public final String TAG = "ModuleQCion";
    /**
     * Type of keyboard currently loaded; starts at 0, and showKeyboard only builds a new keyboard
     * when the requested type differs.
     */
    public int keyboardType;
    public InterceptLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public PayPanel(final Activity activity, final PayListener2 payHandler) {
        // The callbacks use keyboardView, mobileButton and mobilePwdView, which do not exist yet,
        // so they only work once the mobile page is built and the keyboard has been shown.
        keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
            @Override
            public void onCompleted() {
                // The secret is stored before the click, because the buy button's handler reads
                // keyboardPwd; resetPosition then scrolls the page back down.
                keyboardPwd = keyboardView.getSec();
                mobileButton.performClick();
                resetPosition();
            }

            @Override
            public void onError(int errorCode) {
                StringKey errorKey;
                // Maps keyboard error codes to messages: 200 gives illegal_input_repeat, 300
                // illegal_input_loopup, 400 illegal_input_loopdown, and any other code
                // illegal_input_other; for example, code 300 shows the loopup message.
                switch (errorCode) {
                    case 200:
                        errorKey = StringKey.illegal_input_repeat;
                        break;
                    case 300:
                        errorKey = StringKey.illegal_input_loopup;
                        break;
                    case 400:
                        errorKey = StringKey.illegal_input_loopdown;
                        break;
                    default:
                        errorKey = StringKey.illegal_input_other;
                        break;
                }

                ToastUtils2.show(activity.getApplicationContext(), StringRes.getString(errorKey));
            }

            @Override
            public void onChanged(int mask) {
                // The mask value is passed straight through as the number of filled positions the
                // field shows.
                mobilePwdView.setLength(mask);
            }
        };
        keyboardShown = false;
        this.activity = activity;
        this.payHandler = payHandler;
        buttonStyler = ResourceLoader.getInstance(activity);
        loadingView = new LoadingView(activity);
        // initLayout reads activity, so it has to run after the fields above are assigned.
        initLayout();
    }

    private void initLayout() {
        // Created empty here; renderLayout adds the content tree to it later.
        rootLayout = new InterceptLayout(activity);
        gapPx = ViewUtils.dip2px(activity, 8);
        // Computed once because the shorter screen side is the same in both orientations, so
        // rotation does not change it.
        contentWidth = computeContentWidth();
    }

    /**
     * Root view that hides the loading overlay on any touch that passes through it; it returns the
     * default interception result, so touches still reach the children.
     */
    public class InterceptLayout extends RelativeLayout {

        public InterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            hideLoading();
            boolean b = super.onInterceptTouchEvent(ev);
            TraceLog.debug(TAG, "onInterceptTouchEvent = " + b);
            return b;
        }

    }

    private int computeContentWidth() {
        // The margin is 3 × 18 = 54dp. For example, if dip2px turns 54dp into 162px and the
        // shorter side is 1080px, the content width is 918px.
        int margin = ViewUtils.dip2px(activity, 18 * 3);
        int width = 0;
        // use the shorter screen side so the width fits both orientations
        if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity))
            width = ScreenUtils.getScreenHeight(activity);
        else
            width = ScreenUtils.getScreenWidth(activity);

        return width - margin;
    }

    public void showPayInfo(final PayInfo payInfo) {
        // Renders with the activity's current configuration, so the orientation decides the
        // margins and arrangement.
        renderLayout(payInfo, ViewUtils.getConfiguration(activity));
    }

    /**
     * The first call builds rootLayout → contentLayoutRoot, which holds contentLayout and the
     * loading overlay; later calls empty and refill the same containers. payInfo is stored only on
     * the first call, and later renders read the field, which setPayInfo can replace.
     */
    public void renderLayout(final PayInfo payInfo, final Configuration newConfig) {

        if (null == this.contentLayout) {
            this.payInfo = payInfo;
            RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            RelativeLayout contentLayoutRoot = new RelativeLayout(activity);
            rootLayout.addView(contentLayoutRoot, wp);
            contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams wp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayoutRoot.addView(contentLayout, wp1);
            // Added after contentLayout so the overlay is drawn over the content.
            contentLayoutRoot.addView(loadingView);
            pageLayout = new LinearLayout(activity);

        } else {
            // Emptying contentLayout also detaches pageLayout, so it can be added again below
            // without already having a parent; pageLayout is emptied so showState can attach the
            // current page again.
            this.contentLayout.removeAllViews();
            this.pageLayout.removeAllViews();
        }

        LinearLayout.LayoutParams wp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Landscape adds 25dp margins on both sides; portrait uses the full width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            wp2.leftMargin = ViewUtils.dip2px(activity, 25);
            wp2.rightMargin = ViewUtils.dip2px(activity, 25);
        } else {
            wp2.leftMargin = 0;
            wp2.rightMargin = 0;
        }

        LinearLayout amountView = buildAmountLayout(newConfig);

        contentLayout.addView(amountView, wp2);
        // The summary and the page share one params object, so both get the same side margins.
        contentLayout.addView(pageLayout, wp2);
    }

    /**
     * Builds a vertical column: the amount row, a divider in portrait, the account and Q-coin
     * rows, then either a bottom rule (landscape) or a bordered white background (portrait). It
     * reads this.payInfo, so payInfo must be set first.
     */
    private LinearLayout buildAmountLayout(Configuration newConfig) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout amountView = new LinearLayout(activity);
        amountView.setOrientation(LinearLayout.HORIZONTAL);
        TextView amountTip = new TextView(activity);
        amountTip.setTextColor(0xFF333333);
        amountTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        amountTip.setText(StringRes.getString(StringKey.pay_amount));
        amountView.addView(amountTip);

        TextView amount = new TextView(activity);
        amount.setSingleLine();
        amount.setTextColor(0xFFFB6A00);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        amount.setText(payInfo.amount);
        amountView.addView(amount);

        TextView unitMoney = new TextView(activity);
        unitMoney.setTextColor(0xFF666666);
        unitMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        unitMoney.setText(StringRes.getString(StringKey.tip_yuan));
        amountView.addView(unitMoney);

        LinearLayout.LayoutParams amountWp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        amountWp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            amountWp.topMargin = ViewUtils.dip2px(activity, 10);
        } else {
            amountWp.topMargin = ViewUtils.dip2px(activity, 15);
        }
        ll.addView(amountView, amountWp);

        // The divider between the amount and the info rows appears only in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView divider = new ImageView(activity);
            divider.setBackgroundColor(0xFFDDDDDD);
            LinearLayout.LayoutParams divider_wp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            divider_wp.topMargin = ViewUtils.dip2px(activity, 15);
            divider_wp.bottomMargin = ViewUtils.dip2px(activity, 15);
            ll.addView(divider, divider_wp);
        }

        ll.addView(buildPayInfoLayout(newConfig), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Landscape ends the block with a 2px grey line instead of a bordered box.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ll.setPadding(0, 0, 0, 0);
            ImageView divider = new ImageView(activity);
            divider.setBackgroundColor(0xFFCCCCCC);
            ll.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        } else {
            // Portrait indents 15dp on the left and draws a white fill with a 1px grey border.
            ll.setPadding(ViewUtils.dip2px(activity, 15), 0, 0, 0);
            ll.setBackgroundDrawable(DrawableFactory.createBorderDrawable(0xFFFFFFFF, 0, 0xFFDDDDDD, 1));
        }
        return ll;
    }

    /**
     * Records the state, then swaps pageLayout's child. The typed-password page rebuilds its
     * children on every call; the other pages are cached after their first build. An id outside
     * the five constants only updates state and logs. pageLayout must already exist.
     */
    public void showState(int stateId) {
        state = stateId;
        TraceLog.debug(TAG, "showTargetContent state is : " + stateId);
        if (stateId == STATE_PWD_INPUT) {
            if (null == pwdLayout) {
                pwdLayout = new LinearLayout(activity);
                pwdLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                pwdLayout.removeAllViews();
            }

            // A new EditText is made on every call, so typed text is lost whenever this state is
            // shown again, including the replay after rotation.
            pwdEdit = new EditText(activity);
            int leftSpace = ViewUtils.dip2px(activity, 15);
            pwdEdit.setPadding(leftSpace, 0, leftSpace, 0);
            pwdEdit.setBackgroundDrawable(DrawableFactory.createBorderDrawable(0xFFFFFFFF, 0, 0xFFDDDDDD, 1));
            pwdEdit.setSingleLine();
            pwdEdit.setTextColor(0xFF666666);
            pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pwdEdit.setHint(StringRes.getString(StringKey.tip_paypwd));
            pwdEdit.setHintTextColor(0xFF999999);
            pwdEdit.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);

            Configuration newConfig = ViewUtils.getConfiguration(activity);
            int height;
            int topMargin;
            // The field is 45dp tall in landscape and 50dp in portrait; the margins above and
            // below are 15dp in both.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = ViewUtils.dip2px(activity, 45);
                topMargin = ViewUtils.dip2px(activity, 15);
            } else {
                height = ViewUtils.dip2px(activity, 50);
                topMargin = ViewUtils.dip2px(activity, 15);
            }

            LinearLayout.LayoutParams wp_0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            wp_0.setMargins(0, topMargin, 0, topMargin);
            pwdLayout.addView(pwdEdit, wp_0);

            findPwdContainer = new RelativeLayout(activity);
            // buildFindPwdButton fills findPwdContainer, so the container must be assigned first.
            buildFindPwdButton(payInfo);
            pwdLayout.addView(findPwdContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            pwdButton = new TextView(activity);
            pwdButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // When the trimmed input is empty, the overlay shows its tip at the field's
                    // position. For example, a page top of 300 plus a field top of 15 gives 315;
                    // both values are relative to their parents.
                    String pwdStr = pwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pwdStr)) {
                        showLoading(getPageLayout().getTop() + pwdEdit.getTop() , getPageLayout().getLeft(), StringRes.getString(StringKey.error_pwd_none));
                        return;
                    }
                    // The typed-password path passes false as the last argument; the keyboard path
                    // passes true.
                    payHandler.clickBuy(pwdButton, "MOBILE_QCOIN", null, pwdStr, null, false);
                }
            });
            pwdButton.setBackgroundDrawable(DrawableFactory.createStateDrawable(0xFFFB6A00, 0xFFCCCCCC, 0xFFE15F00, ViewUtils.dip2px(activity, 3)));
            pwdButton.setGravity(Gravity.CENTER);
            pwdButton.setTextColor(0xFFFFFFFF);
            pwdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            pwdButton.setText(StringRes.getString(StringKey.paymode_btn_nor));
            LinearLayout.LayoutParams wp_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dip2px(activity, 45));
            wp_1.topMargin = ViewUtils.dip2px(activity, 25);
            wp_1.bottomMargin = ViewUtils.dip2px(activity, 25);
            // Only portrait indents the button by 15dp on each side.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                wp_1.leftMargin = ViewUtils.dip2px(activity, 15);
                wp_1.rightMargin = ViewUtils.dip2px(activity, 15);
            }
            pwdLayout.addView(pwdButton, wp_1);

            pageLayout.removeAllViews();
            pageLayout.addView(pwdLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        } else if (stateId == STATE_MOBILE_INPUT) {
            // Built once and reused, so the field, find link and button keep their listeners and
            // layout across calls and rotations.
            if (null == mobileLayout) {
                mobileLayout = new LinearLayout(activity);
                mobileLayout.setOrientation(LinearLayout.VERTICAL);
                mobilePwdView = new MobileKeyBoardEditView(activity);
                mobilePwdView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Opens the secure keyboard with the type ViewUtils picks for the
                        // activity.
                        setKeyboardType(PayPanel.this, ViewUtils.getKeyboardType(activity));
                    }
                });

                LinearLayout.LayoutParams mobilePwd_wp = new LinearLayout.LayoutParams(contentWidth, ViewUtils.dip2px(activity, 45));
                mobilePwd_wp.setMargins(0, gapPx, 0, 0);
                mobileLayout.addView(mobilePwdView, mobilePwd_wp);

                findMobileContainer = new RelativeLayout(activity);
                buildFindMobilePwdButton(payInfo);
                mobileLayout.addView(findMobileContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                mobileButton = new TextView(activity);
                mobileButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // keyboardPwd is filled only when the keyboard completes, so a tap before
                        // completion, or after resetInputs, shows the failure toast.
                        if (TextUtils.isEmpty(keyboardPwd)) {
                            ToastUtils2.show(activity, StringRes.getString(StringKey.mp_check_fail));
                            return;
                        }
                        if (TextUtils.isEmpty(keyboardPwd)) {
                            ToastUtils2.show(activity, StringRes.getString(StringKey.mp_check_fail));
                            return;
                        }
                        // Sends the keyboard secret with the last argument set to true.
                        payHandler.clickBuy(mobileButton, "MOBILE_QCOIN", null, keyboardPwd, null, true);
                    }
                });
                buttonStyler.setStateBackground(mobileButton, -1073741814, -1073741813, -1073741814);
                mobileButton.setGravity(Gravity.CENTER);
                mobileButton.setTextColor(0xFFFFFFFF);
                // setTextSize(float) uses scaled-pixel units, so this text follows the user's font
                // scale.
                mobileButton.setTextSize(16);
                mobileButton.setText(StringRes.getString(StringKey.paymode_btn_nor));
                LinearLayout.LayoutParams buy_wp = new LinearLayout.LayoutParams(contentWidth, ViewUtils.dip2px(activity, 45));
                buy_wp.topMargin = gapPx;
                mobileLayout.addView(mobileButton, buy_wp);
            }

            pageLayout.removeAllViews();
            pageLayout.addView(mobileLayout);
            // After 200ms, dismissMobileKeyboard clicks mobilePwdView when the page is on screen,
            // and that click runs showKeyboard.
            runAfterDelay(200);

        } else if (stateId == STATE_NO_MORE) {
            // Built once; the text does not depend on payInfo, so the cached page stays valid.
            if (null == noMoreLayout) {
                noMoreLayout = new LinearLayout(activity);
                noMoreLayout.setOrientation(LinearLayout.VERTICAL);

                TextView top = new TextView(activity);
                top.setTextSize(16);
                top.setTextColor(0xFFD90000);
                top.setText(StringRes.getString(StringKey.tip_nomore));
                noMoreLayout.addView(top);

                TextView tip = new TextView(activity);
                tip.setTextSize(12);
                tip.setTextColor(0xFF888888);
                StringBuilder sb = new StringBuilder();
                sb.append(StringRes.getString(StringKey.tip_nomore2));
                // The font tag gives the middle segment a darker colour than the rest of the tip.
                sb.append("<font color='#333333'>");
                sb.append("billing.example");
                sb.append("</font>");
                sb.append(StringRes.getString(StringKey.tip_nomore3));
                tip.setText(Html.fromHtml(sb.toString()));
                LinearLayout.LayoutParams tip_wp = new LinearLayout.LayoutParams(contentWidth, ViewUtils.dip2px(activity, 45));
                tip_wp.topMargin = gapPx;
                noMoreLayout.addView(tip, tip_wp);
            }

            pageLayout.removeAllViews();
            pageLayout.addView(noMoreLayout);

        } else if (stateId == STATE_SET_PWD) {
            // STATE_SET_PWD and STATE_SET_MOBILE_PWD share setPwdLayout; each branch rebuilds it
            // when the other branch built it last.
            if (null == setPwdLayout || !Integer.valueOf(STATE_SET_PWD).equals(setPwdLayout.getTag())) {
                setPwdLayout = new LinearLayout(activity);
                setPwdLayout.setTag(STATE_SET_PWD);
                setPwdLayout.setOrientation(LinearLayout.VERTICAL);

                final TextView button = new TextView(activity);
                button.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The button disables itself before the handler opens the window, and it
                        // is passed to showNewWindow.
                        button.setEnabled(false);
                        payHandler.showNewWindow("MOBILE_QCOIN", payInfo.loginName, button);
                    }
                });
                buttonStyler.setStateBackground(button, -1073741814, -1073741813, -1073741814);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(0xFFFFFFFF);
                button.setTextSize(16);
                button.setText(StringRes.getString(StringKey.tip_setpaypwd));
                LinearLayout.LayoutParams set_wp = new LinearLayout.LayoutParams(contentWidth, ViewUtils.dip2px(activity, 45));
                set_wp.topMargin = gapPx;
                setPwdLayout.addView(button, set_wp);

                TextView tip = new TextView(activity);
                tip.setTextSize(12);
                tip.setTextColor(0xFF888888);
                tip.setText(StringRes.getString(StringKey.tip_nopaypwd));
                setPwdLayout.addView(tip);
            }

            pageLayout.removeAllViews();
            pageLayout.addView(setPwdLayout);
        } else if (stateId == STATE_SET_MOBILE_PWD) {
            if (null == setPwdLayout || !Integer.valueOf(STATE_SET_MOBILE_PWD).equals(setPwdLayout.getTag())) {
                setPwdLayout = new LinearLayout(activity);
                setPwdLayout.setTag(STATE_SET_MOBILE_PWD);
                setPwdLayout.setOrientation(LinearLayout.VERTICAL);

                TextView button = new TextView(activity);
                button.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // This button does not disable itself, and it passes false as the last
                        // argument.
                        payHandler.clickSetMobilePwd(payInfo.mobilePwdAccount, payInfo.mobilePwdToken, payInfo.mobilePwdExtra, false);
                    }
                });
                buttonStyler.setStateBackground(button, -1073741814, -1073741813, -1073741814);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(0xFFFFFFFF);
                button.setTextSize(16);
                button.setText(StringRes.getString(StringKey.tip_setmobilepwd));
                LinearLayout.LayoutParams set_wp = new LinearLayout.LayoutParams(contentWidth, ViewUtils.dip2px(activity, 45));
                set_wp.topMargin = gapPx;
                setPwdLayout.addView(button, set_wp);

                TextView tip = new TextView(activity);
                tip.setTextSize(12);
                tip.setTextColor(0xFF888888);
                tip.setText(StringRes.getString(StringKey.tip_nomobilepwd));
                setPwdLayout.addView(tip);
            }

            pageLayout.removeAllViews();
            pageLayout.addView(setPwdLayout);
        }
    }

    public LinearLayout getMobileLayout() {
        return mobileLayout;
    }

    /**
     * Static entry point used by the mobile field's click listener.
     */
    public static void setKeyboardType(PayPanel payPanel, int type) {
        payPanel.showKeyboard(type);
    }

    /**
     * Creates the keyboard view on first use. When the type changes, it clears the inputs,
     * detaches the old keyboard, loads the new layout, attaches it at the bottom of the handler's
     * root and scrolls the field above it. When the type is the same, it only makes the view
     * visible again, for example after hideKeyboard.
     */
    private void showKeyboard(int type) {
        if (null == keyboardView) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }

        if (keyboardType != type) {
            keyboardShown = true;
            keyboardType = type;
            // Passing true removes keyboardView from its current parent, so addKeyboard can add it
            // again without a parent conflict.
            resetInputs(true);
            // Scrolls back to 0 and clears any padding from an earlier shift before the new
            // position is measured.
            resetPosition();

            KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity, type);
            Keyboard keyboard = new Keyboard(activity, keyboardInfo);
            keyboardView.setKeyboard(keyboard);
            // The argument is not used by addKeyboard. The value it returns is the keyboard's
            // top on screen.
            int realTopPosition = addKeyboard(ViewUtils.dip2px(activity, 230));
            TraceLog.debug(TAG, "real_top_position is : " + realTopPosition);
            // The keyboard's top is computed from the model's height, so the shift can be worked
            // out before the keyboard is laid out.
            updateMobilePwdPosition(realTopPosition);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resizes the handler's root to the full display minus the status bar, rebuilds the summary,
     * replays the current page and reopens the keyboard if it had been shown. For example, with
     * type 1 loaded, turning to landscape calls showKeyboard(2); the type differs, so the keyboard
     * is rebuilt and the field shifted again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ViewGroup rootViewGroup = payHandler.getRootViewGroup();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        rootViewGroup.getLayoutParams().width = dm.widthPixels;
        rootViewGroup.getLayoutParams().height = dm.heightPixels - ViewUtils.getStatusBarHeight(activity);

        renderLayout(payInfo, newConfig);

        // Needed because renderLayout emptied pageLayout; without it the page area would stay
        // blank.
        showState(state);

        if (!keyboardShown) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showKeyboard(1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showKeyboard(2);
        }
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * Adds a right-aligned link. When resetAccount is empty, a click opens the reset window using
     * the payInfo passed in; otherwise it starts the mobile set-password flow from the current
     * field with false. The link becomes INVISIBLE, which keeps its space in the row, only when
     * resetAccount and resetToken are both empty. For example, an empty account with a token
     * leaves it visible, and a click opens the reset window.
     */
    private void buildFindPwdButton(final PayInfo payInfo) {
        findPwdContainer.removeAllViews();
        final TextView button = new TextView(activity);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(0xFF0C67FF);
        button.setText(StringRes.getString(StringKey.tip_findpassword));
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The link disables itself on each click, on both paths.
                button.setEnabled(false);
                if (TextUtils.isEmpty(payInfo.resetAccount)) {
                    payHandler.showNewWindow("MOBILE_QCOIN_RESET", payInfo.loginName, payInfo.resetAccount, payInfo.resetToken, payInfo.resetExtra, button);
                } else {
                    PayInfo current = PayPanel.this.payInfo;
                    payHandler.clickSetMobilePwd(current.mobilePwdAccount, current.mobilePwdToken, current.mobilePwdExtra, false);
                }
            }
        });
        RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        findPwdContainer.addView(button, wp);

        if (TextUtils.isEmpty(payInfo.resetAccount) && TextUtils.isEmpty(payInfo.resetToken)) {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Right-aligned link that starts the mobile set-password flow with true, reading the current
     * payInfo field when clicked. It is hidden but keeps its space if any of the three mobile
     * password fields is empty.
     */
    private void buildFindMobilePwdButton(final PayInfo payInfo) {
        findMobileContainer.removeAllViews();
        final TextView button = new TextView(activity);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(0xFF0C67FF);
        button.setText(StringRes.getString(StringKey.tip_findpassword));
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                PayInfo current = PayPanel.this.payInfo;
                payHandler.clickSetMobilePwd(current.mobilePwdAccount, current.mobilePwdToken, current.mobilePwdExtra, true);
            }
        });
        RelativeLayout.LayoutParams wp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        findMobileContainer.addView(button, wp);

        if (TextUtils.isEmpty(payInfo.mobilePwdAccount) || TextUtils.isEmpty(payInfo.mobilePwdToken) || TextUtils.isEmpty(payInfo.mobilePwdExtra)) {
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds two label/value pairs: the login name and the Q-coin balance. Landscape places them
     * side by side with a 50dp gap; portrait stacks them with a 15dp gap. Both get a 15dp bottom
     * margin. The local rootLayout hides the field of the same name.
     */
    public LinearLayout buildPayInfoLayout(Configuration newConfig) {
        LinearLayout rootLayout = new LinearLayout(activity);

        LinearLayout gameName = new LinearLayout(activity);
        gameName.setOrientation(LinearLayout.HORIZONTAL);
        TextView bridge = new TextView(activity);
        bridge.setTextColor(0xFF333333);
        bridge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bridge.setText(StringRes.getString(StringKey.tip_logname));
        gameName.addView(bridge);
        TextView target = new TextView(activity);
        target.setTextColor(0xFF666666);
        target.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        target.setText(payInfo.loginName);
        gameName.addView(target);

        LinearLayout money = new LinearLayout(activity);
        money.setOrientation(LinearLayout.HORIZONTAL);
        TextView bridge3 = new TextView(activity);
        bridge3.setTextColor(0xFF333333);
        bridge3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bridge3.setText(StringRes.getString(StringKey.tip_qcoin_amount));
        money.addView(bridge3);
        TextView target2 = new TextView(activity);
        target2.setTextColor(0xFF666666);
        target2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The count is joined with the unit string, with nothing in between.
        target2.setText(payInfo.qcoinAmount + StringRes.getString(StringKey.tip_ge));
        money.addView(target2);

        LinearLayout.LayoutParams money_wp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            money_wp.leftMargin = ViewUtils.dip2px(activity, 50);
        } else {
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            money_wp.topMargin = ViewUtils.dip2px(activity, 15);
        }

        money_wp.bottomMargin = ViewUtils.dip2px(activity, 15);
        rootLayout.addView(gameName);
        rootLayout.addView(money, money_wp);
        return rootLayout;
    }

    /**
     * Checks only the visibility flag, not whether the view is still attached to a parent.
     */
    public boolean isKeyboardShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE keeps the view attached, so a later showKeyboard with the same type can show it again
     * with setVisibility alone.
     */
    public void hideKeyboard() {
        if (keyboardView != null)
            keyboardView.setVisibility(View.GONE);
    }

    /**
     * The overlay serves as a tip placed at the given position; bringToFront keeps it above the
     * content, and the next touch on rootLayout hides it.
     */
    public void showLoading(int top, int left, String tip) {
        loadingView.setTip(top, left, tip);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    public void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * location[1] is the field's top edge on screen, and 10dp is added to it. If that value is at
     * or above the keyboard's top, nothing moves. For example, a top of 1500 plus 30px gives 1530;
     * with the keyboard top at 1400, the content shifts by 130.
     */
    private void updateMobilePwdPosition(int realTopPosition) {
        int[] location = new int[2];
        mobilePwdView.getLocationOnScreen(location);
        int bottomMargin = ViewUtils.dip2px(activity, 10);
        int bottom = location[1] + bottomMargin;
        TraceLog.debug(TAG, "mMobilePwdView Bottom : " + bottom);
        if (bottom <= realTopPosition) {
            TraceLog.debug(TAG, "updatePosition bottom <= keyboardtop");
            return;
        }
        shiftContent(bottom - realTopPosition);
    }

    // pads the mobile layout so the scroll view can move it above the keyboard
    private void shiftContent(int up) {
        TraceLog.debug(TAG, "updateSelfParam up is : " + up);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int statusHeight = ViewUtils.getStatusBarHeight(activity);
        // The bottom padding equals the display height minus the status bar, which gives the
        // scroll view room to scroll up by the given amount. For example, 1920 - 63 = 1857px.
        int bottom = dm.heightPixels - statusHeight;

        mobileLayout.setPadding(0, 0, 0, bottom);
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Adding it again with new params centers the layout horizontally at its wrapped width.
        pageLayout.removeView(mobileLayout);
        pageLayout.addView(mobileLayout, params);
        ViewUtils.smoothScrollTo(activity, scrollView, up, 500);
    }

    // attaches the keyboard at the bottom of the root view and returns its top on screen
    private int addKeyboard(int marginTop) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        ViewGroup rootViewGroup = payHandler.getRootViewGroup();
        // FrameLayout params with bottom gravity assume the handler's root is a FrameLayout.
        rootViewGroup.addView(keyboardView, lp);
        // The height comes from the Keyboard model because the view has not been measured yet at
        // this point.
        int keyboardHeight = keyboardView.getKeyboard().getHeight();
        int[] location = new int[2];
        rootViewGroup.getLocationOnScreen(location);
        // For example, a root top of 63, a root height of 1857 and a keyboard height of 700 give a
        // keyboard top of 1220.
        return location[1] + rootViewGroup.getHeight() - keyboardHeight;
    }


    /**
     * Scrolls back to the top over 500ms, then clears the mobile page's padding after the same
     * delay so the content does not jump mid-scroll. mobileLayout must exist when the delayed step
     * runs.
     */
    public void resetPosition() {
        TraceLog.debug(TAG, "enter clear position.");
        ViewUtils.smoothScrollTo(activity, scrollView, 0, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMobileLayout().setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    /**
     * Clears the field, resets the keyboard and empties keyboardPwd. The keyboard is detached only
     * when the argument is true; with false it stays attached but reset.
     */
    public void resetInputs(boolean showOrHide) {
        if (null != mobilePwdView) {
            mobilePwdView.clear();
        }

        if (null != keyboardView) {
            ViewParent parent = keyboardView.getParent();
            if (null != parent && showOrHide) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
            keyboardView.reset();
        }

        keyboardPwd = "";
    }

    public void setScrollView(CustomScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Acts only while the mobile page is current and its field is on screen; the click runs the
     * field's listener, which calls showKeyboard.
     */
    private void dismissMobileKeyboard() {
        if (null != mobilePwdView && mobilePwdView.isShown() && state == STATE_MOBILE_INPUT) {
            mobilePwdView.performClick();
        }
    }

    public static void dismissMobileKeyboardOnUi(PayPanel panel) {
        panel.dismissMobileKeyboard();
    }

    /**
     * Sleeps on a new background thread and then goes back to the UI thread, because views may
     * only be touched there. If the sleep is interrupted, the trace is printed and the call still
     * goes ahead early.
     */
    public void runAfterDelay(final int delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissMobileKeyboardOnUi(PayPanel.this);
                    }
                });
            }
        }).start();
    }

    public EditText getPwdEdit() {
        return pwdEdit;
    }

    public LinearLayout getPageLayout() {
        return pageLayout;
    }

    public TextView getPwdButton() {
        return pwdButton;
    }

    public TextView getMobileButton() {
        return mobileButton;
    }

    /**
     * Returns null before any reset or completion, "" after resetInputs, or the secret from the
     * last completion.
     */
    public String getKeyboardPwd() {
        return keyboardPwd;
    }
}
