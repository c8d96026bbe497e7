/*
 * Builds a page that asks the user to enter a mobile password again on a secure token keyboard,
 * with separate portrait and landscape layouts. initContent creates a scroll view and an inner
 * content layout, and updateViewByDirection fills it with the hint text and password box for the
 * current orientation, reusing the same view instances. Tapping the box calls showKeyboard with
 * mode 1 or 2. When the mode changes, the input is cleared, a new keyboard is attached at the
 * bottom of the host root view, and the layout is padded and scrolled up if the box would sit
 * under the keyboard. The keyboard listener copies the typed length into the box and shows a toast
 * for rejected input; on completion it hands the keyboard to confirmAct and scrolls back.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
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
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.pay.PageHost;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.ToastUtils2;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 手机密码确认页面
 */
public class MimaConfirmPage extends BasePage {
    public static final String TAG = "MimaConfirmActPage";

    // 宿主
    public PageHost host;

    // 密码输入框
    public MobileKeyBoardEditView mobilePwdView;

    // 确认框实例
    public MimaConfirmAct confirmAct;

    // 密码键盘
    public TokenKeyboardView tokenKeyboard;

    // 当前键盘对应的屏幕方向 1:竖屏 2:横屏
    public int keyboardMode = 0;

    /**
     * Scroll container added to the host's content parent; shiftLayoutUp and restoreLayout scroll
     * it to keep the password box above the keyboard.
     */
    public CustomScrollView scrollView;
    /**
     * Sole child of scrollView; it is emptied and refilled whenever the orientation direction
     * changes.
     */
    public RelativeLayout scrollContent;
    /**
     * Holds hintView and mobilePwdView; it is created once and added to scrollContent again for
     * each layout, and its bottom padding is what gives the scroll view room to scroll.
     */
    public RelativeLayout inputLayout;
    // 提示
    public TextView hintView;

    /**
     * 密码键盘事件监听器
     */
    public KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        @Override
        public void onError(int errorCode) {
            // Maps the keyboard's error code to a message key: 200, 300 and 400 each pick their
            // own key, and any other code falls back to illegal_input_other.
            StringRes.StringKey msgKey;
            switch (errorCode) {
                case 200:
                    msgKey = StringRes.StringKey.illegal_input_repeat;
                    break;
                case 300:
                    msgKey = StringRes.StringKey.illegal_input_loopup;
                    break;
                case 400:
                    msgKey = StringRes.StringKey.illegal_input_loopdown;
                    break;
                default:
                    msgKey = StringRes.StringKey.illegal_input_other;
            }
            ToastUtils2.show(activity.getApplicationContext(), StringRes.getString(msgKey));
        }

        @Override
        public void onChanged(int length) {
            // The box receives only the count of entered characters, not their values.
            mobilePwdView.setLength(length);
        }

