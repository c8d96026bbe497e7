/*
 * Fetches the float menu's config items off the main thread and hands them to a MenuConfCallback
 * on the main thread, together with the check info and the stored float info. The one shared
 * instance holds that float info. loadMenuConf reads it when the result is posted, not when the
 * request starts.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.suspend.appcheck.AppCheckInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuConfCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the float menu's items for the game: DES-keyed GET {@code /popup/floatmenu} with the
 * package and a timestamp, answered {@code {errno, data{menu[]}}}.
 */
public class FloatMenuManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final FloatMenuManager INSTANCE = new FloatMenuManager();
    /**
     * Passed through to the callback unchanged; stays null until setFloatInfo is called.
     */
    private FloatInfoRequest.FloatInfo floatInfo;

    public static FloatMenuManager getInstance() {
        return INSTANCE;
    }

    public void setFloatInfo(FloatInfoRequest.FloatInfo floatInfo) {
        this.floatInfo = floatInfo;
    }

    /** The callback gets the items (empty when the request fails) on the main thread. */
    public void loadMenuConf(final Context context, final AppCheckInfo info, final MenuConfCallback callback) {
        // Bound to the main looper rather than the caller's looper, so the callback runs on the
        // main thread whatever thread calls loadMenuConf.
        final Handler handler = new Handler(Looper.getMainLooper());
        List<NetworkUtil.Param> params = new ArrayList<>();
        // A null info still sends the request, with empty pname and ts values.
        params.add(new NetworkUtil.Param("pname", info == null ? "" : info.getPackageName()));
        params.add(new NetworkUtil.Param("ts", info == null ? "" : info.timestamp));
        // A fresh key per request; the same value builds the URL and is given to fetch, so the two
        // must not differ.
        final String key = NetworkUtil.createRequestKey();
        final String url = FloatInfoRequest.buildUrl(context, "/popup/floatmenu?", params, key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because this request must not block the main thread.
                JSONObject data = FloatInfoRequest.fetch(context, url, key);
                // A failed fetch gives null data, and parseItems then receives null instead of an
                // array.
                final List menuList = FloatInfoRequest.parseItems(data == null ? null : data.optJSONArray("menu"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called on every path, including when the list is empty.
                        callback.onMenuConfReady(menuList, info, floatInfo);
                    }
                });
            }
        }).start();
    }
}
