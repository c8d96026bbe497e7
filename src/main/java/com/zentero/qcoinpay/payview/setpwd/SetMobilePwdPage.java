/*
 * Builds a page where the user enters a new mobile payment password on a custom on-screen
 * keyboard, then hands the keyboard's result to the host for confirmation. createContentView wraps
 * a content layout in a scroll view and builds the portrait or landscape layout through
 * updateViewByDirection, which rebuilds only when the direction actually changes. Tapping the edit
 * view calls showKeyboard with type 1 in portrait or 2 in landscape. A new type resets the
 * keyboard, attaches it to the bottom of the host's root view, and scrolls the content up if the
 * edit view would sit under it. The keyboard listener updates the edit view's length, toasts
 * errors, and on completion forwards the secret and scrolls back. onConfigurationChanged resizes
 * the root, clears the cached height and calls showKeyboard with the new orientation's type.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.pay.PageHost;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtils2;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * The constructor stores the controller before calling super.init(), so controller is already set
 * when init() runs.
 */
public class SetMobilePwdPage extends BasePage {
    /**
     * Used as the log tag for every TraceLog call in this class.
     */
    public static final String TAG = "MimaSetActPage";

    public PageHost controller;
    public CustomScrollView scrollView;
    public RelativeLayout contentLayout;
    public TextView hintView;

    public RelativeLayout mobilePwdLayout;
    public MobileKeyBoardEditView mobilePwdView;
    public KeyboardView keyboardView;
    public int keyboardHeight;
    /**
     * Display height minus status bar height in pixels, cached by addKeyboard; 0 means not yet
     * computed, and onConfigurationChanged resets it to 0.
     */
    public int availableHeight;
    /**
     * Keyboard type currently installed: 0 before any keyboard is shown, 1 from the portrait
     * layout, 2 from the landscape layout; showKeyboard rebuilds only when the requested type
     * differs.
     */
    public int keyboardType = 0;

    public SetMobilePwdPage(Activity activity, PageHost controller) {
        super(activity);
        this.controller = controller;
        super.init();
    }

