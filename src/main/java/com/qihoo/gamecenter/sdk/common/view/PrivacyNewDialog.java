/*
 * Builds a non-cancelable agreement dialog entirely in code: a rounded white panel with a title, a
 * scrolling description whose named passages become colored, clickable links, and a two-button
 * bar. The model-taking constructor stores the model and builds the whole view tree at once, so
 * text and link spans are fixed at construction; onCreate later installs that tree and sizes the
 * window from the screen helpers. Missing model parts fall back to a built-in description and two
 * default link entries whose offsets match it. A tapped link, throttled to one accepted tap per
 * second, opens its page in a container activity through openPage.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;

import java.util.LinkedList;

public class PrivacyNewDialog extends Dialog {


    /**
     * Built only by the model constructor; after the theme constructor alone it stays null, and
     * onCreate passes it to setContentView as it is.
     */
    public View rootView = null;

    public PrivacyModel model = null;
    public Context context;
    private void setModel(PrivacyModel model) {
        this.model = model;
    }
    /**
     * Builds no views, so rootView and the four text views stay null unless the model constructor
     * follows.
     */
    public PrivacyNewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    public PrivacyNewDialog(Context context,  PrivacyModel model) {
        // Theme 0 selects the default dialog theme. The model has to be stored before buildLayout,
        // since bindPrivacyText reads it during the build.
        this(context, 0);
        this.context = context;
        setModel(model);
        rootView = buildLayout(context);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(rootView);

        // Back key and outside touches cannot dismiss the dialog, so it closes only through the
        // button listeners or other code.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置Dialog的高度

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // In landscape heightPixels is the shorter side, so the width follows the shorter screen
        // dimension either way.
        if (isLandscape(context)) {
            // 如果当前横屏，窗口大小返回 屏幕高度
            params.width = getScreenHeight(context);
        } else {
            // 如果当前竖屏，窗口大小返回 屏幕宽度
            params.width = getScreenWidth(context);
        }
        // The 45 dp padding on both sides sits inside the width set above, narrowing the panel.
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

    /**
     * Needs the buttons created by buildLayout. A null text keeps the current label, which starts
     * empty, while the listener is always replaced, so passing null removes it.
     */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        if (text != null) {
            disagreeButton.setText(text);
        }
        disagreeButton.setOnClickListener(listener);
    }
    /**
     * Same rules as setNegativeButton, applied to the agree button.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        if (text != null) {
            agreeButton.setText(text);
        }
        agreeButton.setOnClickListener(listener);
    }

    /**
     * Stacks, top to bottom, the title, a scrolling description, a 1 px divider and a 45 dp button
     * row split into two equal halves by a 1 px vertical line. Views are created with the dialog's
     * own context, while dp sizes use the passed context.
     */
    private View buildLayout( Context context) {
        LinearLayout layout = new RoundedLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setPadding(0, dpToPx(context, 20), 0, 0);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("用户协议和隐私政策");

        ScrollView scrollView = new ScrollView(getContext());
        // Height 0 with weight 1 lets the scroll area take whatever height the title, divider and
        // button row leave.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        descView = new TextView(getContext());
        descView.setTextColor(Color.parseColor("#333333"));
        descView.setPadding(dpToPx(context, 24), dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 30));
        descView.setTextSize(15);
        descView.setGravity(Gravity.LEFT);
        // Runs before descView is attached, filling both text views from the model and possibly
        // replacing that model with the default.
        bindPrivacyText(titleView, descView);
        scrollView.addView(descView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View horizontalLineView = new View(getContext());
        horizontalLineView.setBackgroundColor(Color.parseColor("#dedede"));
        LinearLayout lineLayout = new LinearLayout(getContext());
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);

        disagreeButton = new TextView(getContext());
        disagreeButton.setTextColor(Color.parseColor("#333333"));
        disagreeButton.setGravity(Gravity.CENTER);
        disagreeButton.setTextSize(17);

        View verticalLineView = new View(getContext());
        verticalLineView.setBackgroundColor(Color.parseColor("#dedede"));

        agreeButton = new TextView(getContext());
        agreeButton.setTextColor(Color.parseColor("#1677FF"));
        agreeButton.setGravity(Gravity.CENTER);
        agreeButton.setTextSize(17);
        // Fake bold only thickens the strokes in the paint and leaves the typeface as it is.
        agreeButton.getPaint().setFakeBoldText(true);
        lineLayout.addView(disagreeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lineLayout.addView(verticalLineView, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        lineLayout.addView(agreeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(scrollView);
        layout.addView(horizontalLineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        layout.addView(lineLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 45)));
        return layout;
    }

    public TextView titleView, descView;
    public TextView disagreeButton, agreeButton;

    /**
     * Fills the title and description and turns each valid contents entry into a colored,
     * clickable range. With a null model the default supplies everything; a non-empty title
     * replaces the placeholder set in buildLayout.
     */
    private void bindPrivacyText(TextView titleView, TextView descView) {
        if (model == null) {
            model = createDefaultModel();
        }
        if (!TextUtils.isEmpty(model.title)) {
            titleView.setText(model.title);
        }
        // An empty description swaps in the whole default model, dropping custom contents too,
        // though a custom title already applied stays on screen.
        if (TextUtils.isEmpty(model.desc)) {
            model = createDefaultModel();
        }
        String desc = model.desc;
        Log.d("privacy_set", "descStr:" + desc);
        LinkedList<PrivacyName> contentList = createDefaultNames();
        // Non-empty model contents replace the default link entries entirely; there is no merging.
        if (!CommonUtils.isEmpty(model.contents)) {
            contentList.clear();
            contentList.addAll(model.contents);
        }
        SpannableString spannableString = new SpannableString(desc);
        for (int i = 0; i < contentList.size(); i++) {
            PrivacyName content = contentList.get(i);
            // Entries with no name, no url or a negative offset are skipped. Offset plus name
            // length must stay within the description, or setSpan throws
            // IndexOutOfBoundsException.
            if (content == null || TextUtils.isEmpty(content.name) || content.spanIndex < 0 || TextUtils.isEmpty(content.url)) {
                continue;
            }
            String nameStr = content.name;
            int index = content.spanIndex;
            String url = content.url;
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#1677FF"));
            // The color and click spans cover the same range, from spanIndex up to but not
            // including spanIndex plus the name length.
            spannableString.setSpan(foregroundColorSpan, index, index + nameStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UrlClickableSpan(url), index, index + nameStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // hides the tint shown while a link is pressed.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(Color.TRANSPARENT);
        descView.setText(spannableString);
    }

    private PrivacyModel createDefaultModel() {
        PrivacyModel privacyModel = new PrivacyModel();
        privacyModel.contents = createDefaultNames();
        privacyModel.title = "用户协议和隐私政策";
        privacyModel.desc = "请认真阅读《用户协议》和《隐私政策》的全部内容。\n"
                + "点击“同意”即表示您已阅读并同意全部条款。\n"
                + "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。\n "
                + "我们将可能申请并使用以下权限：\n "
                + "·存储权限(日志文件内容缓存和文件内容下载管理)\n "
                + "·电话权限(适配设备和支付安全使用)";
        return privacyModel;
    }

    /**
     * The offsets are derived from the default description: its five-character prefix "请认真阅读" puts
     * 《用户协议》 at 5, six characters long, so it ends before 11; "和" takes 11, placing 《隐私政策》 at 12.
     * A custom description used with these default entries needs the same prefix for the links to
     * land correctly.
     */
    private LinkedList<PrivacyName> createDefaultNames() {
        LinkedList<PrivacyName> linkedList = new LinkedList<>();
        PrivacyName agreementContent = new PrivacyName();
        agreementContent.spanIndex = 5;
        agreementContent.name = "《用户协议》";
        // CommonUtils.useAlternateAgreementUrls chooses between two sets of pages, checked
        // separately for each entry.
        if (CommonUtils.useAlternateAgreementUrls(context)) {
            agreementContent.url = "http://sdk.example/dudai/prod_use_agreement.html";
        } else {
            agreementContent.url = "http://sdk.example/prod_use_agreement.html";
        }
        linkedList.add(agreementContent);
        PrivacyName privacyContent = new PrivacyName();
        privacyContent.spanIndex = 12;
        privacyContent.name = "《隐私政策》";
        if (CommonUtils.useAlternateAgreementUrls(context)) {
            privacyContent.url = "http://sdk.example/dudai/ue_plan.html";
        } else {
            privacyContent.url = "http://sdk.example/ue_plan.html";
        }
        linkedList.add(privacyContent);
        return linkedList;
    }

    /**
     * 自定义圆矩形的LinearLayout布局
     */
    public static class RoundedLinearLayout extends LinearLayout {
        public  Context context;
        /**
         * Resized to the view's full size in onLayout; draw uses it as the layer and mask area, so
         * it stays empty until the first layout.
         */
        public  final RectF bounds = new RectF();
        /**
         * Starts as 4 in dp; init converts it, so from then on it holds pixels.
         */
        public int cornerRadius = 4;
        public  final Paint xferPaint = new Paint();
        public  final Paint maskPaint = new Paint();

        public RoundedLinearLayout(Context context) {
            super(context);
            this.context = context;
            init();
        }

        private void init() {
            xferPaint.setAntiAlias(true);
            // SRC_IN keeps the drawn content only where the rounded mask below it is opaque, which
            // cuts off the corners.
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(Color.WHITE);
            // A String tag made only of digits, after trimming, overrides the default radius
            // before conversion.
            if (getTag() != null && getTag() instanceof String) {
                String cornerRadiusStr = (String) getTag();
                if (TextUtils.isDigitsOnly(cornerRadiusStr.trim())) {
                    cornerRadius = Integer.parseInt(cornerRadiusStr.trim());
                }
            }
            // Converted once here, e.g. 4 dp at density 3 gives 12 px.
            cornerRadius = toPixels(context, cornerRadius);
        }

        @Override
        public void onLayout(boolean changed,  int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            bounds.set(0, 0, getWidth(), getHeight());
        }

        // 先绘制圆角遮罩，再以 SRC_IN 绘制子内容，使内容裁剪为圆角
        @Override
        public void draw( Canvas canvas) {
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
            canvas.saveLayer(bounds, xferPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Not static, because onClick needs the enclosing dialog to look up its context.
     */
    public class UrlClickableSpan extends ClickableSpan {
        public String url;
        /**
         * Taps arriving within this many milliseconds of the last accepted tap are ignored.
         */
        public long clickIntervalMillis = 1000;
        public long lastClickTime;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState( TextPaint ds) {
            // Skipping the base call drops both the underline and the default link color; the blue
            // comes from the separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick( View widget) {
            // lastClickTime starts at 0, so the first tap always passes. Example: accepted at 5000
            // ms, a tap at 5800 gives 800 ≤ 1000 and is dropped, while one at 6200 gives 1200 and
            // is accepted.
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - lastClickTime;
            if (interval <= clickIntervalMillis) {
                return;
            }
            lastClickTime = currentTime;
            PrivacyNewDialog.openPage(contextOf(PrivacyNewDialog.this), url);
        }
    }

    /**
     * Starts the container activity by class name with the page url and orientation as extras.
     */
    public static void openPage(Context context, String url) {
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These extras are passed to the activity exactly as written here.
        intent.putExtra("function_code", 0x801);
        intent.putExtra("is_in_sdk_call", true);
        // Sent as a boolean that is true only when the given context is in landscape.
        intent.putExtra("screen_orientation", context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // A null or empty url is sent as an empty string, so the extra is always present.
        intent.putExtra("page_url", TextUtils.isEmpty(url) ? "" : url);
        // The class is resolved in the package of the given context; if no such activity is
        // declared, startActivity throws ActivityNotFoundException.
        intent.setClassName(context,
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    /**
     * Truncates toward zero, e.g. 20 dp at density 1.5 gives exactly 30, while 45 dp at 2.75 gives
     * 123.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same result as dpToPx; RoundedLinearLayout converts its radius through this.
     */
    public static int toPixels( Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Returns the context stored at construction, which UrlClickableSpan hands to openPage.
     */
    public static Context contextOf(PrivacyNewDialog dialog) {
        return dialog.context;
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
