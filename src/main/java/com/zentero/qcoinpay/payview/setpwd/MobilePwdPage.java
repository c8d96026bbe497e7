/*
 * Builds a scrolling page with a hint line, a clickable password row and a forget row, and routes
 * each row's taps to a MobilePwdCallback depending on whether a mobile payment password already
 * exists. initView nests contentLayout in a ScrollView, builds a portrait or landscape arrangement
 * through updateOrientation, and then applies the password state from
 * PayData.UserInfo.mobilePwdFlag. Each row view is created the first time a build finds its field
 * null and is then kept. Later orientation rebuilds detach and re-add the same instances, so the
 * text, listeners and visibility set earlier carry over. The title bar's back button and exit()
 * both end in callback.handleExit().
 */
package com.zentero.qcoinpay.payview.setpwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.zentero.framework.click.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.PayData;
import com.zentero.qcoinpay.callback.MobilePwdCallback;
import com.zentero.qcoinpay.common.DrawableFactory;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.common.StringRes.StringKey;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.ViewUtils;

/**
 * 手机支付密码设置界面 
 */
public class MobilePwdPage extends BasePage {

    public static final String TAG = "MimaActPage";

    /**
     * Outer scroll container added to the root; the contentLayout inside it is cleared and
     * refilled on every direction change.
     */
    public ScrollView scrollView;
    public RelativeLayout contentLayout;
    /**
     * Holds hintView, pwdRow and forgetRow stacked top to bottom; created by whichever builder
     * runs first and re-added on each rebuild.
     */
    public RelativeLayout innerLayout;
    public TextView hintView;
    public RelativeLayout pwdRow;
    public TextView titleView;
    public ImageView arrowView;
    public RelativeLayout forgetRow;

    /**
     * Receives the exit, set, modify and forget actions from the click listeners; it is only
     * dereferenced when a click or exit happens.
     */
    public MobilePwdCallback callback;

    /**
     * The callback is stored before initPage() is called, so it is non-null for the rest of
     * construction.
     */
    public MobilePwdPage(Activity ctx, MobilePwdCallback call) {
        super(ctx);
        callback = call;
        initPage();
    }

