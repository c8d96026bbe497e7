/*
 * Builds the screen shown after a mobile payment password has been set. It shows a title bar, a
 * logo, a success message and a back button, and each of these leaves the page through the
 * PayCallback. initView puts a RelativeLayout inside a CustomScrollView, then passes the current
 * Configuration to applyConfiguration. applyConfiguration turns the orientation into a direction
 * tag, and updateViewByDirection rebuilds the content only when that tag changes, using the
 * portrait or landscape builder. Both builders reuse the same lazily created views and layout
 * params, so they detach children before adding them again.
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.pay.PayCallback;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * The view fields are created on first build and kept across orientation changes; only their
 * layout params and parents change between the portrait and landscape layouts.
 */
public class SetPwdResultPage extends BasePage {
    public static final String TAG = "MimaSetResultPage";
    public RelativeLayout rootLayout;
    public RelativeLayout contentLayout;
    public CustomScrollView scrollView;
    public TextView backButton;
    public ImageView logoView;
    public TextView titleView;
    /**
     * Must be non-null: the title bar back, the back button and onBackPressed all call handleExit
     * on it without a check.
     */
    public PayCallback callback;

    public SetPwdResultPage(Activity activity, PayCallback callback) {
        super(activity);
        this.callback = callback;
        init();
    }