    @Override
    public TitleBar createTitleView() {
        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setTitle(StringRes.get(StringKey.set_mobile_pwd));
        titleBar.setId(ViewUtils.generateViewId());
        titleBar.setOnBackListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Back first calls ViewUtils.exit on the activity and then asks the host to go
                // back; DebouncedClickListener routes only single clicks here.
                ViewUtils.exit(activity);
                controller.goBack();
            }
        });
        return titleBar;
    }

    /**
     * Accepts only "IS_PORT" or "IS_LAND"; anything else is logged and ignored. When the direction
     * equals the one stored in the base class, the layout is left alone, so repeated calls for the
     * same orientation don't rebuild views.
     */
    private void updateViewByDirection(String direct) {
        if ("IS_PORT".equals(direct) || "IS_LAND".equals(direct)) {
            if (!direct.equals(super.direction)) {
                super.direction = direct;
                // All children are removed before the matching builder runs, and that builder
                // re-adds mobilePwdLayout to contentLayout.
                contentLayout.removeAllViews();
                if ("IS_PORT".equals(direction)) {
                    buildPortraitLayout();
                } else {
                    buildLandscapeLayout();
                }
            }
        } else {
            TraceLog.d(TAG, "illegal param for updateViewByDirection!");
        }
    }

    /**
     * Creates mobilePwdLayout, hintView and mobilePwdView lazily and reuses them on every rebuild.
     * Each gets empty RelativeLayout params at creation, so the casts below find RelativeLayout
     * params to edit.
     */
    private void buildPortraitLayout() {
        if (mobilePwdLayout == null) {
            mobilePwdLayout = new RelativeLayout(activity);
            mobilePwdLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        // Clearing children and padding first lets the same layout be re-added after a rotation,
        // and drops any bottom padding that adjustLayoutForKeyboard set.
        mobilePwdLayout.removeAllViews();
        mobilePwdLayout.setPadding(0, 0, 0, 0);
        LayoutParams parentParams = (LayoutParams) mobilePwdLayout.getLayoutParams();
        parentParams.width = LayoutParams.MATCH_PARENT;
        parentParams.height = LayoutParams.MATCH_PARENT;
        parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(mobilePwdLayout, parentParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(StringRes.get(StringKey.mobile_pwd_hint1));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }
        LayoutParams hintParams = (LayoutParams) hintView.getLayoutParams();
        hintParams.width = LayoutParams.WRAP_CONTENT;
        hintParams.height = LayoutParams.WRAP_CONTENT;
        hintParams.topMargin = ViewUtils.dipToPx(activity, 45);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mobilePwdLayout.addView(hintView, hintParams);

        if (mobilePwdView == null) {
            mobilePwdView = new MobileKeyBoardEditView(activity);
            mobilePwdView.setId(ViewUtils.generateViewId());
            mobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }
        // The listener is reattached on every build, so a tap asks for keyboard type 1 here; the
        // landscape builder swaps it for type 2.
        mobilePwdView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                switchKeyboardType(SetMobilePwdPage.this, 1);
            }
        });
        LayoutParams mobilePwdParams = (LayoutParams) mobilePwdView.getLayoutParams();
        mobilePwdParams.width = LayoutParams.MATCH_PARENT;
        mobilePwdParams.height = ViewUtils.dipToPx(activity, 55);
        mobilePwdParams.leftMargin = ViewUtils.dipToPx(activity, 15);
        mobilePwdParams.rightMargin = ViewUtils.dipToPx(activity, 15);
        mobilePwdParams.topMargin = ViewUtils.dipToPx(activity, 15);
        // Stacks the edit view 15dp below the hint; this relies on hintView's id, which is set
        // once when the view is created.
        mobilePwdParams.addRule(RelativeLayout.BELOW, hintView.getId());
        mobilePwdLayout.addView(mobilePwdView, mobilePwdParams);

    }

    /**
     * Uses the same reuse scheme as the portrait builder, but with a 20dp top margin for the hint
     * and a fixed 330dp-wide, horizontally centred edit view instead of full width with side
     * margins.
     */
    private void buildLandscapeLayout() {
        if (mobilePwdLayout == null) {
            mobilePwdLayout = new RelativeLayout(activity);
            mobilePwdLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        mobilePwdLayout.removeAllViews();
        mobilePwdLayout.setPadding(0, 0, 0, 0);
        LayoutParams parentParams = (LayoutParams) mobilePwdLayout.getLayoutParams();
        parentParams.width = LayoutParams.MATCH_PARENT;
        parentParams.height = LayoutParams.MATCH_PARENT;
        parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(mobilePwdLayout, parentParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintView.setText(StringRes.get(StringKey.mobile_pwd_hint1));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }
        LayoutParams hintParams = (LayoutParams) hintView.getLayoutParams();
        hintParams.width = LayoutParams.WRAP_CONTENT;
        hintParams.height = LayoutParams.WRAP_CONTENT;
        hintParams.topMargin = ViewUtils.dipToPx(activity, 20);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mobilePwdLayout.addView(hintView, hintParams);

        if (mobilePwdView == null) {
            mobilePwdView = new MobileKeyBoardEditView(activity);
            mobilePwdView.setId(ViewUtils.generateViewId());
            mobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }
        mobilePwdView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                switchKeyboardType(SetMobilePwdPage.this, 2);
            }
        });
        LayoutParams mobilePwdParams = (LayoutParams) mobilePwdView.getLayoutParams();
        mobilePwdParams.width = ViewUtils.dipToPx(activity, 330);
        mobilePwdParams.height = ViewUtils.dipToPx(activity, 55);
        mobilePwdParams.addRule(RelativeLayout.BELOW, hintView.getId());
        mobilePwdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mobilePwdParams.topMargin = ViewUtils.dipToPx(activity, 15);
        mobilePwdLayout.addView(mobilePwdView, mobilePwdParams);

        mobilePwdLayout.invalidate();
    }

    /**
     * A static entry used by the click listeners; it forwards to the private showKeyboard on the
     * given page.
     */
    public static void switchKeyboardType(SetMobilePwdPage instance, int type) {
        instance.showKeyboard(type);
    }

    /**
     * Creates the keyboard view on first use and wires keyboardListener to it. A type different
     * from keyboardType clears the edit view, detaches and resets the old keyboard, builds a fresh
     * Keyboard for the type, re-attaches it to the root and scrolls if needed. Asking for the
     * current type only makes the existing view visible again, for example after hideKeyboard set
     * it to GONE.
     */
    private void showKeyboard(int Type) {
        if (keyboardView == null) {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        if (keyboardType != Type) {
            keyboardType = Type;
            // resetKeyboard(true) removes keyboardView from its current parent; otherwise the
            // addView in addKeyboard would get a view that already has a parent, which Android
            // rejects.
            resetKeyboard(true);
            KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, Type);
            Keyboard keyboard = new Keyboard(activity, info);
            keyboardView.setKeyboard(keyboard);
            int real_top_position = addKeyboard(ViewUtils.dipToPx(activity, 230));// 输入键盘高度
            TraceLog.d(TAG, "real_top_position is : " + real_top_position);
            scrollIfCovered(real_top_position);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the edit view's bottom, padded by 45dp, with the keyboard's top edge from
     * addKeyboard and scrolls by the overlap. Example: a bottom of 600px plus 45dp at density 2
     * (90px) gives 690; with the keyboard top at 560, the content scrolls up 130px. If the sum is
     * not greater than the top, nothing moves.
     */
    private void scrollIfCovered(int real_top_position) {
        // bottom of the edit view plus 45dp of spacing
        int mobilePwdBottom = mobilePwdView.getBottom() + ViewUtils.dipToPx(activity, 45);
        TraceLog.d(TAG, "mMobilePwdView Bottom : " + mobilePwdBottom);

        if (mobilePwdBottom > real_top_position) {
            adjustLayoutForKeyboard(mobilePwdBottom - real_top_position);
        }
    }

    /**
     * Gives mobilePwdLayout a bottom padding equal to the visible window height, which makes the
     * content tall enough for the scroll view to move it up by up pixels, then smooth-scrolls over
     * 500ms. Landscape uses a 330dp-wide parent with no side padding; every other orientation uses
     * full width with 15dp side padding.
     */
    private void adjustLayoutForKeyboard(int up) {
        TraceLog.d(TAG, "updateSelfParam up is : " + up);

        Configuration configuration = ViewUtils.getConfiguration(activity);
        // This is the display height minus the status bar, for example 1920 - 60 = 1860px.
        int windowShowRectHeight = activity.getResources().getDisplayMetrics().heightPixels
                - ViewUtils.getStatusBarHeight(activity);
        int padding = ViewUtils.dipToPx(activity, 15);
        int verticalMargin = ViewUtils.dipToPx(activity, 15);// 固定间隔
        LayoutParams parentParams = new LayoutParams(0, 0);
        parentParams.height = LayoutParams.MATCH_PARENT;
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                parentParams.width = ViewUtils.dipToPx(activity, 330);
                mobilePwdLayout.setPadding(0, padding, 0, windowShowRectHeight);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
                parentParams.width = LayoutParams.MATCH_PARENT;
                mobilePwdLayout
                        .setPadding(verticalMargin, padding, verticalMargin, windowShowRectHeight);
                break;
            default:
                parentParams.width = LayoutParams.MATCH_PARENT;
                mobilePwdLayout
                        .setPadding(verticalMargin, padding, verticalMargin, windowShowRectHeight);
                break;
        }
        int gravity = RelativeLayout.CENTER_HORIZONTAL;
        parentParams.addRule(gravity, RelativeLayout.TRUE);
        // The layout is removed first because Android refuses to add a view that already has a
        // parent; re-adding applies the fresh params built above.
        contentLayout.removeView(mobilePwdLayout);
        contentLayout.addView(mobilePwdLayout, parentParams);
        ViewUtils.smoothScrollTo(activity, scrollView, up, 500);

    }

    /**
     * Attaches keyboardView full width at the bottom of the host's root and returns the y position
     * of the keyboard's top within availableHeight. Example: an availableHeight of 1860 and a
     * keyboard height of 460 give 1400. The height comes from the Keyboard set in showKeyboard, so
     * this must run after setKeyboard.
     */
    private int addKeyboard(int keyBoardHeight) {
        TraceLog.d(TAG, "showKeyBoard mKeyBoardHeight : " + keyboardHeight);
        // Worked out once per orientation: onConfigurationChanged clears it for the new one.
        if (availableHeight == 0) {
            availableHeight = activity.getResources().getDisplayMetrics().heightPixels
                    - ViewUtils.getStatusBarHeight(activity);
        }
        FrameLayout.LayoutParams keyBoardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyBoardParams.gravity = Gravity.BOTTOM;
        controller.getRootViewGroup().addView(keyboardView, keyBoardParams);
        int real_top_position = availableHeight - keyboardView.getKeyboard().getHeight();
        return real_top_position;
    }

    /**
     * Scrolls back to the top over 500ms, and only then, through a 500ms delayed post, clears the
     * padding added by adjustLayoutForKeyboard, so the content keeps its height while the scroll
     * runs. new Handler() binds to the calling thread's looper, so the caller needs one.
     */
    public void resetScrollPosition(Configuration config) {
        ViewUtils.smoothScrollTo(activity, scrollView, 0, 500);
        Handler handler = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                getMobilePwdLayout(SetMobilePwdPage.this).setPadding(0, 0, 0, 0);
            }
        };
        handler.postDelayed(r, 500L);
    }

    /**
     * Builds the scroll view and the content layout that every later layout step adds to. The
     * direction is then taken from config: landscape gets the landscape layout, and every other
     * orientation value gets the portrait one.
     */
    @Override
    public void createContentView(RelativeLayout parentLayout, Configuration config) {
        scrollView = new CustomScrollView(activity);
        parentLayout.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        contentLayout = new RelativeLayout(activity);
        scrollView.addView(contentLayout, new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                updateViewByDirection("IS_LAND");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
                updateViewByDirection("IS_PORT");
                break;
            default:
                updateViewByDirection("IS_PORT");
                break;
        }
    }

    /**
     * Resizes the host's root view to the new display size minus the status bar, and zeroes
     * availableHeight so addKeyboard recomputes it for the new dimensions. Only landscape and
     * portrait are handled; square or undefined leave the layout and keyboard as they were. After
     * a real rotation the passed type differs from keyboardType, so the keyboard is rebuilt and
     * re-attached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ViewGroup vg = controller.getRootViewGroup();
        DisplayMetrics d = activity.getResources().getDisplayMetrics();
        vg.getLayoutParams().width = d.widthPixels;
        vg.getLayoutParams().height = d.heightPixels - ViewUtils.getStatusBarHeight(activity);
        availableHeight = 0;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                updateViewByDirection("IS_LAND");
                showKeyboard(2);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                updateViewByDirection("IS_PORT");
                showKeyboard(1);
                break;
        }
    }

    /**
     * Clears the edit view through clear() and resets the keyboard; with cleanParent true it also
     * detaches keyboardView from its parent. Each view may still be null, for example keyboardView
     * before the first showKeyboard, so each is checked.
     */
    public void resetKeyboard(boolean cleanParent) {
        if (mobilePwdView != null)
            mobilePwdView.clear();
        if (keyboardView != null) {
            ViewParent parentView = keyboardView.getParent();
            if (parentView != null) {
                if (cleanParent) {
                    ((ViewGroup) parentView).removeView(keyboardView);
                }
            }
            keyboardView.reset();
        }
    }

    /**
     * Receives events from the keyboard view: error codes become toasts, length changes drive the
     * edit view's display, and completion passes the keyboard's secret on.
     */
    public KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        @Override
        public void onError(int error) {
            StringKey key;
            // error codes reported by the secure keyboard
            switch (error) {
                // Codes 200, 300 and 400 each pick their own message key; any other code falls
                // back to illegal_input_other.
                case 200:
                    key = StringKey.illegal_input_repeat;
                    break;
                case 300:
                    key = StringKey.illegal_input_loopup;
                    break;
                case 400:
                    key = StringKey.illegal_input_loopdown;
                    break;
                default:
                    key = StringKey.illegal_input_other;
                    break;
            }
            ToastUtils2.show(getActivity(SetMobilePwdPage.this).getApplicationContext(), StringRes.get(key));
        }

        @Override
        public void onChanged(int length) {
            // Only a count reaches the edit view, never the entered characters.
            getMobilePwdView(SetMobilePwdPage.this).setLength(length);
        }

        @Override
        public void onCompleted() {
            // An empty secret from getSec() is reported as a check failure and the page stays.
            // Otherwise the host moves on to the confirm step with the secret. In both cases the
            // scroll position is reset afterwards.
            String keyboardSec = getKeyboardView(SetMobilePwdPage.this).getSec();
            if (TextUtils.isEmpty(keyboardSec)) {
                ToastUtils2.show(getActivity(SetMobilePwdPage.this),
                        StringRes.get(StringKey.mp_check_fail));
            } else {
                PageHost controller = SetMobilePwdPage.getController(SetMobilePwdPage.this);
                controller.gotoConfirmMobilePwd(keyboardSec);
            }
            Configuration config = ViewUtils.getConfiguration(getActivity(SetMobilePwdPage.this));
            resetScrollPosition(config);
        }

    };

    /**
     * These static accessors let the anonymous listener and runnable reach fields through an
     * explicit page instance.
     */
    public static Activity getActivity(SetMobilePwdPage instance) {
        return instance.activity;
    }

    @Override
    public void exit() {
        // Exit is handled entirely by the host.
        controller.handleExit();
    }

    /**
     * Returns false before the first showKeyboard, because keyboardView is created there.
     */
    public boolean isKeyboardShowing() {
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Hides with GONE but keeps the view attached and keyboardType unchanged, so a later tap
     * asking for the same type only makes it visible again.
     */
    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public static PageHost getController(SetMobilePwdPage instance) {
        return instance.controller;
    }

    /**
     * Used by onCompleted to read the secret.
     */
    public static KeyboardView getKeyboardView(SetMobilePwdPage instance) {
        return instance.keyboardView;
    }

    /**
     * Used by onChanged to pass on the entered length.
     */
    public static MobileKeyBoardEditView getMobilePwdView(SetMobilePwdPage instance) {
        return instance.mobilePwdView;
    }

    /**
     * Used by the delayed runnable in resetScrollPosition to clear the padding.
     */
    public static RelativeLayout getMobilePwdLayout(SetMobilePwdPage instance) {
        return instance.mobilePwdLayout;
    }

    /**
     * Simulates a tap on the edit view, which opens the keyboard for the current layout's type. It
     * does nothing when the view doesn't exist yet or isn't shown on screen.
     */
    public void performEditClick() {
        if (mobilePwdView != null && mobilePwdView.isShown()) {
            mobilePwdView.performClick();
        }
    }
}