        @Override
        public void onCompleted() {
            // The keyboard view itself goes to confirmAct, which reads the result from it; the
            // page then scrolls back and drops the extra padding.
            confirmAct.getToken(tokenKeyboard);
            Configuration cf = ViewUtils.getConfiguration(activity);
            restoreLayout(cf);
        }
    };

    public MimaConfirmPage(Activity activity, MimaConfirmAct confirmAct, PageHost host) {
        super(activity);
        this.host = host;
        // host is assigned before initPage and confirmAct after it; confirmAct is read only from
        // the keyboard completion callback.
        initPage();
        this.confirmAct = confirmAct;
    }

    @Override
    public TitleBar initTitleBar() {
        TraceLog.log(TAG, "enter initTileBar.");

        TitleBar titleBar = new TitleBar(activity, null);// 标题
        titleBar.setTitle(StringRes.getString(StringKey.confirm_mobile_pwd));
        titleBar.setId(ViewUtils.generateViewId());
        // Back hides any soft input before handing navigation to the host.
        titleBar.setOnBackListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                ViewUtils.hideSoftInput(activity);
                host.goBack();
            }
        });

        return titleBar;
    }

    @Override
    public void initContent(RelativeLayout parent, Configuration cf) {
        // 滚动区添加到parent
        scrollView = new CustomScrollView(activity);

        parent.addView(scrollView,
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scrollContent = new RelativeLayout(activity);
        scrollView.addView(scrollContent, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Orientations other than portrait and landscape, such as undefined, fall back to the
        // portrait layout.
        if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }

    }

    private void updateViewByDirection(String direction) {

        // Any value other than IS_PORT or IS_LAND is logged and ignored. scrollContent is rebuilt
        // only when the value differs from the stored direction, so repeated calls with the same
        // value keep the current views.
        if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
            TraceLog.log(TAG, "illegal param for updateViewByDirection!");
            return;
        }

        // 如果和前一次的不同，更新
        if (!direction.equals(this.direction)) {
            this.direction = direction;
            scrollContent.removeAllViews();
            if ("IS_PORT".equals(this.direction)) {
                addPortLayout();
            } else {
                addLandLayout();
            }
        }
    }

    /**
     * 添加竖屏情况下布局
     */
    private void addPortLayout() {
        // The 0x0 params exist only so that getLayoutParams below returns a
        // RelativeLayout.LayoutParams to fill in; the real size is set right after.
        if (inputLayout == null) {
            inputLayout = new RelativeLayout(activity);
            inputLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        // Removing the children and padding first lets the reused inputLayout be added again
        // without the previous layout's children or the padding added by shiftLayoutUp.
        inputLayout.removeAllViews();
        inputLayout.setPadding(0, 0, 0, 0);
        LayoutParams inputParams = (LayoutParams) inputLayout.getLayoutParams();
        inputParams.width = LayoutParams.MATCH_PARENT;
        inputParams.height = LayoutParams.MATCH_PARENT;
        inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        scrollContent.addView(inputLayout, inputParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            hintView.setText(StringRes.getString(StringKey.input_mobile_pwd_to_validate_identity));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }

        LayoutParams hintParams = (LayoutParams) hintView.getLayoutParams();
        hintParams.width = LayoutParams.WRAP_CONTENT;
        hintParams.height = LayoutParams.WRAP_CONTENT;
        // Portrait places the hint 45dp from the top; landscape uses 20dp.
        hintParams.topMargin = ViewUtils.dp2px(activity, 45.0F);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        inputLayout.addView(hintView, hintParams);

        if (mobilePwdView == null) {
            mobilePwdView = new MobileKeyBoardEditView(activity);
            mobilePwdView.setId(ViewUtils.generateViewId());
            mobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }

        // The listener is replaced on each rebuild, so a tap opens the keyboard in mode 1 here and
        // in mode 2 from the landscape layout.
        mobilePwdView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                showKeyboard(1);
            }
        });

        LayoutParams pwdViewParams = (LayoutParams) mobilePwdView.getLayoutParams();
        pwdViewParams.width = LayoutParams.MATCH_PARENT;
        pwdViewParams.height = ViewUtils.dp2px(activity, 55.0F);
        pwdViewParams.leftMargin = ViewUtils.dp2px(activity, 15.0F);
        pwdViewParams.rightMargin = ViewUtils.dp2px(activity, 15.0F);
        pwdViewParams.topMargin = ViewUtils.dp2px(activity, 15.0F);
        // BELOW needs the hint's generated id, which is why the hint gets an id when it is
        // created.
        pwdViewParams.addRule(RelativeLayout.BELOW, hintView.getId());

        inputLayout.addView(mobilePwdView, pwdViewParams);
    }

    /**
     * 添加横屏情况下布局
     */
    private void addLandLayout() {
        if (inputLayout == null) {
            inputLayout = new RelativeLayout(activity);
            inputLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        inputLayout.removeAllViews();
        inputLayout.setPadding(0, 0, 0, 0);
        LayoutParams inputParams = (LayoutParams) inputLayout.getLayoutParams();
        inputParams.width = LayoutParams.MATCH_PARENT;
        inputParams.height = LayoutParams.MATCH_PARENT;
        inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        scrollContent.addView(inputLayout, inputParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(0xFF333333);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            hintView.setText(StringRes.getString(StringKey.input_mobile_pwd_to_validate_identity));
            hintView.setLayoutParams(new LayoutParams(0, 0));
        }

        LayoutParams hintParams = (LayoutParams) hintView.getLayoutParams();
        hintParams.width = LayoutParams.WRAP_CONTENT;
        hintParams.height = LayoutParams.WRAP_CONTENT;
        hintParams.topMargin = ViewUtils.dp2px(activity, 20.0F);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        inputLayout.addView(hintView, hintParams);

        if (mobilePwdView == null) {
            mobilePwdView = new MobileKeyBoardEditView(activity);
            mobilePwdView.setId(ViewUtils.generateViewId());
            mobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }

        mobilePwdView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                showKeyboard(2);
            }
        });

        LayoutParams pwdViewParams = (LayoutParams) mobilePwdView.getLayoutParams();
        // In landscape the box has a fixed 330dp width, centred under the hint, instead of filling
        // the width with 15dp side margins.
        pwdViewParams.width = ViewUtils.dp2px(activity, 330.0F);
        pwdViewParams.height = ViewUtils.dp2px(activity, 55.0F);
        pwdViewParams.addRule(RelativeLayout.BELOW, hintView.getId());
        pwdViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pwdViewParams.topMargin = ViewUtils.dp2px(activity, 15.0F);
        inputLayout.addView(mobilePwdView, pwdViewParams);
        inputLayout.invalidate();
    }

    /**
     * 显示键盘
     */
    private void showKeyboard(int mode) {

        // The keyboard view is built once and keeps the shared keyboardListener for its whole
        // life.
        if (tokenKeyboard == null) {
            tokenKeyboard = new TokenKeyboardView(activity);
            tokenKeyboard.setPadding(0, 1, 0, 0);
            tokenKeyboard.setOnKeyboardLegalActionListener(keyboardListener);
        }

        // 和上次的键盘模式不一样
        if (keyboardMode != mode) {
            // Only a mode change rebuilds the keyboard. resetInput(true) clears the box and
            // detaches the keyboard from any parent, because computeKeyboardTop adds it to the
            // root view again and Android rejects adding a view that already has a parent.
            keyboardMode = mode;
            resetInput(true);

            KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, mode);
            Keyboard keyboard = new Keyboard(activity, info);
            tokenKeyboard.setKeyboard(keyboard);

            // realHeight is the y position of the keyboard's top edge within the space below the
            // status bar, not a height.
            int realHeight = computeKeyboardTop(ViewUtils.dp2px(activity, 230.0F));
            TraceLog.log(TAG, "real_top_position is : " + realHeight);

            adjustForKeyboard(realHeight);

        } else {
            // 模式和以前一样
            tokenKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解决键盘会挡住密码框的问题
     */
    private void adjustForKeyboard(int realHeight) {
        // The box's bottom plus a 45dp margin is compared with the keyboard's top. For example, a
        // bottom of 600px plus 45dp at density 2 gives 690; with a keyboard top of 500 the layout
        // shifts up by 190px. getBottom is measured inside inputLayout and is 0 before the first
        // layout pass.
        int pwdBottom = mobilePwdView.getBottom() + ViewUtils.dp2px(activity, 45.0F);
        TraceLog.log(TAG, "mMobilePwdView Bottom : " + pwdBottom);

        if (pwdBottom > realHeight) {
            shiftLayoutUp(pwdBottom - realHeight);
        }
    }

    /**
     * 把布局向上移动
     */
    private void shiftLayoutUp(int up) {
        TraceLog.log(TAG, "updateSelfParam up is : " + up);

        Configuration cf = ViewUtils.getConfiguration(activity);

        // Available height is the screen height minus the status bar. Using it as bottom padding
        // makes the content taller than the viewport, so the scroll view can actually move by up.
        int bottomSpace = activity.getResources().getDisplayMetrics().heightPixels
                - ViewUtils.getStatusBarHeight(activity);

        int vs = ViewUtils.dp2px(activity, 15.0F);
        int hs = ViewUtils.dp2px(activity, 15.0F);

        // Fresh params replace the earlier ones, and the remove and re-add below is what applies
        // them. Landscape keeps the 330dp width with no side padding; other orientations fill the
        // parent with 15dp side padding.
        RelativeLayout.LayoutParams innerParam = new RelativeLayout.LayoutParams(0, 0);
        innerParam.height = LayoutParams.MATCH_PARENT;
        if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            innerParam.width = LayoutParams.MATCH_PARENT;
            inputLayout.setPadding(hs, vs, hs, bottomSpace);
        } else if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            innerParam.width = ViewUtils.dp2px(activity, 330.0F);
            inputLayout.setPadding(0, vs, 0, bottomSpace);
        } else {
            innerParam.width = LayoutParams.MATCH_PARENT;
            inputLayout.setPadding(hs, vs, hs, bottomSpace);
        }
        innerParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        scrollContent.removeView(inputLayout);
        scrollContent.addView(inputLayout, innerParam);

        // Scrolls to y = up, the overlap worked out in adjustForKeyboard.
        ViewUtils.smoothScrollTo(activity, scrollView, up, 500);
    }

    /**
     * 计算密码键盘的top值
     */
    private int computeKeyboardTop(int keyboardHeight) {
        // Attaches the keyboard at the bottom of the host root view as a side effect, so the
        // caller must have detached it first. It returns the available height minus the keyboard's
        // own height; for example, 1920px minus a 60px status bar minus a 460px keyboard gives
        // 1400.
        int bottomSpace = activity.getResources().getDisplayMetrics().heightPixels
                - ViewUtils.getStatusBarHeight(activity);
        FrameLayout.LayoutParams kbParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        kbParams.gravity = Gravity.BOTTOM;

        host.getRootViewGroup().addView(tokenKeyboard, kbParams);

        int height = tokenKeyboard.getKeyboard().getHeight();
        return bottomSpace - height;
    }

    public void restoreLayout(Configuration cf) {
        // Scrolls back to the top and clears the padding from shiftLayoutUp only after 500 ms, so
        // the padding still exists while the scroll runs. new Handler() binds to the calling
        // thread's looper, so this must run on a looper thread such as the UI thread.
        ViewUtils.smoothScrollTo(activity, scrollView, 0, 500);

        // 还原页面样式
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputLayout.setPadding(0, 0, 0, 0);
            }

        }, 500);

    }

    @Override
    public void onOrientationChanged(Configuration config) {
        // The root view is resized to the full width, and to the height minus the status bar,
        // before the layout for the new orientation is built.
        ViewGroup rootView = host.getRootViewGroup();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        rootView.getLayoutParams().width = dm.widthPixels;
        rootView.getLayoutParams().height = dm.heightPixels - ViewUtils.getStatusBarHeight(activity);

        // Each orientation also opens the keyboard in its own mode, which rebuilds and attaches it
        // again when the mode differs; an undefined orientation changes nothing here.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
            showKeyboard(1);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
            showKeyboard(2);
        }
    }

    /**
     * decide controls only whether the keyboard is detached from its parent; the box and the
     * keyboard input are cleared either way. Either view may still be null before the first layout
     * or tap.
     */
    public void resetInput(boolean decide) {
        if (mobilePwdView != null) {
            mobilePwdView.clear();
        }

        if (tokenKeyboard != null) {
            ViewParent vp = tokenKeyboard.getParent();
            if (vp != null && decide) {
                ((ViewGroup) vp).removeView(tokenKeyboard);
            }
            tokenKeyboard.reset();
        }
    }

    @Override
    public void onExit() {
        // Exit handling is left entirely to the host.
        host.handleExit();
    }

    public boolean isKeyboardShowing() {
        // False before the keyboard is first created.
        return this.tokenKeyboard != null && this.tokenKeyboard.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the keyboard without detaching or resetting it, so showKeyboard with the same mode can
     * make it visible again.
     */
    public void hideKeyboard() {
        if (this.tokenKeyboard != null) {
            this.tokenKeyboard.setVisibility(View.GONE);
        }
    }

    public void triggerPwdClick() {
        // Clicks the box only when it exists and it and its ancestors are visible, which runs its
        // listener and opens the keyboard in the current layout's mode.
        if (mobilePwdView != null && mobilePwdView.isShown()) {
            mobilePwdView.performClick();
        }
    }

    @Override
    public void onHide() {
        // Hiding the page clears the entered input but leaves the keyboard attached to its parent.
        resetInput(false);
    }

}
