/*
 * Builds a fixed, code-only panel screen and installs it in a host activity through the same
 * launch-handler and control pattern. run stores the activity and intent and sets a PanelControl.
 * Its onCreateControl clears the window background and sets the view tree from createContentView:
 * a scrolling root holding one rounded white card. The card holds a heading, two icon rows from
 * createItemRow, a note and an exit button. The exit button calls callFinish, which hands a
 * callback string to the host and finishes the activity. dipToPixels converts every dp size used
 * here.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.res.ImageResources;

public class SettingPanel implements ActivityControls.ActivityLaunchHandler {
    public Activity activity;
    public Intent intent;

    @Override
    public void run(ControlHost host, Intent intent) {
        // The host is cast to Activity without a check. A failure in the ActivityCallback cast
        // below only logs the stack trace, and no control is set.
        this.activity = (Activity)host;
        this.intent = intent;

        try {
            ((ActivityCallback) activity).setActivityControl(new PanelControl(host));
        } catch(Throwable e) {
            Log.d("", Log.getStackTraceString(e));
        }
    }

    /**
     * A LinearLayout that clips its children to a rounded rectangle by drawing through offscreen
     * layers instead of a clip path.
     */
    public static class RoundedLayout extends LinearLayout {

        /**
         * In dp until initPaints converts it to pixels, so drawing uses pixels.
         */
        public int radius = 4; // 默认圆角半径
        public final RectF bounds = new RectF(); // 圆角的范围
        public final Paint maskPaint = new Paint(); // 控制圆角的画笔
        public final Paint fillPaint = new Paint(); // 绘制圆角内的内容的画笔
        public Context context;

        public RoundedLayout(Context context) {
            super(context);
            this.context = context;
            initPaints();
        }

        /**
         * The tag is read once, during construction, so a tag set after the constructor never
         * changes the radius. A digit-only string tag such as " 8 " replaces the default before
         * conversion.
         */
        private void initPaints() {
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Color.WHITE); // 为内容不透明的画笔设置一个颜色
            if(getTag()!=null && getTag() instanceof String){
                String temp=(String)getTag();
                if(TextUtils.isDigitsOnly(temp.trim())){
                    radius= Integer.parseInt(temp.trim());
                }
            }
            // The conversion happens once. For example, the default 4 at density 2.0 becomes 8 px,
            // and the result is truncated.
            radius=dipToPixels(context,radius);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The bounds follow the laid-out size, so draw uses the current width and height.
            // Before the first layout they are empty.
            bounds.set(0, 0, getWidth(), getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            // The first layer gets a white rounded rectangle. The second layer uses maskPaint with
            // SRC_IN, so when restore composites the children drawn into it, only pixels over that
            // opaque rectangle survive, which cuts off the corners.
            canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A non-static inner class, so it can use the enclosing activity field and createContentView.
     */
    public class PanelControl extends BaseActivityControl {

        public PanelControl(ControlHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            activity.getWindow().setBackgroundDrawable(null);

            activity.setContentView(createContentView(activity));
        }
        /**
         * An empty override that skips the base back handling, so a back press does nothing here.
         * The exit button's finish is the way out shown in this code.
         */
        @Override
        public void onBackPressedControl() {
        }

    }

    private View createContentView(Context context) {
        ScrollView rootView=new ScrollView(context);//根视图
        rootView.setBackgroundColor(Color.parseColor(""));

        // The card is 280 dp wide, as tall as the parent, centered, with 20 dp margins above and
        // below. At density 2.0 that is 560 px wide with 40 px margins.
        FrameLayout.LayoutParams width=new FrameLayout.LayoutParams(dipToPixels(context,280), FrameLayout.LayoutParams.MATCH_PARENT);
        width.bottomMargin=dipToPixels(context,20);
        width.topMargin=dipToPixels(context,20);
        width.gravity=Gravity.CENTER;
        //第一级布局
        LinearLayout layer1=new RoundedLayout(context);//第一级子视图
        layer1.setOrientation(LinearLayout.VERTICAL);
        layer1.setBackgroundColor(Color.WHITE);
        // Padding is 20 dp left and right and 26 dp top and bottom, so children sit inside the
        // rounded area and away from the clipped corners.
        layer1.setPadding(dipToPixels(context,20),dipToPixels(context,26),dipToPixels(context,20),dipToPixels(context,26));
        layer1.setLayoutParams(width);


        TextView ppPrompt=new TextView(context);
        ppPrompt.setTextColor(Color.parseColor(""));
        ppPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        ppPrompt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ppPrompt.setText("");
        LinearLayout.LayoutParams ppParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layer1.addView(ppPrompt,ppParams);



        LinearLayout.LayoutParams item1Param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item1Param.topMargin=dipToPixels(context,20);
        // Each row gets a 20 dp top margin from its own LayoutParams, which separates it from the
        // view above.
        LinearLayout item1=createItemRow(context,"","",
                ImageResources.getDrawable(context,"",67108963));
        layer1.addView(item1,item1Param);

        LinearLayout.LayoutParams item2Param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item2Param.topMargin=dipToPixels(context,20);
        LinearLayout item2=createItemRow(context,"","",
                ImageResources.getDrawable(context,"",67108962));
        layer1.addView(item2,item2Param);

        TextView ppText=new TextView(context);
        ppText.setTextColor(Color.parseColor(""));
        ppText.setPadding(0,dipToPixels(context,20),0,0);
        ppText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        ppText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ppText.setText("");
        layer1.addView(ppText,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        final GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable.setColor(Color.parseColor(""));
        gradientDrawable.setCornerRadius(dipToPixels(context,100));

        final TextView exit=new TextView(context);
        exit.setTextColor(Color.parseColor(""));
        exit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        exit.setGravity(Gravity.CENTER);
        exit.setText("");
        exit.setBackgroundDrawable(gradientDrawable);
        exit.setPadding(0,dipToPixels(context,10),0,dipToPixels(context,10));
        // The exit button reuses item1Param, sharing that instance and the same 20 dp top margin
        // with the first row.
        layer1.addView(exit,item1Param);

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callFinish("");
            }
        });

        rootView.addView(layer1);
        return rootView;
    }

    /**
     * Builds one horizontal row: a 30 dp icon, vertically centered and scaled to fit inside,
     * followed by a vertical column holding the title (14 dp text) and the content (12 dp text).
     * Both texts are indented 10 dp from the icon.
     */
    private LinearLayout createItemRow(Context context,String title,String content,Drawable drawable){
        LinearLayout itemRow=new LinearLayout(context);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView=new ImageView(context);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dipToPixels(context,30),dipToPixels(context,30));
        params.gravity=Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(drawable);
        itemRow.addView(imageView);

        LinearLayout textContentView=new LinearLayout(context);
        textContentView.setOrientation(LinearLayout.VERTICAL);
        textContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView itemTitle=new TextView(context);
        itemTitle.setTextColor(Color.parseColor(""));
        itemTitle.setPadding(dipToPixels(context,10),0,0,0);
        itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        itemTitle.setGravity(Gravity.LEFT);
        itemTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        itemTitle.setText(title);
        textContentView.addView(itemTitle);

        TextView itemContent=new TextView(context);
        itemContent.setTextColor(Color.parseColor(""));
        // The 5 dp top padding here adds to the 5 dp top margin below, giving about 10 dp between
        // the title and the content.
        itemContent.setPadding(dipToPixels(context,10),dipToPixels(context,5),0,0);
        itemContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        itemContent.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin=dipToPixels(context,5);
        itemContent.setLayoutParams(lp);
        itemContent.setText(content);
        textContentView.addView(itemContent);
        itemRow.addView(textContentView);
        return itemRow;
    }

    /**
     * The callback string goes to the host first, then the activity finishes.
     */
    private void callFinish(String callbackScriptCode) {
        ((ActivityCallback) activity).execCallback(callbackScriptCode);

        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 20 dp at density
     * 1.5 gives 30 px, while 7 dp at 1.5 gives 10.5, which becomes 10.
     */
    public static int dipToPixels(Context context, float dip) {
        final float SCALE = context.getResources().getDisplayMetrics().density;

        float valueDips = dip;
        int valuePixels = (int) (valueDips * (SCALE));

        return valuePixels;
    }
}
