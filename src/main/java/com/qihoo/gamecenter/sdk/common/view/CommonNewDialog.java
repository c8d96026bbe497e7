/*
 * A base dialog that shows a caller-supplied view as a borderless, non-cancelable window sized
 * from the screen. onCreate installs contentView, clears the window background and sets the width
 * from the static screen helpers: screen height in landscape, screen width otherwise, with 45 dp
 * of decor padding on both sides. The helpers read the display through the system window service
 * and return false or 0 when the context is missing or the lookup fails. The constructor is
 * protected, so instances come from subclasses, which must assign contentView before the dialog is
 * shown.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class CommonNewDialog extends Dialog {

    /**
     * Kept so onCreate can pass a Context to the static size and orientation helpers.
     */
    public Context context;
    public static String userAgreementUrl = "http://sdk.example/prod_use_agreement.html";
    public static String privacyPolicyUrl = "http://sdk.example/ue_plan.html";
    public static String readPrompt = "请认真阅读";
    public static String agreementNotice = "的全部内容。\n"
            + "点击“同意”即表示您已阅读并同意全部条款。\n"
            + "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。";
    public static String agreementTitle = "《用户协议》和《隐私政策》";
    /**
     * Must be assigned before show, because onCreate hands it straight to setContentView.
     */
    public View contentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(contentView);
        // With cancelable off, neither the back key nor a touch outside dismisses the dialog, so
        // it closes only through code.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // In landscape heightPixels is the shorter side, so in both orientations the width follows
        // the shorter screen dimension.
        if (isLandscape(context)) {
            // 如果当前横屏，窗口大小返回 屏幕高度
            params.width = getScreenHeight(context);
        } else {
            // 如果当前竖屏，窗口大小返回 屏幕宽度
            params.width = getScreenWidth(context);
        }
        getWindow().getDecorView().setPadding(dpToPx(context, 45), 0, dpToPx(context, 45), 0);
        getWindow().setAttributes(params);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    @Override
    public void show() {
        super.show();
    }

    // 构造器
    protected CommonNewDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The float result is truncated, e.g. 45 dp at density 2.75 gives 123.75, stored as 123.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 判断当前是否横屏
     */
    public static boolean isLandscape(Context context) {
        // A null context or configuration counts as portrait.
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        return Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Returns 0 for a null context, and any Throwable from the window service lookup is
        // swallowed, also giving 0.
        int width = 0;
        if (context == null)
            return width;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        } catch (Throwable e) {
        }
        return width;
    }
    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Same fallbacks as getScreenWidth, returning heightPixels instead.
        int width = 0;
        if (context == null)
            return width;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } catch (Throwable e) {
        }
        return width;
    }
}
