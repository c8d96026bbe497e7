/*
 * Shows a form where the user re-enters a mobile payment password on a custom secure keyboard,
 * then passes the result to PayController. buildLayout puts a scroll view and content layout in
 * place, and updateViewByDirection fills them with a portrait or landscape form. Tapping the input
 * field calls showKeyboard, which attaches a KeyboardView to the controller's root view and
 * scrolls the form up if the keyboard would cover the field. The keyboard listener updates the dot
 * count, stores the secret and its MD5, and enables the confirm button, which submits them through
 * payController.clickSetMobilePwd. The form views are created once and re-added on every
 * orientation rebuild.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.pay.PayController;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtils2;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * The view fields stay null until the first layout build creates them, so resetInputs and the
 * other public helpers check them for null before use.
 */
public class SetMobilePwdConfirmPage extends BasePage {

    /**
     * Used as the log tag for every TraceLog call in this class.
     */
    public static final String PAGE_TAG = "MimaSetConfirmActPage";
    /**
     * The single child of scrollView; updateViewByDirection empties it before each rebuild, and
     * moveLayoutUp re-adds formLayout to it.
     */
    public RelativeLayout contentLayout;
    /**
     * Holds the hint, input and confirm button; moveLayoutUp gives it extra bottom padding, and
     * finishInput or the next rebuild sets that padding back to zero.
     */
    public RelativeLayout formLayout;

    /**
     * 布局相关
     */
    public TextView hintView;
    /**
     * Only displays how many characters were entered, through setLength; the secret itself is read
     * from keyboardView.
     */
    public MobileKeyBoardEditView passwordInput;
    public TextView confirmButton;

    /**
     * 外层的scrollView
     */
    public CustomScrollView scrollView;
    /**
     * 键盘相关控件
     */
    public KeyboardView keyboardView;
    /**
     * 当前键盘是横竖屏
     */
    public int keyboardType = 0;// 0 初始值；1 竖屏；2 横屏

    /**
     * Provides the root view group the keyboard is attached to, back navigation, exit handling and
     * password submission.
     */
    public PayController payController;

    /**
     * The controller is assigned before initPage, so any overridden method that runs during
     * initPage already sees it.
     */
    public SetMobilePwdConfirmPage(Activity a, PayController payController) {
        super(a);
        this.payController = payController;
        initPage();
    }