    /**
     * Title bar whose back button is debounced, so rapid repeated taps do not trigger handleExit
     * more than once per click burst.
     */
    @Override
    public TitleBar createMobilePwdView() {
        TitleBar mobilePwdState = new TitleBar(activity, null);
        mobilePwdState.setTitle(StringRes.getString(StringKey.mobile_pwd));
        mobilePwdState.setId(ViewUtils.generateViewId());
        mobilePwdState.setOnBackClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The keyboard is hidden first so it is closed before control passes to the
                // callback.
                ViewUtils.hideSoftInput(activity);
                callback.handleExit();
            }
        });
        return mobilePwdState;
    }

    /**
     * Needs titleView, hintView, pwdRow, arrowView and forgetRow to exist already; only the layout
     * builders create them, so calling this before a build throws NullPointerException. Each call
     * replaces pwdRow's click listener, so the most recent state decides which callback method a
     * tap reaches.
     */
    public void updateMobilePwdState(boolean isInited){
        if(isInited){
            titleView.setText(StringRes.getString(StringKey.modify_mobile_pwd));
            hintView.setVisibility(View.GONE);//如果已经设置过的情况下隐藏提示文案
            // With a password set, tapping the row leads to modifyMobilePwd, and the forget row is
            // shown and leads to forgetMobilePwd.
            pwdRow.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onSingleClick(View v){
                    callback.modifyMobilePwd();
                }
            });
            forgetRow.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onSingleClick(View v){
                    callback.forgetMobilePwd();  
                }
            });
            forgetRow.setVisibility(View.VISIBLE);
        }else{
            // Without a password, the hint text is filled in and the row leads to
            // gotoSetMobilePwd.
            titleView.setText(StringRes.getString(StringKey.set_mobile_pwd));
            arrowView.setVisibility(View.VISIBLE);
            hintView.setText(StringRes.getString(StringKey.mobile_pwd_hint));
            pwdRow.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onSingleClick(View v){
                    callback.gotoSetMobilePwd(); 
                }
            });
            forgetRow.setVisibility(View.GONE);//没设置过的情况下隐藏重置密码选项
        }
    }


    /**
     * 根据方向更新界面
     * @param dircetionFlag IS_PORT | IS_LAND
     */
    private void updateViewByDirection(String dircetionFlag) {
        // 参数校验
        if (!"IS_PORT".equals(dircetionFlag) && !"IS_LAND".equals(dircetionFlag)) {
            // Any flag other than IS_PORT or IS_LAND is logged and ignored, leaving the current
            // layout untouched.
            TraceLog.log(TAG,"illegal param for updateViewByDirection!");
            return;
        }

        // 过滤同方向
        if (dircetionFlag.equals(currentDirection)) {
            // If the direction has not changed, the views are already arranged correctly; two
            // portrait configuration changes in a row, for example, build only once.
            return;
        }

        // 参数合法就立刻更新页面方向标签
        currentDirection = dircetionFlag;

        // innerLayout must be detached here because the builders add it again, and Android throws
        // IllegalStateException when adding a view that still has a parent.
        contentLayout.removeAllViews();
        if ("IS_PORT".equals(currentDirection)) {
            buildPortLayout();
        } else {
            buildLandLayout();
        }
    }

    /**
     * Portrait arrangement: innerLayout has no padding, so both 51dp rows span the full width,
     * while hintView carries its own 15dp side padding. Settings made inside the null checks, such
     * as text size and color, come from whichever builder ran first; only the layout params and
     * paddings below are reapplied on every build.
     */
    private void buildPortLayout(){
        if(innerLayout == null){
            innerLayout = new RelativeLayout(activity);
            // Placeholder params let getLayoutParams() be cast to RelativeLayout.LayoutParams and
            // edited below; the 0x0 size is always overwritten.
            innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Clearing the children detaches hintView, pwdRow and forgetRow so they can be added again
        // without a parent conflict.
        innerLayout.removeAllViews();
        innerLayout.setPadding(0, 0, 0, 0);
        LayoutParams layoutParams = (LayoutParams) innerLayout.getLayoutParams();
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.height = LayoutParams.FILL_PARENT;
        // FILL_PARENT is -1, the same value as RelativeLayout.TRUE, so this turns the rule on;
        // reapplying it to reused params on a later build just sets it again.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        contentLayout.addView(innerLayout, layoutParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setGravity(Gravity.CENTER_VERTICAL);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(Color.rgb(102, 102, 102));
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsHint = (LayoutParams) hintView
                .getLayoutParams();
        layoutParamsHint.width = LayoutParams.FILL_PARENT;
        layoutParamsHint.height = LayoutParams.WRAP_CONTENT;
        // Vertical stack: hint 18dp from the top, pwdRow 10dp below the hint, forgetRow 10dp below
        // pwdRow, with each row 51dp tall.
        layoutParamsHint.topMargin = ViewUtils.dip2px(activity, 18.0F);
        layoutParamsHint.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.FILL_PARENT);
        layoutParamsHint.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        hintView.setPadding(ViewUtils.dip2px(activity, 15.0F), 0,
                ViewUtils.dip2px(activity, 15.0F), 0);
        innerLayout.addView(hintView, layoutParamsHint);

        if (pwdRow == null) {
            pwdRow = new RelativeLayout(activity);
            pwdRow.setId(ViewUtils.generateViewId());
            pwdRow.setBackgroundDrawable(DrawableFactory.createRectDrawable(-1, -2236963,0, -2236963, 1));
            pwdRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        // Only pwdRow's children are cleared, because titleView and arrowView are re-added below
        // with fresh params; forgetRow's children are built once inside its null check and never
        // removed.
        pwdRow.removeAllViews();
        LayoutParams layoutParamsSetPwdRow = (LayoutParams) pwdRow
                .getLayoutParams();
        layoutParamsSetPwdRow.width = LayoutParams.FILL_PARENT;
        layoutParamsSetPwdRow.height = ViewUtils.dip2px(activity, 51.0F);
        // BELOW needs hintView's id, which is why hintView gets a generated id when it is created.
        layoutParamsSetPwdRow.addRule(RelativeLayout.BELOW, hintView.getId());
        layoutParamsSetPwdRow.topMargin = ViewUtils.dip2px(activity, 10.0F);
        innerLayout.addView(pwdRow, layoutParamsSetPwdRow);

        // 设置手机支付
        if (titleView == null) {
            titleView = new TextView(activity);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setId(ViewUtils.generateViewId());
            titleView.setTextColor(Color.rgb(51, 51, 51));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setText(StringRes.getString(StringKey.mobile_pwd));
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsSetPwd = (LayoutParams) titleView
                .getLayoutParams();
        // WRAP_CONTENT here, FILL_PARENT in landscape; either way the text is vertically centered
        // in the 51dp row.
        layoutParamsSetPwd.width = LayoutParams.WRAP_CONTENT;
        layoutParamsSetPwd.height = LayoutParams.WRAP_CONTENT;
        layoutParamsSetPwd.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.FILL_PARENT);
        layoutParamsSetPwd.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
        layoutParamsSetPwd.leftMargin = ViewUtils.dip2px(activity, 15.0F);
        pwdRow.addView(titleView, layoutParamsSetPwd);

        // The 14x19dp arrow sits 10dp from the row's right edge; updateMobilePwdState makes it
        // visible when no password is set.
        if (arrowView == null) {
            arrowView = new ImageView(activity);
            arrowView.setBackgroundDrawable(drawableLoader
                    .getDrawable(1073741843));
            arrowView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsUnbindArrow = (LayoutParams) arrowView
                .getLayoutParams();
        layoutParamsUnbindArrow.width = ViewUtils.dip2px(activity, 14.0F);
        layoutParamsUnbindArrow.height = ViewUtils.dip2px(activity, 19.0F);
        layoutParamsUnbindArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
        layoutParamsUnbindArrow.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
        layoutParamsUnbindArrow.rightMargin = ViewUtils.dip2px(activity, 10.0F);
        pwdRow.addView(arrowView, layoutParamsUnbindArrow);


        // forgetRow gets no id, and nothing is positioned relative to it, so it can be added last.
        if (forgetRow == null) {
            forgetRow = new RelativeLayout(activity);
            forgetRow.setBackgroundDrawable(DrawableFactory.createRectDrawable(-1, -2236963,0, -2236963, 1));
            forgetRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

            TextView forgetText = new TextView(activity);
            forgetText.setGravity(Gravity.CENTER_VERTICAL);
            forgetText.setTextColor(Color.rgb(51, 51, 51));
            forgetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            forgetText.setText(StringRes.getString(StringKey.forget_mobile_pwd));
            LayoutParams forgetParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            forgetParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.FILL_PARENT);
            forgetParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
            forgetParams.leftMargin = ViewUtils.dip2px(activity, 15.0F);
            forgetRow.addView(forgetText, forgetParams);

            ImageView forgetArrow = new ImageView(activity);
            // Uses the same drawable key as arrowView, but loads it through loadIntoBackground
            // instead of getDrawable.
            drawableLoader.loadIntoBackground((View) forgetArrow, 1073741843);
            LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                    ViewUtils.dip2px(activity, 14.0F), ViewUtils.dip2px(activity, 19.0F));
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
            arrowParams.rightMargin = ViewUtils.dip2px(activity, 10.0F);
            forgetRow.addView(forgetArrow, arrowParams);
        }
        LayoutParams layoutParamsForgetRow = (LayoutParams) forgetRow
                .getLayoutParams();
        layoutParamsForgetRow.width = LayoutParams.FILL_PARENT;
        layoutParamsForgetRow.height = ViewUtils.dip2px(activity, 51.0F);
        layoutParamsForgetRow.addRule(RelativeLayout.BELOW, pwdRow.getId());
        layoutParamsForgetRow.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        layoutParamsForgetRow.topMargin = ViewUtils.dip2px(activity, 10.0F);
        innerLayout.addView(forgetRow, layoutParamsForgetRow);
    }

    /**
     * Landscape arrangement: the 15dp side inset moves from hintView onto innerLayout, so the hint
     * text stays 15dp in from the content edge and both rows are now inset by 15dp as well.
     * Otherwise it mirrors buildPortLayout and reuses the same field instances.
     */
    private void buildLandLayout() {
        if (innerLayout == null) {
            innerLayout = new RelativeLayout(activity);
            innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        innerLayout.removeAllViews();
        int padding = ViewUtils.dip2px(activity, 15.0F);
        // Portrait sets this padding back to 0, so after any sequence of rotations the padding
        // matches the current direction.
        innerLayout.setPadding(padding, 0, padding, 0);
        LayoutParams layoutParams = (LayoutParams) innerLayout.getLayoutParams();
        layoutParams.width = LayoutParams.FILL_PARENT;
        layoutParams.height = LayoutParams.FILL_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        contentLayout.addView(innerLayout, layoutParams);

        if (hintView == null) {
            hintView = new TextView(activity);
            hintView.setGravity(Gravity.CENTER_VERTICAL);
            hintView.setId(ViewUtils.generateViewId());
            hintView.setTextColor(Color.rgb(102, 102, 102));
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsHint = (LayoutParams) hintView
                .getLayoutParams();
        layoutParamsHint.width = LayoutParams.FILL_PARENT;
        layoutParamsHint.height = LayoutParams.WRAP_CONTENT;
        layoutParamsHint.topMargin = ViewUtils.dip2px(activity, 18.0F);
        layoutParamsHint.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.FILL_PARENT);
        layoutParamsHint.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        // Reset to zero because an earlier portrait build may have left 15dp side padding on this
        // reused view.
        hintView.setPadding(0, 0, 0, 0);
        innerLayout.addView(hintView, layoutParamsHint);

        if (pwdRow == null) {
            pwdRow = new RelativeLayout(activity);
            pwdRow.setId(ViewUtils.generateViewId());
            pwdRow.setBackgroundDrawable(DrawableFactory.createRectDrawable(-1, -2236963,0, -2236963, 1));
            pwdRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        pwdRow.removeAllViews();
        LayoutParams layoutParamsSetPwdRow = (LayoutParams) pwdRow
                .getLayoutParams();
        layoutParamsSetPwdRow.width = LayoutParams.FILL_PARENT;
        layoutParamsSetPwdRow.height = ViewUtils.dip2px(activity, 51.0F);
        layoutParamsSetPwdRow.addRule(RelativeLayout.BELOW, hintView.getId());
        layoutParamsSetPwdRow.topMargin = ViewUtils.dip2px(activity, 10.0F);
        innerLayout.addView(pwdRow, layoutParamsSetPwdRow);

        // 设置手机支付
        if (titleView == null) {
            // Unlike the portrait builder, no id is assigned here; titleView is not used as a
            // BELOW anchor, so the layout does not depend on it.
            titleView = new TextView(activity);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.rgb(51, 51, 51));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setText(StringRes.getString(StringKey.mobile_pwd));
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsSetPwd = (LayoutParams) titleView
                .getLayoutParams();
        layoutParamsSetPwd.width = LayoutParams.FILL_PARENT;
        layoutParamsSetPwd.height = LayoutParams.WRAP_CONTENT;
        layoutParamsSetPwd.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.FILL_PARENT);
        layoutParamsSetPwd.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
        layoutParamsSetPwd.leftMargin = ViewUtils.dip2px(activity, 15.0F);
        pwdRow.addView(titleView, layoutParamsSetPwd);

        if (arrowView == null) {
            arrowView = new ImageView(activity);
            arrowView.setBackgroundDrawable(drawableLoader
                    .getDrawable(1073741843));
            arrowView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        LayoutParams layoutParamsUnbindArrow = (LayoutParams) arrowView
                .getLayoutParams();
        layoutParamsUnbindArrow.width = ViewUtils.dip2px(activity, 14.0F);
        layoutParamsUnbindArrow.height = ViewUtils.dip2px(activity, 19.0F);
        layoutParamsUnbindArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
        layoutParamsUnbindArrow.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
        layoutParamsUnbindArrow.rightMargin = ViewUtils.dip2px(activity, 10.0F);
        pwdRow.addView(arrowView, layoutParamsUnbindArrow);


        if (forgetRow == null) {
            forgetRow = new RelativeLayout(activity);
            // The centered gravity and 17dp text only apply if landscape creates forgetRow first;
            // if portrait ran first this block is skipped, and the row keeps 16dp text after
            // rotating.
            forgetRow.setGravity(Gravity.CENTER_VERTICAL);
            forgetRow.setBackgroundDrawable(DrawableFactory.createRectDrawable(-1, -2236963,0, -2236963, 1));
            forgetRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

            TextView forgetText = new TextView(activity);
            forgetText.setGravity(Gravity.CENTER_VERTICAL);
            forgetText.setTextColor(Color.rgb(51, 51, 51));
            forgetText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            forgetText.setText(StringRes.getString(StringKey.forget_mobile_pwd));
            LayoutParams forgetParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            forgetParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.FILL_PARENT);
            forgetParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
            forgetParams.leftMargin = ViewUtils.dip2px(activity, 15.0F);
            forgetRow.addView(forgetText, forgetParams);

            ImageView forgetArrow = new ImageView(activity);
            drawableLoader.loadIntoBackground((View) forgetArrow, 1073741843);
            LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                    ViewUtils.dip2px(activity, 14.0F), ViewUtils.dip2px(activity, 19.0F));
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, LayoutParams.FILL_PARENT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.FILL_PARENT);
            arrowParams.rightMargin = ViewUtils.dip2px(activity, 10.0F);
            forgetRow.addView(forgetArrow, arrowParams);
        }
        LayoutParams layoutParamsForgetRow = (LayoutParams) forgetRow
                .getLayoutParams();
        layoutParamsForgetRow.width = LayoutParams.FILL_PARENT;
        layoutParamsForgetRow.height = ViewUtils.dip2px(activity, 51.0F);
        layoutParamsForgetRow.addRule(RelativeLayout.BELOW, pwdRow.getId());
        layoutParamsForgetRow.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
        layoutParamsForgetRow.topMargin = ViewUtils.dip2px(activity, 10.0F);
        innerLayout.addView(forgetRow, layoutParamsForgetRow);
    }

    @Override
    public void initView(RelativeLayout uiRoot, Configuration config) {
        // A new ScrollView is created and added to uiRoot on each initView call.
        scrollView = new ScrollView(activity);
        uiRoot.addView(scrollView, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        contentLayout = new RelativeLayout(activity);
        // contentLayout is the only child of the ScrollView, which accepts just one direct child;
        // rebuilds change only what is inside contentLayout.
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Must run before updateMobilePwdState, which dereferences the views this first build
        // creates.
        updateOrientation(config);
        // "Y".equals tolerates a null flag, which is treated the same as no password set.
        if("Y".equals(PayData.UserInfo.mobilePwdFlag)){//表示设置过密码
            updateMobilePwdState(true);
        }else{
            updateMobilePwdState(false);
        }
    }

    @Override
    public void updateOrientation(Configuration config) {
        int orientation = config.orientation;
        // Portrait maps to IS_PORT, landscape to IS_LAND, and any other value, such as
        // ORIENTATION_UNDEFINED, falls back to IS_PORT.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateViewByDirection("IS_PORT");
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
        } else {
            updateViewByDirection("IS_PORT");
        }
    }

    @Override
    public void exit() {
        // Unlike the title bar's back button, this path calls handleExit without hiding the soft
        // keyboard first.
        callback.handleExit();
    }
}
