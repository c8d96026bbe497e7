/*
 * Shows an activity ("huodong") panel over the app, limits how often it appears per user and app
 * key, and chains follow-up work after it closes. showPlanning parses the server JSON and stores
 * the per-day limit. It then calls showPlanningView, which registers receivers and checks content,
 * foreground state and the SharedPreferences counters in isHuodongDisplay before adding the view
 * once; showPlanningIgnoreDisplayCount skips the counter check. The OK button hides the panel and
 * posts message 100, which starts the system-message query. The info button routes the link to a
 * bulletin, a plugin or a web page. While registered, the receiver shows or hides the panel on the
 * app's foreground and background broadcasts.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.stat.QHStatDo;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class PlanningManager {

    /**
     * Set only in the constructor; the context given to showPlanning builds the view and window
     * manager, but receivers, preferences and foreground checks use this one.
     */
    public Context context;
    public WindowManager windowManager;
    public LayoutParams layoutParams;
    public PlanningView planningView;

    /**
     * Saved into preferences as the user the display count belongs to; set by showPlanning.
     */
    public String qid = "";
    /**
     * Read by onInfoClick when the button is pressed, so it always holds the link from the most
     * recent show call.
     */
    public String url;
    public boolean landscape;
    public int activityId = 0;
    /**
     * True between addView and hidePlanningView; it keeps repeated shows from adding the same view
     * twice.
     */
    public boolean viewAdded = false;

    public BroadcastReceiver receiver;
    /**
     * A null receiver or callback means it is not registered; registerReceivers creates each one
     * only while it is null.
     */
    public CallbackRegistry.RegistryListener callback;

    public static PlanningManager instance;

    public class PlanningHandler extends Handler {
        public WeakReference<PlanningManager> mPlanningManager;

        public PlanningHandler(PlanningManager instance) {
            mPlanningManager = new WeakReference<PlanningManager>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanningManager mNoticeManagers = mPlanningManager.get();
            if (mNoticeManagers == null) {
                return;
            }
            switch (msg.what) {
                // Message 100 is posted with a 100 ms delay after an OK click, or when
                // showPlanning has no activity to show.
                case 100:
                    SystemMessageMgr.getInstance(context).startQueryBackground();
                    break;
                default:
                    break;
            }
        }
    }

    public PlanningHandler handler;

    public static PlanningManager getInstance(Context context) {
        if (null == instance) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    public PlanningManager(Context context) {
        this.context = context;
        handler = new PlanningHandler(this);
        initPlanningView(context);
    }

    private void initPlanningView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TraceLog.debug("PlanningManager", "check Context:", context instanceof Activity);
        // NOT_FOCUSABLE leaves key input to the window below, NOT_TOUCH_MODAL passes touches
        // outside the panel on, and LAYOUT_NO_LIMITS lets the panel extend past the screen
        // decorations.
        layoutParams = new LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_APPLICATION_PANEL,
                LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.CENTER;

        // Each call builds a new view and listener, so callers hide and detach the old view first,
        // as showPlanning does.
        planningView = new PlanningView(context);
        planningView.setOnPlanningClickListener(new PlanningView.PlanningClickListener() {
            @Override
            public void onOkClick() {
                //查看,关闭,0.1秒后弹系统消息
                hidePlanningView();
                QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
                StatReporter.reportEvent(context, "360sdk_huodong_ok_btn_style2");
                handler.sendEmptyMessageDelayed(100, 100);

                //尝试弹竞运营弹框
                BulletinManager.getInstance().showNextBulletin();
            }

            @Override
            public void onInfoClick() {
                //网页
                if(BulletinHelper.isBulletinUrl(url)){
                    BulletinHelper.openBulletin(PlanningManager.this.context, url);
                }else if(GameUnionPluginHelper.handleUrl(PlanningManager.this.context, url)){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", url);
                    map.put("from", "PlanningManager");
                    StatReporter.reportEvent(PlanningManager.this.context, "360sdk_support_gameunion_plugin_call", map);
                    //尝试弹竞运营弹框
                    BulletinManager.getInstance().showNextBulletin();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("screen_orientation", landscape);
                    BbsLauncher.launch(PlanningManager.this.context, intent, url, "huodong", new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            TraceLog.debug("PlanningManager", "huodong webview close data: ", data);
                            //尝试弹竞运营弹框
                            BulletinManager.getInstance().showNextBulletin();
                        }
                    });
                }
                // The panel is hidden in all three branches, after the link has been dispatched.
                hidePlanningView();
                QHStatDo.event("360sdk_huodong_info_btn_style2", null);
                StatReporter.reportEvent(PlanningManager.this.context, "360sdk_huodong_info_btn_style2");
            }

        });
    }

    /**
     * Also unregisters the broadcast receiver; the CallbackRegistry listener stays registered.
     */
    private void hidePlanningView() {
        TraceLog.debug("PlanningManager", " --> hidePlanningView()");
        if (planningView != null && planningView.getParent() != null) {
            windowManager.removeView(planningView);
        }
        // Resetting the flag lets the next show add the view again.
        viewAdded = false;
        unregisterReceiver();
    }

    private void showPlanningView(String url, String title, String content, int activityId) {
        // Registration happens before the checks, so the receivers stay registered even on an
        // early return, until hidePlanningView or a CallbackRegistry notify.
        registerReceivers();

        //检查弹框次数
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || !CommonUtils.isAppInForeground(context)
                || !isHuodongDisplay()) {
            return;
        }

        // Runs even when the view is already added, so an attached panel gets its new content
        // without another addView.
        planningView.setPlanningContent(title, content, url, activityId);

        //尝试弹竞运营弹框
        BulletinManager.getInstance().onPlanningDisplayed();

        // viewAdded stops a second addView of the same view. Empty content or a background app
        // returns above, before the display is counted.
        if(!viewAdded) {
            windowManager.addView(planningView, layoutParams);
            viewAdded = true;
        }
    }

    /**
     * 显示活动弹窗，受每天弹出次数限制
     *
     * @param qid    用户id
     * @param data
     * @param context
     */
    public void showPlanning(String qid, JSONObject data, Context context) {
        // Detaches any previous panel before initPlanningView replaces planningView, layoutParams
        // and windowManager with ones built from the given context.
        hidePlanningView();
        initPlanningView(context);
        TraceLog.debug("PlanningManager", "showPlanning entry data = ", data, " qid = ", qid);
        this.qid = qid;

        boolean isHuodongDisplay = true;
        // landscape is false when data is null.
        landscape = data != null && data.optBoolean("isLandscape");

        if (data != null) {
            // Data without a "data" object falls through to the delayed system-message post below.
            JSONObject tempData = data.optJSONObject("data");
            if (tempData != null) {
                // optBoolean defaults to false, so a missing has_hd is treated as "no activity".
                isHuodongDisplay = tempData.optBoolean("has_hd");
                if (isHuodongDisplay) {
                    JSONObject planData = tempData.optJSONObject("hd");
                    String title = planData.optString("title");
                    String content = planData.optString("description");
                    url = planData.optString("direct_url");
                    // Defaults to 0 when absent, and is saved before showPlanningView, so
                    // isHuodongDisplay compares against this new limit.
                    int displayCount = planData.optInt("display_perday");
                    activityId = planData.optInt("activityid", 0);

                    saveDisplayPerDay(displayCount);
                    showPlanningView(url, title, content, activityId);
                } else {
                    handler.sendEmptyMessageDelayed(100, 100);
                }
                // Skips the post below, so message 100 is posted only when no activity is shown.
                return;
            }
        }
        // Reached when data is null or has no "data" object.
        handler.sendEmptyMessageDelayed(100, 100);
    }

    /**
     * 显示活动弹窗，不检查弹出次数
     *
     * @param url       活动链接
     * @param title     标题
     * @param content   描述
     * @param activity  活动id
     * @param context
     */

    public void showPlanningIgnoreDisplayCount(String url, String title, String content, int activity, Context context) {
        hidePlanningView();
        initPlanningView(context);
        // Stored so that onInfoClick opens this link.
        this.url = url;

        TraceLog.debug("PlanningManager", "showPlanningViewIgnoreDisplayCount, url: ", url
                , " title: ", title
                , " content: ", content
        );
        registerReceivers();
        // The foreground check uses the constructor's context, not the one just passed in.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && CommonUtils.isAppInForeground(this.context)) {
            planningView.setPlanningContent(title, content, this.url, activity);

            //尝试弹竞运营弹框
            BulletinManager.getInstance().onPlanningDisplayed();
        } else {
            return;
        }

        if(!viewAdded) {
            windowManager.addView(planningView, layoutParams);
            viewAdded = true;
        }
    }

    /**
     * Marks the start of a new 24-hour window for this qid and app key; the three values are
     * written with three separate commits.
     */
    private void saveDisplayRecord() {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        sp.edit().putString("huodong_display_qid", qid).commit();
        sp.edit().putString("huodong_display_appkey", CommonUtils.getAppKey(context)).commit();
        sp.edit().putLong("huodong_display_time", System.currentTimeMillis()).commit();
    }

    /**
     * The limit and the counter share one preferences file but use different keys.
     */
    private void saveDisplayPerDay(int displayCount) {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        sp.edit().putInt("huodong_dispay_perday", displayCount).commit();
    }

    private int getDisplayPerDay() {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        return sp.getInt("huodong_dispay_perday", 0);
    }

    private void saveDisplayCount(int displayCount) {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        sp.edit().putInt("huodong_dispay_count", displayCount).commit();
    }

    private int getDisplayCount() {
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        return sp.getInt("huodong_dispay_count", 0);
    }

    /**
     * 活动弹窗时间/次数等控制
     *
     * @return false不弹窗; true弹窗
     */
    private boolean isHuodongDisplay() {
        // Worked case with display_perday 3 and the same user and key: first call with an empty
        // record saves a record, count 1, shows. Two hours later, count 1 < 3, so count 2, shows.
        // At count 3 it falls to the second branch; under 86400 s it returns false. After 25 hours
        // a new record is saved, count 1, shows. With display_perday 0 the first branch never
        // matches, so each 24-hour window allows one display.
        boolean isDisplay = true;

        TraceLog.debug("PlanningManager", "isHuodongDisplay");
        SharedPreferences sp = context.getSharedPreferences("huodong_dispay_perday", 0);
        String sp_qid = sp.getString("huodong_display_qid", "");
        String sp_appkey = sp.getString("huodong_display_appkey", "");
        Long sp_time = sp.getLong("huodong_display_time", 0);
        int sp_count = sp.getInt("huodong_dispay_count", 0);
        int display_perday = getDisplayPerDay();
        TraceLog.debug("PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
        TraceLog.debug("PlanningManager", "sp_count = " + sp_count);

        Long now = System.currentTimeMillis();
        // No stored qid or app key yet counts as a first display.
        if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) {
            saveDisplayRecord();
            saveDisplayCount(1);
        } else {
            // Elapsed seconds since the window start; 24*60*60 = 86400.
            Long farTime = (now - sp_time) / 1000;
            TraceLog.debug("PlanningManager", "farTime = " + farTime);

            if (sp_qid.equals(qid) && sp_appkey.equals(CommonUtils.getAppKey(context))
                    && farTime < 24 * 60 * 60
                    && sp_count < display_perday) { //同一用户，同一应用，24小时内，计数1次
                // Only the counter grows; the stored time is unchanged, so the window runs 24
                // hours from its first display.
                saveDisplayCount(getDisplayCount() + 1);
            } else if (sp_qid.equals(qid) && sp_appkey.equals(CommonUtils.getAppKey(context))) { //同一用户，同一应用，超过24小时，保存记录，计数1次，不满24小时，不计数
                if (farTime >= 24 * 60 * 60) { //24小时后，保存记录，计数1次
                    saveDisplayRecord();
                    saveDisplayCount(1);
                } else {
                    // Limit reached inside the current window.
                    isDisplay = false;
                }
            } else { //不同用户或者不同应用，保存记录，计数1次
                // A different user or app key starts a new window, dropping the old count.
                saveDisplayRecord();
                saveDisplayCount(1);
            }
        }

        return isDisplay;
    }

    /**
     * The receiver and the callback are each created only while null, so repeated calls register
     * at most one of each.
     */
    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    TraceLog.debug("PlanningManager", "registerIntentReceivers = " + intent.getAction());
                    if (null != planningView) {
                        if ("action_app_on_top".equals(intent.getAction())) {
                            // Visibility is toggled instead of removing the view, so viewAdded
                            // stays true and no new addView is needed.
                            if (planningView.getVisibility() == View.GONE) {
                                planningView.setVisibility(View.VISIBLE);
                            }
                        } else if ("action_app_on_background".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.VISIBLE) {
                                planningView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_app_on_top");
            intentFilter.addAction("action_app_on_background");
            context.registerReceiver(receiver, intentFilter);
        }
        if (callback == null) {
            callback = new CallbackRegistry.RegistryListener() {
                @Override
                public void onNotify() {
                    // Cleared first so that the next registerReceivers registers a new listener.
                    callback = null;
                    unregisterReceiver();
                }
            };
            CallbackRegistry.getInstance().register(callback);
        }
    }

    private void unregisterReceiver() {
        try {
            if (null != receiver) {
                context.unregisterReceiver(receiver);
                // Cleared only after a successful unregister; if unregisterReceiver throws, the
                // exception is logged and the reference is kept.
                receiver = null;
            }
        } catch (Exception e) {
            TraceLog.error("PlanningManager", e.toString());
        }
    }

}
