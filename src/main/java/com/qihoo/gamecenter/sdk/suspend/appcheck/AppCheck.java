/*
 * Drives the SDK's floating game icon for one host app: it checks the manifest for SDK components
 * that must not be declared, loads a forum URL and float settings, then shows or hides the icon
 * with its menu. init starts the work off the main thread and, once float info arrives, creates
 * the icon callback, posts a show request and registers a login receiver. Show, hide and reload
 * requests go through one Handler as message codes 1 to 4; a show waits 3000 ms, then loads the
 * menu config, and that config's callback displays the icon. The visibility flags, the menu list
 * and the single instance are static, so every instance shares them; destroy hides the UI, clears
 * the instance and sets destroyed so pending callbacks stop.
 */
package com.qihoo.gamecenter.sdk.suspend.appcheck;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatEventIds;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.cache.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatMenuManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.GameUnionFloatingIconCallbackImpl;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuConfCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.SuspendPrefs;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinCacheManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDataManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinStateManager;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppCheck {
    public Context context = null;
    public Activity activity = null;
    public static Set sentSet = new HashSet();
    public static Set doneSet = new HashSet();
    public static AppCheck instance = null;
    /**
     * Set by scheduleShowUi and cleared by hideUi; isUiVisible and isFloatShowing both return it,
     * and showGameUnionUi needs it true.
     */
    public static boolean floatShowing = false;
    /**
     * Only setUiVisible writes this; isDelayPending returns it, and while it is true
     * scheduleShowUi ignores show requests.
     */
    public static boolean uiVisible = false;
    /**
     * Menu list last delivered by the config callback; hideUi clears and nulls it, and
     * showGameUnionUi shows nothing while it is null or empty.
     */
    public static List menuList = null;
    /**
     * True from the moment a delayed config load is posted until that load's runnable has run.
     */
    public static boolean delayPending = false;
    /**
     * Built with the instance, so its Looper is that of the thread that first calls getInstance.
     * Message 1 schedules a delayed show, 2 hides, 3 reloads the config at once and 4 does
     * nothing; Exceptions and Errors are caught and logged so one bad message does not escape
     * handleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        TraceLog.log("QAppCheck", "receive  ON_SHOW_FLOAT_MSG");
                        scheduleShowUi((AppCheckInfo) msg.obj);
                        break;
                    }
                    case 2: {
                        TraceLog.log("QAppCheck", "ON_HIDE_FLOAT_MSG");
                        hideUi();
                        break;
                    }
                    case 3: {
                        TraceLog.log("QAppCheck", "RELOAD_FLOAT_MENU_ITEM_CONF");
                        loadConfAndShow((AppCheckInfo) msg.obj);
                        break;
                    }
                    case 4: {
                        TraceLog.log("QAppCheck", "HIDE_UI_WITH_RUN_GAME");
                        onShowGameUnionDone((AppCheckInfo) msg.obj);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                TraceLog.log("QAppCheck", "ex: " + ex.toString());
            } catch (Error err) {
                err.printStackTrace();
                TraceLog.log("QAppCheck", "err: " + err.toString());
            }
        }
    };
    /**
     * Float settings from the last menu-config callback; its iconUrl goes into the show
     * statistics.
     */
    public FloatInfoRequest.FloatInfo floatInfo = null;
    /**
     * Created when the float info request in init answers, and passed to the icon on each show.
     */
    public GameUnionFloatingIconCallbackImpl floatWindow = null;
    public List menuItems = null;
    public boolean enabled = true;
    /**
     * Reset by init and set to true once a delayed config load has run.
     */
    public boolean loginDone = false;

    /**
     * Creates the instance lazily; after destroy sets instance to null, the next call builds a
     * fresh object with default fields.
     */
    public static AppCheck getInstance() {
        if (instance == null)
            instance = new AppCheck();
        return instance;
    }

    /**
     * Scans the app's declared services, then activities, then receivers on a background thread
     * for four SDK component names, stopping at the first match. The toast and the later exception
     * are posted through a Handler bound to the calling thread, so that thread needs a Looper. A
     * failure while reading package info is logged and counts as no match.
     */
    public void checkManifestConfig() {
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String errorDescription = "";
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        // The three flags are distinct bits, so adding them equals OR-ing them and
                        // requests services, activities and receivers in one call.
                        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES + PackageManager.GET_ACTIVITIES + PackageManager.GET_RECEIVERS);
                        if (packInfo != null) {
                            ServiceInfo[] services = packInfo.services;
                            ActivityInfo[] activities = packInfo.activities;
                            ActivityInfo[] receivers = packInfo.receivers;
                            if (services != null && services.length > 0) {
                                for (ServiceInfo si : services) {
                                    if (si != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(si.name)) {
                                            errorDescription = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                            break;
                                        }
                                        if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(si.name)) {
                                            errorDescription = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                            break;
                                        }
                                    }
                                }
                            }
                            // Activities are scanned only when no service matched, and receivers
                            // only when nothing before matched, so just the first match is
                            // reported.
                            if (TextUtils.isEmpty(errorDescription) && activities != null && activities.length > 0) {
                                for (ActivityInfo ai : activities) {
                                    if (ai != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(ai.name)) {
                                            errorDescription = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                            break;
                                        }
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(errorDescription) && receivers != null && receivers.length > 0) {
                                for (ActivityInfo ri : receivers) {
                                    if (ri != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(ri.name)) {
                                            errorDescription = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    TraceLog.error("QAppCheck", "checkManifestCfg error!", e.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(errorDescription)) {
                    // The message names the component found, then lists all four whose manifest
                    // entries must be removed.
                    showErrorOnMain(handler, "SDK配置错误：" + errorDescription + "\n需要去掉Manifest中如下组件的相关配置：" + "\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService" + "\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService" + "\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity" + "\ncom.qihoo.gamecenter.sdk.suspend.local.QBootReceiver");
                }
            }
        });
        t.start();
    }

    /**
     * 包名
     */
    public String getPackageName() {
        return context != null ? context.getPackageName() : "";
    }

    /**
     * 自定义的菜单项
     */
    public List getMenuItems() {
        return menuItems;
    }

    /**
     * 悬浮窗信息
     */
    public FloatInfoRequest.FloatInfo getFloatInfo() {
        return floatInfo;
    }

    /**
     * 包名，context 为空时返回空串
     */
    public String getPackageNameOrEmpty() {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Keeps the previous context and activity when a null argument is passed, and resets destroyed
     * and loginDone so callbacks from this start are allowed to run. Must be called on a thread
     * with a Looper, since the Handlers made here and in loadBbsUrl and checkManifestConfig bind
     * to it. Image cache setup runs on a new thread; the float info request is then posted back to
     * this thread.
     */
    public void init(final Context ctx, Activity activity) {
        TraceLog.log("QAppCheck", " come to QAppCheck init().");

        if (ctx != null) {
            this.context = ctx;
        }
        if (activity != null) {
            this.activity = activity;
        }

        this.destroyed = false;
        this.loginDone = false;

        loadBbsUrl();

        checkManifestConfig();

        FloatingIconManager.getInstance(this.activity);

        // Removes any icon left from an earlier start before new float info arrives.
        hideUi();

        final Handler uiHandler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                ImageCacheManager.init(context);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatInfoRequest.request(context, new FloatInfoRequest.Callback() {
                            @Override
                            public void onResult(FloatInfoRequest.FloatInfo floatInfo) {
                                TraceLog.log("QAppCheck","---------------------------4------------------ FloatInfoRequest.asyncHandle:" + destroyed + "   [FloatInfos:" +  ( floatInfo != null ? floatInfo.floatItems.size() : "null")  + "]");
                                // A destroy that happened while the request was in flight stops
                                // everything here, including receiver registration.
                                if (destroyed) {
                                    return;
                                }
                                FloatMenuManager.getInstance().setFloatInfo(floatInfo);
                                floatWindow = new GameUnionFloatingIconCallbackImpl(context);
                                // Sends message 1, which leads through scheduleShowUi to the first
                                // delayed config load.
                                sendUpdateMessage();
                                // The login receiver is registered only after float info arrives,
                                // so login broadcasts sent before that are not received here.
                                LoginReceiverHelper.register(context, loginReceiver);
                            }
                        });
                    }
                });
            }
        });
        t.start();
        TraceLog.log("QAppCheck", "---------  init  end -------------.");
    }

    private void onShowGameUnionDone(AppCheckInfo info) {
    }

    /**
     * Unlike sendUpdateMessage, this loads the menu config at once on the calling thread, with
     * neither the 3000 ms delay nor the uiVisible check.
     */
    public void sendLoginMessage() {
        String ts = System.currentTimeMillis() + "";
        AppCheckInfo info = new AppCheckInfo();
        info.setPackageName(getPackageNameOrEmpty());
        info.setTimestamp(ts);
        loadConfAndShow(info);
    }

    /**
     * Requests a show through message 1, then notifies WindowUtils.
     */
    private void onLoginSuccess(Context ctx) {
        TraceLog.log("QAppCheck", "loginSuccess");
        sendUpdateMessage();
        WindowUtils.onLoginSuccess();
    }

    /**
     * Packs the package name and the current time in milliseconds, as a string, into an
     * AppCheckInfo and sends it as message 1.
     */
    private void sendUpdateMessage() {
        String ts = System.currentTimeMillis() + "";
        AppCheckInfo info = new AppCheckInfo();
        info.setPackageName(getPackageNameOrEmpty());
        info.setTimestamp(ts);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public boolean isFloatShowing() {
        return isUiVisible();
    }

    public boolean isUiVisible() {
        return floatShowing;
    }

    /**
     * Returns the static uiVisible flag, not delayPending; scheduleShowUi treats true as a reason
     * to skip the show.
     */
    public boolean isDelayPending() {
        return uiVisible;
    }

    public void setUiVisible(boolean visible) {
        AppCheck.uiVisible = visible;
    }

    /**
     * Does nothing without a context; the forum URL is written to SuspendPrefs only when the
     * request returns a non-empty URL, so a failed request leaves the prefs untouched.
     */
    public void loadBbsUrl() {
        if (context == null) {
            return;
        }
        BbsUrlRequest.requestBbsUrlAsync(context, new BbsUrlRequest.BbsCallback() {
            @Override
            public void onResult(BbsUrlRequest.BbsResult result) {
                if (null == context) {
                    return;
                }
                if (null == result || TextUtils.isEmpty(result.bbsUrl)) {
                    return;
                }
                SuspendPrefs.setBbsUrl(context, result.bbsUrl);
            }
        });
    }

    /**
     * Removes the current icon first, then asks FloatMenuManager for the menu config. When it is
     * ready and this instance is not destroyed, the list is stored in both the static menuList and
     * menuItems along with the float info, and showGameUnionUi decides whether to show it.
     */
    public void loadConfFromServer(AppCheckInfo info) {
        TraceLog.log("QAppCheck", "loadConfFromServer destroyAndHide");
        FloatingIconManager.getInstance(activity).destroyAndHide();
        FloatMenuManager.getInstance().loadMenuConf(context, info, new MenuConfCallback() {
            @Override
            public void onMenuConfReady(List menuList, AppCheckInfo info, FloatInfoRequest.FloatInfo floatInfo) {
                if (destroyed) {
                    return;
                }
                TraceLog.log("QAppCheck", "loadConfFromServer onMenuConfReady");
                AppCheck.menuList = menuList;
                setMenuItems(menuList);
                AppCheck.this.floatInfo = floatInfo;
                showGameUnionUi(info);
            }
        });
    }

    /**
     * Hides the icon, unregisters the login receiver and clears the bulletin managers. Setting
     * instance to null lets getInstance build a new object, while destroyed stays true on this one
     * so its pending callbacks return early. The plugin command is sent only when the plugin
     * manager reports it can work.
     */
    public void destroy() {
        hideUi();
        onCleanup();

        if (context != null) {
            LoginReceiverHelper.unregister(context, loginReceiver);
        }
        instance = null;
        destroyed = true;

        BulletinDataManager.getInstance().clear();
        BulletinManager.getInstance().release();
        BulletinStateManager.getInstance().reset(true);
        BulletinCacheManager.getInstance().clear();

        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);
        }
    }

    /**
     * Clears floatShowing and the static menu list before removing the icon, so a config callback
     * that arrives later stores a new list but finds floatShowing false and shows nothing unless a
     * new show request came first.
     */
    public void hideUi() {
        floatShowing = false;
        if (menuList != null) {
            menuList.clear();
        }
        menuList = null;

        TraceLog.log("QAppCheck", "onMsgHideGameUnionUi destroyAndHide");
        if (activity != null && FloatingIconManager.getInstance(activity) != null) {
            FloatingIconManager.getInstance(activity).destroyAndHide();
        }
    }

    /**
     * Stops when uiVisible is true. Otherwise it marks the float as showing and loads the config
     * 3000 ms later. While one delayed load is pending, later requests only set floatShowing, so
     * repeated update messages produce a single load.
     */
    private void scheduleShowUi(AppCheckInfo info) {

        if (context == null || info == null) {
            return;
        }

        if (isDelayPending()) {
            return;
        }

        floatShowing = true;
        if (delayPending) {
            return;
        }

        // Example: update messages at 0 ms and 1000 ms produce one load near 3000 ms, using the
        // first message's info; the second only sets floatShowing.
        delayPending = true;
        final AppCheckInfo aci = info;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadConfFromServer(aci);
                // delayPending is cleared only after loadConfFromServer returns, so a request
                // arriving during the load itself is also absorbed.
                delayPending = false;
                loginDone = true;
            }
        }, 3000L);
    }

    /**
     * Reached from message 3 and from sendLoginMessage; it skips the delay but still requires a
     * context.
     */
    private void loadConfAndShow(AppCheckInfo info) {
        if (context == null) {
            return;
        }
        loadConfFromServer(info);
    }

    private void onCleanup() {
    }

    public void setMenuItems(List menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Shows the message as a toast, then two seconds later throws a RuntimeException carrying the
     * same text on the handler's thread, where nothing here catches it.
     */
    private void showErrorOnMain(final Handler uiHandler, final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, message, 1);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(message);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Does nothing until init has supplied an activity; updateFloatText below follows the same
     * rule.
     */
    public void setIconVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        FloatingIconManager.getInstance(activity).setVisible(visible);
    }

    /**
     * Returns without showing unless floatShowing is true (both visibility checks read it), a
     * context exists and the menu list is non-empty. It builds a "more" entry that is passed along
     * with the menu, shows the icon, then reports three show events, using an empty iconurl when
     * there is no float info. Any throwable from showing or reporting ends in a toast.
     */
    public void showGameUnionUi(AppCheckInfo info) {
        TraceLog.log("QAppCheck", "showGameUnionUi");
        if (!isUiVisible()) {
            return;
        }
        if (!isFloatShowing()) {
            return;
        }
        if (context == null) {
            return;
        }
        if (menuList == null || menuList.size() <= 0) {
            return;
        }
        MenuItem uiSetting = new MenuItem();
        uiSetting.title = "更多";
        uiSetting.isMoreEntry = true;

        try {
            FloatingIconManager.getInstance(activity).show(menuList, uiSetting, floatWindow, this.floatInfo);
            if (context != null) {
                HashMap params = new HashMap();
                String iconurl = "";
                if (floatInfo != null) {
                    iconurl = floatInfo.iconUrl;
                }
                params.put("iconurl", iconurl);
                StatReporter.report(context, "360sdk_support_base_floaticon_show", params);
                StatReporter.report(context, StatEventIds.FLOATICON_SHOW_EVENT, params);

                params = new HashMap();
                params.put("from", "base_icon");
                StatReporter.report(activity, "360sdk_support_floaticon_show_total", params);
            }
        } catch (Throwable throwable) {
            ToastUtil.showDefault(context, "由于activity初始化未完成，导致浮窗无法显示!");
        }
    }

    public void updateFloatText(String txt) {
        if (activity == null) {
            return;
        }
        FloatingIconManager.getInstance(activity).setText(txt);
    }

    /**
     * Set by destroy and cleared by init; the float info and menu config callbacks check it and
     * return early when it is set.
     */
    public boolean destroyed = false;

    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            boolean isSucc = intent.getBooleanExtra("login_success", false);
            String pname = intent.getStringExtra("packagename");
            TraceLog.debug("QAppCheck", "   sender  pkg:" + pname);
            // A broadcast without a package name is handled; one naming a different package,
            // compared case-insensitively, is ignored.
            if (!TextUtils.isEmpty(pname) && !pname.equalsIgnoreCase(getInstance().getPackageNameOrEmpty())) {
                TraceLog.debug("QAppCheck", "broadcast sender pname is not this app's . sender  pkg:", pname, " , curPkg:" + getInstance().getPackageNameOrEmpty());
                return;
            }
            String access_token = AccountInfo.getLoginToken();
            // The show path runs only for a success flag with a non-empty token, but the plugin
            // manager below is told every status, including failure.
            if (isSucc && !TextUtils.isEmpty(access_token)) {
                onLoginSuccess(context);
            }
            TraceLog.info("logout_from_apk", "收到receive start:isSucc" + isSucc);
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(isSucc);
        }
    };
}
