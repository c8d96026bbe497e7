/*
 * Reacts to a floating icon's events and menu taps. Icon events report statistics about the menu
 * entries that AppCheck supplies. A tap records analytics, then routes the entry by its type to a
 * personal page, a live room, a wallet, a bulletin or a plugin activity. The tapped entry is kept
 * in currentItem, which the open and launch methods read afterwards, so onMenuItemClick must set
 * it before any of them runs. Wallet and activity entries first require a mid, custom uid and
 * token in AccountInfo; otherwise they start a login whose callback checks that state again before
 * opening.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatEventIds;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.appcheck.AppCheck;
import com.qihoo.gamecenter.sdk.suspend.appcheck.QtManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.launcher.PluginLauncher;
import com.qihoo.gamecenter.sdk.suspend.model.entity.CurrgameConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.stat.StatReporterWithGamesdk;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUnionFloatingIconCallbackImpl implements FloatingIconCallback {
    public final Context context;
    /**
     * Last menu entry accepted by onMenuItemClick; it is null until the first valid tap and keeps
     * its value between taps, and openPluginActivity, openWukongRoom and launchPersonal routing
     * all read it.
     */
    public CurrgameConfigEntity currentItem;

    public GameUnionFloatingIconCallbackImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onFloatingIconEvent(int eventCode) {
        // Event 1 reports a show event for the leading menu entries: 3 entries report all three,
        // exactly 5 report all five, and 6 or more are cut to the first 4.
        if (1 == eventCode) {
            List<CurrgameConfigEntity> list = AppCheck.getInstance().getMenuItems();
            TraceLog.debug("GameUnionFloatingIconCallbackImpl", "mList is null : ", list == null);
            if (list != null && list.size() > 0) {
                int size = list.size();
                if (size > 5) {
                    size = 4;
                }
                for (int i = 0; i < size; i++) {
                    CurrgameConfigEntity entity = list.get(i);
                    StatReporterWithGamesdk.reportEvent("360FloatSdk_show_after_click_" + entity.getType(), entity.getPkgName(), context);
                }
            }
        } else if (4 == eventCode) {
            // Event 4 covers the entries from index 4 onward, and only when there are more than
            // five; 7 entries report indices 4, 5 and 6, while 4 or 5 entries report nothing.
            List<CurrgameConfigEntity> list = AppCheck.getInstance().getMenuItems();
            if (list != null && list.size() > 0) {
                int size = list.size();
                if (size <= 5) {
                    // Leaving the method here is harmless because nothing follows the event
                    // branches.
                    return;
                }
                for (int i = 4; i < size; i++) {
                    CurrgameConfigEntity entity = list.get(i);
                    StatReporterWithGamesdk.reportEvent("360FloatSdk_show_after_click_" + entity.getType(), entity.getPkgName(), context);
                }
            }
        } else if (5 == eventCode) {
            FloatInfoRequest.FloatInfo info = AppCheck.getInstance().getFloatInfo();
            // Falling back to an empty string keeps a null icon url out of the reported map.
            String iconUrl = (info != null) ? info.iconUrl : "";
            HashMap<String, String> map = new HashMap<>();
            map.put("iconurl", iconUrl);

            // The same map is sent under two event ids.
            StatReporter.onEvent(context, "360sdk_support_base_floaticon_menu_show", map);
            StatReporter.onEvent(context, StatEventIds.FLOATICON_MENU_SHOW, map);

            //加入点击悬浮icon总次数打点
            HashMap<String, String> map3 = new HashMap<>();
            map3.put("from", "base_icon");
            StatReporter.onEvent(context, "360sdk_support_floaticon_click_total", map3);

            // Event 5 then reports one per-type event and one total event for every menu entry,
            // each carrying that entry's icon url and url.
            List<CurrgameConfigEntity> list = AppCheck.getInstance().getMenuItems();
            if (list != null && list.size() > 0) {
                int size = list.size();
                TraceLog.log("GameUnionFloatingIconCallbackImpl", "mList size : " + size);
                for (int i = 0; i < size; i++) {
                    CurrgameConfigEntity entity = list.get(i);
                    String entityIconUrl = "";
                    String entityUrl = "";
                    if (entity != null) {
                        entityIconUrl = entity.getIconUrl();
                        entityUrl = entity.getUrl();
                    }

                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("iconurl", entityIconUrl);
                    map2.put("url", entityUrl);
                    StatReporter.onEvent(context, "360sdk_support_base_floaticon_show_menu_item_" + entity.getType(), map2);
                    StatReporter.onEvent(context, "360sdk_support_base_floaticon_show_menu_item_total", map2);
                }
            }
        }

    }

    @Override
    public void onMenuItemClick(FloatingIconCallback.MenuData menuData) {
        if (context == null) {
            return;
        }
        if (menuData == null) {
            return;
        }
        Object obj = menuData.objParam;
        // instanceof is already false for null, so any object that is not a CurrgameConfigEntity
        // stops here without changing currentItem.
        if (obj == null || !(obj instanceof CurrgameConfigEntity)) {
            TraceLog.log("GameUnionFloatingIconCallbackImpl", "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
            return;
        }
        currentItem = (CurrgameConfigEntity) obj;
        // Despite its name, firstInit holds whether the network is currently available.
        boolean firstInit = NetworkUtil.isNetworkAvailable(context);
        // Setting-panel entries return before any analytics or launch.
        if ("float_setting".equals(currentItem.getType())) {//设置面板不处理点击
            return;
        } else {
            // Without a network, every type is refused with a toast except those that the literal
            // "alarm_clock" ends with, since endsWith is called on the literal.
            if (!firstInit && !"alarm_clock".endsWith(currentItem.getType())) {
                ToastUtil.showToast(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }
        }
        String iconUrl = "";
        String url = "";
        if (currentItem != null) {
            iconUrl = currentItem.getIconUrl();
            url = currentItem.getUrl();
        }

        HashMap<String, String> map4 = new HashMap<>();
        map4.put("iconurl", iconUrl);
        map4.put("url", url);
        // Per-type click event; the total event below also records the type as "from".
        StatReporter.onEvent(context, "360sdk_support_base_floaticon_click_menu_item_" + currentItem.getType(), map4);

        HashMap<String, String> map = new HashMap<>();
        map.put("from", currentItem.getType());
        map.put("iconurl", iconUrl);
        //加入点击悬浮icon维度菜单总次数打点
        StatReporter.onEvent(context, "360sdk_support_base_floaticon_click_menu_item_total", map);
        // This check is separate from the chain below, so a personal entry also falls through to
        // the final else and runs openPluginActivity after launchPersonal; a RemoteException only
        // prints its stack trace.
        if ("float_personal".equals(currentItem.getType())) {
            try {
                PluginLauncher.launchPersonal(context, currentItem.getPkgName(), false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The live and activity types match case-insensitively through compareToIgnoreCase, while
        // the other types need an exact match.
        if ("float_live".compareToIgnoreCase(currentItem.getType()) == 0) {
            openWukongRoom();

        } else if ("float_wallet".equals(currentItem.getType())) {
            openWalletWithLogin();
        } else if ("float_board".equals(currentItem.getType())) {
            CompetitionBulletinManager.getInstance().show(context, "fuchuang");
        } else if ("float_activity".compareToIgnoreCase(currentItem.getType()) == 0) {
            openActivityWithLogin();
            // The login-entrance event is sent as soon as openActivityWithLogin returns, whether
            // or not a login was needed or has finished.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ent_source", "浮窗调用登录-活动");
            StatReporter.onEvent(context, "360sdk_login_entrance", params);
        } else {
            openPluginActivity();
        }
        // Every tap that gets this far ends with this click report, including personal and
        // bulletin entries.
        StatReporterWithGamesdk.reportEvent("360FloatSdk_click_" + currentItem.getType(), currentItem.getPkgName(), context);
    }

    /**
     * Opens the wallet at once when logged in; otherwise it starts login with a landscape flag and
     * an in-SDK flag, and the callback opens the wallet only if the login state is complete
     * afterwards. A cancelled or failed login therefore opens nothing.
     */
    public void openWalletWithLogin() {
        boolean r = isLoggedIn();
        if (!r) {
            Intent intent = new Intent();
            intent.putExtra("function_code", 257);
            intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("is_in_sdk_call", true);
            NetworkUtil.startLogin(context, intent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    try {
                        if (isLoggedIn()) {
                            openWallet();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            openWallet();
        }
    }

    /**
     * Same login gate as openWalletWithLogin, but success leads to openPluginActivity for
     * currentItem.
     */
    public void openActivityWithLogin() {
        boolean r = isLoggedIn();
        if (!r) {
            Intent intent = new Intent();
            intent.putExtra("function_code", 257);
            intent.putExtra("screen_orientation", this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("is_in_sdk_call", true);
            NetworkUtil.startLogin(this.context, intent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    try {
                        if (isLoggedIn()) {
                            openPluginActivity();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            openPluginActivity();
        }
    }

    /**
     * Builds {"screen_orientation": bool, "params": object or ""} from currentItem. If the params
     * string is not valid JSON, the JSONException is caught and the object keeps only
     * screen_orientation, and the launch still goes ahead.
     */
    public void openPluginActivity() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("screen_orientation", this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            json.put("params", TextUtils.isEmpty(currentItem.getParams()) ? "" : new JSONObject(currentItem.getParams()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TraceLog.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + json.toString() + "]");
        try {
            // getPkgName becomes the pkg_name extra, while getPackageName and getActivityName name
            // the component that is started.
            launchPluginActivity(currentItem.getPkgName(), currentItem.getPackageName(), currentItem.getActivityName(), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchPluginActivity(String packgename, String packageName, String activityName, String paramJson) {
        // If any of the three names is empty, the method returns silently and no activity is
        // started.
        if (TextUtils.isEmpty(packgename) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            return;
        }
        TraceLog.log("GameUnionFloatingIconCallbackImpl", "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", paramJson);
        intent.putExtra("pkg_name", packgename);
        // The value from QtManager is passed to the plugin as pkg_qt.
        String qt = QtManager.getInstance(this.context).getQt();
        intent.putExtra("pkg_qt", qt);
        intent.setComponent(new ComponentName(packageName, activityName));
        context.startActivity(intent);
    }

    /**
     * Logged in means mid, custom uid and token are all non-empty; if any one is null or empty,
     * the result is false.
     */
    public boolean isLoggedIn() {
        String mid = AccountInfo.getMid();
        String custom_uid = AccountInfo.getCustomUid();
        String token = AccountInfo.getToken();

        if (!TextUtils.isEmpty(mid)
                && !TextUtils.isEmpty(custom_uid)
                && !TextUtils.isEmpty(token)) {
            return true;
        } else {
            return false;
        }
    }

    public void openWukongRoom() {
        if (context == null) {
            return;
        }
        // The entry's url field is used as the room id, but only for logging and the stat event;
        // the launch itself takes just the package name.
        String roomId = currentItem.getUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "GameUnionFloatingIconCallbackImpl");
        params.put("roomid", roomId);
        StatReporter.onEvent(context, "360sdk_wukong_homepage_show", params);
        TraceLog.log("GameUnionFloatingIconCallbackImpl", "[openWukong] roomId=" + roomId);
        PluginLauncher.launchWukong(context, currentItem.getPkgName(), false);
        // Marks the live room as opened right after the launch call.
        PluginLauncher.setWukongOpened(context, true);
    }

    /**
     * Opens the SDK's container activity in the host app's package with a fixed wallet request. It
     * reports the same event id as openWukongRoom, told apart by the "wallet" entry in the map.
     */
    public void openWallet() {
        if (context == null) {
            TraceLog.log("GameUnionFloatingIconCallbackImpl", "ivalided context. ");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "GameUnionFloatingIconCallbackImpl");
        params.put("wallet", "wallet");
        StatReporter.onEvent(context, "360sdk_wukong_homepage_show", params);
        JSONObject json = null;
        try {
            try {
                JSONObject json_param = new JSONObject();
                // The inner params carry a fixed function code and empty url, app_name and sms
                // values.
                json_param.put("function_code", 1030);
                json_param.put("url", "");
                json_param.put("app_name", "");
                json_param.put("sms", "");

                json = new JSONObject();
                json.put("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                json.put("params", json_param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TraceLog.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + json.toString() + "]");

            TraceLog.log("GameUnionFloatingIconCallbackImpl", " paramJson:[" + json.toString() + "]");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", json.toString());
            // The component is built from context.getPackageName(), so the container activity must
            // be declared in the host app's own package.
            intent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