    /**
     * A back click on the title bar hides the soft keyboard before exiting, so the keyboard does
     * not stay on screen after the page closes.
     */
    @Override
    public TitleBar initTitleBar() {
        TraceLog.log(TAG, "enter initTileBar.");
        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setTitle(StringRes.getString(StringRes.StringKey.set_mobile_pwd));
        titleBar.setId(ViewUtils.generateViewId());
        titleBar.setOnBackClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ViewUtils.hideSoftInput(activity);
                callback.handleExit();
            }
        });
        return titleBar;
    }

    /**
     * Accepts only the tags IS_PORT and IS_LAND; any other value, null included, is logged and
     * ignored. It compares against the inherited direction field, so a repeated call with the same
     * orientation keeps the current views and does nothing. On a change it clears rootLayout
     * first, which detaches contentLayout so the builder can add it again.
     */
    private void updateViewByDirection(String direction){
        if(!("IS_PORT".equals(direction) || "IS_LAND".equals(direction))){
            TraceLog.log(TAG,"illegal param for updateViewByDirection!");
            return;
        }
        if(!direction.equals(this.direction)){
            this.direction = direction;
            rootLayout.removeAllViews();
            if("IS_PORT".equals(this.direction)){
                buildPortraitLayout();
            }else{
                buildLandscapeLayout();
            }
        }
    }

    /**
     * Portrait layout: a centred column 360 dp wide with 15 dp side padding and 107 dp top
     * padding, a 100 dp square logo, the message 21 dp below the logo, and a full-width 45 dp back
     * button 200 dp below the message.
     */
    private void buildPortraitLayout(){
        if(contentLayout == null){
            contentLayout = new RelativeLayout(activity);
            contentLayout.setLayoutParams(new LayoutParams(0,0));
        }

        // Logo, message and button are reused across rebuilds, and adding a view that still has a
        // parent throws IllegalStateException, so the old children are removed first.
        contentLayout.removeAllViews();

        int _107 = ViewUtils.dip2px(activity,107);
        int _15 = ViewUtils.dip2px(activity,15);
        contentLayout.setPadding(_15,_107,_15,0);

        // Reuses the params object attached when the view was created rather than allocating a new
        // one, so rules added here stay on it across rebuilds.
        LayoutParams contentParams = (LayoutParams)contentLayout.getLayoutParams();
        contentParams.width = ViewUtils.dip2px(activity,360);
        contentParams.height = LayoutParams.MATCH_PARENT;
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        rootLayout.addView(contentLayout,contentParams);

        if(logoView == null){
            logoView = new ImageView(activity);
            logoView.setId(ViewUtils.generateViewId());
            logoView.setBackgroundDrawable(uiHelper.getDrawable(1073741850));
            logoView.setScaleType(ScaleType.FIT_XY);
            logoView.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams logoViewParams = (LayoutParams)logoView.getLayoutParams();
        logoViewParams.width = ViewUtils.dip2px(activity,100);
        logoViewParams.height = ViewUtils.dip2px(activity,100);
        logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        logoViewParams.topMargin = 0;
        contentLayout.addView(logoView,logoViewParams);

        if(titleView == null){
            titleView = new TextView(activity);
            titleView.setId(ViewUtils.generateViewId());
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            titleView.setText(StringRes.getString(StringRes.StringKey.set_mobile_pwd_succ));
            titleView.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams tipViewParams = (LayoutParams)titleView.getLayoutParams();
        tipViewParams.width = LayoutParams.MATCH_PARENT;
        tipViewParams.height = LayoutParams.WRAP_CONTENT;
        // BELOW refers to logoView's generated id, which is why the logo is created and given an
        // id before the message is placed.
        tipViewParams.addRule(RelativeLayout.BELOW,logoView.getId());
        tipViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        tipViewParams.topMargin = ViewUtils.dip2px(activity,21);
        contentLayout.addView(titleView,tipViewParams);

        if(backButton == null){
            backButton = new TextView(activity);
            // Runs only when the button is first created, so the click listener and state
            // background are attached once, however many times the orientation changes.
            backButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                	callback.handleExit();
                }
            });
            uiHelper.setStateBackground(backButton,-1073741801,-1073741800,-1073741801);
            backButton.setId(ViewUtils.generateViewId());
            backButton.setGravity(Gravity.CENTER);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            backButton.setTextColor(Color.WHITE);
            backButton.setText(StringRes.getString(StringRes.StringKey.goback));
            backButton.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams backParam = (LayoutParams)backButton.getLayoutParams();
        backParam.width = LayoutParams.MATCH_PARENT;
        backParam.height = ViewUtils.dip2px(activity, 45);
        backParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        backParam.addRule(RelativeLayout.BELOW,titleView.getId());
        backParam.topMargin = ViewUtils.dip2px(activity,200);
        contentLayout.addView(backButton,backParam);
    }

    /**
     * Landscape layout: content fills the root, a 75 dp logo sits 45 dp from the top, the message
     * is 10 dp below it, and the back button is a fixed 330 dp wide and 47 dp below the message.
     */
    private void buildLandscapeLayout(){
        if(contentLayout == null){
            contentLayout = new RelativeLayout(activity);
            contentLayout.setLayoutParams(new LayoutParams(0,0));
        }

        contentLayout.removeAllViews();
        // Reset to zero because an earlier portrait build leaves 15 dp side and 107 dp top padding
        // on this same reused layout.
        contentLayout.setPadding(0,0,0,0);

        LayoutParams contentParams = (LayoutParams)contentLayout.getLayoutParams();
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.height = LayoutParams.MATCH_PARENT;
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        rootLayout.addView(contentLayout,contentParams);

        if(logoView == null){
            logoView = new ImageView(activity);
            logoView.setId(ViewUtils.generateViewId());
            logoView.setBackgroundDrawable(uiHelper.getDrawable(1073741850));
            logoView.setScaleType(ScaleType.FIT_XY);
            logoView.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams logoViewParams = (LayoutParams)logoView.getLayoutParams();
        logoViewParams.width = ViewUtils.dip2px(activity,75);
        logoViewParams.height = ViewUtils.dip2px(activity,75);
        logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        logoViewParams.topMargin = ViewUtils.dip2px(activity,45);
        contentLayout.addView(logoView,logoViewParams);

        if(titleView == null){
            titleView = new TextView(activity);
            titleView.setId(ViewUtils.generateViewId());
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            titleView.setText(StringRes.getString(StringRes.StringKey.set_mobile_pwd_succ));
            titleView.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams tipViewParams = (LayoutParams)titleView.getLayoutParams();
        tipViewParams.width = LayoutParams.MATCH_PARENT;
        tipViewParams.height = LayoutParams.WRAP_CONTENT;
        tipViewParams.addRule(RelativeLayout.BELOW,logoView.getId());
        tipViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        tipViewParams.topMargin = ViewUtils.dip2px(activity,10);
        contentLayout.addView(titleView,tipViewParams);

        if(backButton == null){
            backButton = new TextView(activity);
            backButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                	callback.handleExit();
                }
            });
            uiHelper.setStateBackground(backButton,-1073741801,-1073741800,-1073741801);
            backButton.setId(ViewUtils.generateViewId());
            backButton.setGravity(Gravity.CENTER);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            backButton.setTextColor(Color.WHITE);
            backButton.setText(StringRes.getString(StringRes.StringKey.goback));
            backButton.setLayoutParams(new LayoutParams(0,0));
        }

        LayoutParams backParam = (LayoutParams)backButton.getLayoutParams();
        backParam.width = ViewUtils.dip2px(activity, 330);
        backParam.height = ViewUtils.dip2px(activity, 45);
        backParam.addRule(RelativeLayout.BELOW,titleView.getId());
        backParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        backParam.topMargin = ViewUtils.dip2px(activity,47);
        contentLayout.addView(backButton,backParam);
    }

    /**
     * Builds the fixed frame that the builders fill. rootLayout must exist before
     * applyConfiguration, because updateViewByDirection calls removeAllViews on it.
     */
    @Override
    public void initView(RelativeLayout rootView, Configuration config) {
        scrollView = new CustomScrollView(activity);
        rootView.addView(scrollView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rootLayout = new RelativeLayout(activity);
        scrollView.addView(rootLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        applyConfiguration(config);
    }

    /**
     * Any orientation other than landscape, including an undefined one, gives the portrait layout.
     */
    @Override
    public void applyConfiguration(Configuration config) {
        int orientation = config.orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            updateViewByDirection("IS_PORT");
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            updateViewByDirection("IS_LAND");
        }else{
            updateViewByDirection("IS_PORT");
        }
    }

    /**
     * System back exits the same way as the buttons but, unlike the title bar back, does not hide
     * the soft keyboard.
     */
    @Override
    public void onBackPressed() {
        callback.handleExit();
    }

    // Scrolls the page up when the back button would end up below the visible screen area.
    public void scrollToTop() {
    	DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    	int statusBarHeight = ViewUtils.getStatusBarHeight((Context) activity);
        int screenHeightWithoutStatusBar = dm.heightPixels - statusBarHeight;
        // up is how far the button region (its bottom edge, plus its height again, plus a 45 dp
        // margin) reaches past the screen height minus the status bar. Example: if dip2px gives 90
        // for 45 dp, with bottom 1700, height 90, screen 1920 and status bar 50, up = 90 + 1700 +
        // 90 - 1870 = 10. Before layout, getBottom and getHeight return 0, so up is negative.
        int up = ViewUtils.dip2px(activity,45) + backButton.getBottom() + backButton.getHeight() - screenHeightWithoutStatusBar;
        TraceLog.log(TAG, "scrollToTop up : " + up);
        TraceLog.log(TAG, "scrollToTop mBack.getBottom() : " + backButton.getBottom());
        TraceLog.log(TAG, "scrollToTop mBack.getHeight() : " + backButton.getHeight());
        // A zero or negative up means the button already fits, so nothing scrolls. Otherwise the
        // scroll view moves by up pixels, with 500 passed as the duration argument.
        if (up > 0) {
			ViewUtils.smoothScrollBy(activity, scrollView, up, 500);
		}
    }
}