    @Override
    public TitleBar createTitleBar() {
        // The back button hides the system soft keyboard before asking the controller to go back,
        // so the IME does not stay open over the previous page.
        TitleBar title = new TitleBar(activity, null);
        title.setTitle(StringRes.get(StringKey.set_confirm_mobile_pwd));
        title.setId(ViewUtils.generateViewId());
        title.setBackListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                ViewUtils.hideSoftInput(activity);
                payController.goBack();
            }
        });
        return title;
    }

    /**
     * Accepts only "IS_PORT" or "IS_LAND"; any other value is logged and ignored. A repeat of the
     * current direction does nothing, so for example two portrait calls build the form only once,
     * while a change from "IS_PORT" to "IS_LAND" empties contentLayout and runs buildLandLayout.
     */
    private void updateViewByDirection(String direction) {
        if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
            TraceLog.d(PAGE_TAG, "illegal param for updateViewByDirection!");
            return;
        }

        // this.direction is not declared in this class, so it comes from BasePage and starts with
        // whatever value BasePage gives it.
        if (direction.equals(this.direction)) {
            return;
        } else {
            this.direction = direction;
            contentLayout.removeAllViews();
            if ("IS_PORT".equals(this.direction)) {
                buildPortLayout();
            } else {
                buildLandLayout();
            }
        }
    }

    /**
     * Set by the keyboard's onCompleted and cleared to "" by resetInputs; the confirm button
     * refuses to submit while secPwd is empty.
     */
    public String secPwd;
    public String secPwdMd5;

    /**
     * Portrait form: full-width form, hint 45dp from the top, an input that spans the width less
     * 15dp on each side, and a 330x45dp confirm button 25dp below the input. Views that already
     * exist are reused; only their layout params and click handlers are set again.
     */
    private void buildPortLayout() {
        // form L
        if (formLayout == null) {
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        // The reused child views must be detached first, because Android throws when a view that
        // still has a parent is added again.
        formLayout.removeAllViews();
        // Clears any bottom padding moveLayoutUp added during an earlier keyboard session.
        formLayout.setPadding(0, 0, 0, 0);
        // The cast holds because formLayout was given RelativeLayout.LayoutParams when it was
        // created.
        RelativeLayout.LayoutParams formLp = (RelativeLayout.LayoutParams) formLayout
                .getLayoutParams();
        formLp.width = LayoutParams.MATCH_PARENT;
        formLp.height = LayoutParams.MATCH_PARENT;
        formLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // contentLayout was emptied just before this builder ran, so formLayout has no parent
        // here.
        contentLayout.addView(formLayout, formLp);

        // hint view
        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xff333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            hintView.setText(StringRes.get(StringKey.mobile_pwd_hint3));

            hintView.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        RelativeLayout.LayoutParams hintLp = (RelativeLayout.LayoutParams) hintView
                .getLayoutParams();
        hintLp.width = LayoutParams.WRAP_CONTENT;
        hintLp.height = LayoutParams.WRAP_CONTENT;
        hintLp.topMargin = ViewUtils.dp(activity, 45);
        hintLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        formLayout.addView(hintView, hintLp);

        // password L
        if (passwordInput == null) {
            passwordInput = new MobileKeyBoardEditView(activity);
            passwordInput.setId(ViewUtils.generateViewId());
            passwordInput.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        // The handler is set again on every build so the keyboard type matches the layout: 1 here,
        // 2 in the landscape builder.
        passwordInput.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                showKeyboard(1);
            }
        });
        RelativeLayout.LayoutParams pwdLp = (RelativeLayout.LayoutParams) passwordInput
                .getLayoutParams();
        pwdLp.width = LayoutParams.MATCH_PARENT;
        // 输入框固定高度
        pwdLp.height = ViewUtils.dp(activity, 55);
        pwdLp.leftMargin = ViewUtils.dp(activity, 15);
        pwdLp.rightMargin = ViewUtils.dp(activity, 15);
        pwdLp.topMargin = ViewUtils.dp(activity, 15);
        // Relies on the id given to hintView at creation; without an id, the BELOW rule could not
        // position the input.
        pwdLp.addRule(RelativeLayout.BELOW, hintView.getId());
        formLayout.addView(passwordInput, pwdLp);

        // 确定按钮
        if (confirmButton == null) {
            confirmButton = new TextView(activity);
            // Added only when the button is first created, so this one handler serves both
            // orientations. An empty secPwd shows the mp_check_fail toast instead of submitting.
            confirmButton.setOnClickListener(new
                                                     DebouncedClickListener() {
                                                         @Override
                                                         public void onSingleClick(View v) {
                                                             if (TextUtils.isEmpty(secPwd)) {
                                                                 ToastUtils2.show(activity, StringRes.get(StringKey.mp_check_fail));
                                                             } else {
                                                                 payController.clickSetMobilePwd(secPwd, secPwdMd5);
                                                             }
                                                         }
                                                     }
            );
            confirmButton.setBackgroundDrawable(DrawableFactory
                    .createRoundedBackground(0xfffb6a00,
                            0xffcccccc, 0xffe15f00,
                            ViewUtils.dp(activity, 3)));
            // Starts disabled; only the keyboard's onCompleted enables it.
            confirmButton.setEnabled(false);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setText(StringRes.get(StringKey.confirm));

            confirmButton.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }

        RelativeLayout.LayoutParams confirmLp = (RelativeLayout.LayoutParams) confirmButton
                .getLayoutParams();
        confirmLp.width = ViewUtils.dp(activity, 330);
        confirmLp.height = ViewUtils.dp(activity, 45);
        confirmLp.topMargin = ViewUtils.dp(activity, 25);
        confirmLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        confirmLp.addRule(RelativeLayout.BELOW, passwordInput.getId());
        formLayout.addView(confirmButton, confirmLp);
    }


    /**
     * Landscape form with the same reused views: hint 18dp from the top, and an input 330dp wide
     * centred under it instead of stretched with side margins.
     */
    private void buildLandLayout() {
        // form L
        if (formLayout == null) {
            formLayout = new RelativeLayout(activity);
            formLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        formLayout.removeAllViews();
        formLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams formLp = (RelativeLayout.LayoutParams) formLayout
                .getLayoutParams();
        formLp.width = LayoutParams.MATCH_PARENT;
        formLp.height = LayoutParams.MATCH_PARENT;
        formLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(formLayout, formLp);

        // hint view
        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xff333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            hintView.setText(StringRes.get(StringKey.mobile_pwd_hint3));

            hintView.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        RelativeLayout.LayoutParams hintLp = (RelativeLayout.LayoutParams) hintView
                .getLayoutParams();
        hintLp.width = LayoutParams.WRAP_CONTENT;
        hintLp.height = LayoutParams.WRAP_CONTENT;
        hintLp.topMargin = ViewUtils.dp(activity, 18);
        hintLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        formLayout.addView(hintView, hintLp);

        // password L
        if (passwordInput == null) {
            passwordInput = new MobileKeyBoardEditView(activity);
            passwordInput.setId(ViewUtils.generateViewId());
            passwordInput.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }
        passwordInput.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                showKeyboard(2);
            }
        });
        RelativeLayout.LayoutParams pwdLp = (RelativeLayout.LayoutParams) passwordInput
                .getLayoutParams();
        pwdLp.width = ViewUtils.dp(activity, 330);
        pwdLp.height = ViewUtils.dp(activity, 55);
        pwdLp.addRule(RelativeLayout.BELOW, hintView.getId());
        pwdLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pwdLp.topMargin = ViewUtils.dp(activity, 15);
        formLayout.addView(passwordInput, pwdLp);

        // 确定按钮
        if (confirmButton == null) {
            confirmButton = new TextView(activity);
            confirmButton.setOnClickListener(new
                                                     DebouncedClickListener() {
                                                         @Override
                                                         public void onSingleClick(View v) {
                                                             if (TextUtils.isEmpty(secPwd)) {
                                                                 ToastUtils2.show(activity, StringRes.get(StringKey.mp_check_fail));
                                                             } else {
                                                                 payController.clickSetMobilePwd(secPwd, secPwdMd5);
                                                             }
                                                         }
                                                     }
            );
            confirmButton.setBackgroundDrawable(DrawableFactory
                    .createRoundedBackground(0xfffb6a00,
                            0xffcccccc, 0xffe15f00,
                            ViewUtils.dp(activity, 3)));
            confirmButton.setEnabled(false);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            confirmButton.setTextColor(Color.WHITE);
            confirmButton.setText(StringRes.get(StringKey.confirm));

            confirmButton.setLayoutParams(new RelativeLayout.LayoutParams(
                    0, 0));
        }

        RelativeLayout.LayoutParams confirmLp = (RelativeLayout.LayoutParams) confirmButton
                .getLayoutParams();

        confirmLp.width = ViewUtils.dp(activity, 330);
        confirmLp.height = ViewUtils.dp(activity, 45);
        confirmLp.topMargin = ViewUtils.dp(activity, 25);
        confirmLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        confirmLp.addRule(RelativeLayout.BELOW, passwordInput.getId());
        formLayout.addView(confirmButton, confirmLp);
    }


    /**
     * Creates the KeyboardView once. When the requested type differs from keyboardType (always on
     * the first call, where keyboardType is 0), it clears the input, builds a standard keyboard
     * for that type, attaches it to the root and scrolls if needed. A repeat of the same type only
     * makes the existing keyboard visible again, for example after hideKeyboard.
     */
    private void showKeyboard(int type) {
        // =========创建虚拟键盘======
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);

            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }

        if (keyboardType != type) {
            keyboardType = type;
            // clear pwd
            resetInputs(true);

            KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(
                    activity, type);
            Keyboard keyboard = new Keyboard(activity, keyboardInfo);

            keyboardView.setKeyboard(keyboard);

            // computeKeyboardTop attaches the keyboard and returns the screen y where its top edge
            // lies, which is then compared with the input field.
            int keyboarTop = computeKeyboardTop((int) ViewUtils.dp(
                    activity, 230f));
            TraceLog.d(PAGE_TAG, "real_top_position is : "
                    + keyboarTop);
            scrollIfKeyboardOverlaps(keyboarTop);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    // 键盘弹出时判断输入框是否被遮挡
    private void scrollIfKeyboardOverlaps(int realTop) {
        int real_bottom = (int) passwordInput.getBottom()
                + ViewUtils.dp(activity, 45);
        TraceLog.d(PAGE_TAG, "mMobilePwdView Bottom : " + real_bottom);
        if (real_bottom > realTop) {
            moveLayoutUp(real_bottom - realTop);
        }
    }

    /**
     * Gives formLayout a bottom padding equal to the screen height so the scroll view has room to
     * scroll, re-adds it with fresh params, then animates the scroll by up pixels over 500 ms. An
     * undefined orientation is laid out like portrait.
     */
    private void moveLayoutUp(int up) {
        TraceLog.d(PAGE_TAG, "updateSelfParam up is : " + up);
        final Configuration cfg = ViewUtils.getConfiguration(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels - ViewUtils.getStatusBarHeight(activity);
        int paddingVertical = (int) ViewUtils.dp(activity, 15);
        int paddingHorizontal = (int) ViewUtils.dp(activity, 15);
        // 移动输入框
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                0, 0);
        lp.height = LayoutParams.MATCH_PARENT;
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = LayoutParams.MATCH_PARENT;
            formLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, screenHeight);
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ViewUtils.dp(activity, 330);
            formLayout.setPadding(0, paddingVertical, 0, screenHeight);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            formLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, screenHeight);
        }
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Removing and re-adding formLayout makes the new params and padding take effect inside
        // contentLayout.
        contentLayout.removeView(formLayout);
        contentLayout.addView(formLayout, lp);

        // 移动界面
        ViewUtils.animateScroll(activity,
                scrollView, up, 500);
    }

    /**
     * screenHeight is the display height minus the status bar. For example, 1920-60=1860, and with
     * a 700px keyboard the returned top is 1160. keyboardView must have no parent on entry, or
     * addView throws; showKeyboard ensures this through resetInputs(true).
     */
    private int computeKeyboardTop(int height) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels - ViewUtils.getStatusBarHeight(activity);

        // 添加根view
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM;
        payController.getRootViewGroup().addView(keyboardView, flp);

        // 计算参考线
        int top = screenHeight - keyboardView.getKeyboard().getHeight();

        return top;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * showKeyboard first registers it.
     */
    public KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {


        @Override
        public void onError(int error_code) {
            StringKey text = null;
            // Each known code selects its own message; any other code falls back to
            // illegal_input_other. The toast uses the application context.
            switch (error_code) {
                case 200:
                    text = StringKey.illegal_input_repeat;
                    break;
                case 300:
                    text = StringKey.illegal_input_loopup;
                    break;
                case 400:
                    text = StringKey.illegal_input_loopdown;
                    break;
                default:
                    text = StringKey.illegal_input_other;
                    break;
            }
            ToastUtils2.show(activity.getApplicationContext(), StringRes.get(text));
        }

        @Override
        public void onCompleted() {
            secPwd = keyboardView.getSec();
            secPwdMd5 = keyboardView.getSecMd5();

            confirmButton.setEnabled(true);

            Configuration cfg = ViewUtils.getConfiguration(activity);
            finishInput(cfg);
        }

        @Override
        public void onChanged(int position) {
            if (position < 6) {
                confirmButton.setEnabled(false);
            }
            passwordInput.setLength(position);
        }

    };

    /**
     * Scrolls back to the top over 500 ms, then after the same 500 ms removes the padding added by
     * moveLayoutUp, so the scroll range does not shrink while the animation is still running. The
     * no-argument Handler binds to the calling thread's Looper, so this must run on the UI thread.
     */
    public void finishInput(Configuration cfg) {
        ViewUtils.animateScroll(activity, scrollView, 0, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                formLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    @Override
    public void buildLayout(RelativeLayout rlayout, Configuration cfg) {
        scrollView = new CustomScrollView(activity);
        rlayout.addView(scrollView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout = new RelativeLayout(activity);
        scrollView.addView(contentLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    @Override
    public void onOrientationChanged(Configuration cfg) {
        ViewGroup rootViewGroup = payController.getRootViewGroup();
        DisplayMetrics dm = activity.getResources()
                .getDisplayMetrics();
        rootViewGroup.getLayoutParams().width = dm.widthPixels;
        rootViewGroup.getLayoutParams().height = dm.heightPixels
                - ViewUtils.getStatusBarHeight(activity);

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
            showKeyboard(1);
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
            showKeyboard(2);
        }
    }

    /**
     * 清除密码
     */
    public void resetInputs(boolean isHideKeyboard) {
        if (passwordInput != null) {
            passwordInput.clear();
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }

        if (keyboardView != null) {
            ViewParent tmp = keyboardView.getParent();
            if (tmp != null && isHideKeyboard) {
                ViewGroup parent = (ViewGroup) tmp;
                parent.removeView(keyboardView);
            }
            keyboardView.reset();
        }
        secPwd = "";
        secPwdMd5 = "";
    }


    @Override
    public void exitPage() {
        // Leaving the page is handled entirely by the controller.
        payController.handleExit();
    }

    /**
     * up is 45dp plus the button's bottom and height, minus the usable screen height. For example,
     * 135+1700+135-1860 gives 110px, so the content jumps up 110px; a result of zero or less means
     * the button already fits and nothing scrolls.
     */
    public void scrollToConfirm() {
        // ===== 处理被键盘遮挡 =====
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels
                - ViewUtils.getStatusBarHeight(activity);
        int up = (int) ViewUtils.dp(activity, 45)
                + confirmButton.getBottom()
                + confirmButton.getHeight() - screenHeight;
        TraceLog.d(PAGE_TAG, "scrollToTop up : " + up);
        TraceLog.d(PAGE_TAG, "scrollToTop mNext.getBottom() : "
                + confirmButton.getBottom());
        TraceLog.d(PAGE_TAG, "scrollToTop mNext.getHeight() : "
                + confirmButton.getHeight());
        if (up > 0) {
            scrollContentTo(up);
        }
    }

    /**
     * Jumps straight to the offset without animating, unlike the 500 ms scroll in moveLayoutUp.
     */
    private void scrollContentTo(int up) {
        scrollView.setEnabled(true);
        scrollView.scrollTo(0, up);
    }

    /**
     * Checks only the visibility flag; a keyboard that resetInputs detached but never hid still
     * counts as shown.
     */
    public boolean isKeyboardShown() {
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * GONE keeps the keyboard attached, so a later showKeyboard with the same type can simply make
     * it visible again.
     */
    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * isShown is false unless the field and all its ancestors are visible and attached;
     * performClick goes through the debounced handler to showKeyboard.
     */
    public void triggerPasswordClick() {
        if (passwordInput != null && passwordInput.isShown()) {
            passwordInput.performClick();
        }
    }

    @Override
    public void onReset() {
        resetInputs(false);
    }
}
