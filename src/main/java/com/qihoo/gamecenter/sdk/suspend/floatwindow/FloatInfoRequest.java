/*
 * Fetches the float icon settings off the main thread. request builds a keyed URL, fetch downloads
 * and decrypts the answer, and parseItems turns the items array into entities. The FloatInfo, or
 * null, is then posted back to the main looper. The key made for each request is passed both to
 * buildUrl and to the decryption, so both must use the key from the same call.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.suspend.model.entity.CurrgameConfigEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the game's float icon (its image and items): DES-keyed GET
 * {@code /popup/floatinfo}, answered {@code {errno, data{icon_url, items[]}}}.
 */
public class FloatInfoRequest {

    public interface Callback {
        void onResult(FloatInfo floatInfo);
    }

    public static class FloatInfo {
        /**
         * Not null as filled by request, because parseItems always returns a list.
         */
        public List<CurrgameConfigEntity> floatItems = new ArrayList<>();
        public String iconUrl = "";
    }

    /** The result, or null when the request fails, is handed to the callback on the main thread. */
    public static void request(final Context context, final Callback callback) {
        // The handler is bound to the main looper here, so the callback runs on the main thread
        // whichever thread called request.
        final Handler handler = new Handler(Looper.getMainLooper());
        final String key = NetworkUtil.createRequestKey();
        final String url = buildUrl(context, "/popup/floatinfo?", new ArrayList<NetworkUtil.Param>(), key);
        // Each call starts its own thread, so two calls make two separate requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = fetch(context, url, key);
                // A failed fetch gives a null FloatInfo rather than an empty one, so the callback
                // can tell a failure from an icon with no items.
                final FloatInfo info = data == null ? null : new FloatInfo();
                if (info != null) {
                    info.iconUrl = data.optString("icon_url", "");
                    info.floatItems = parseItems(data.optJSONArray("items"));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(info);
                        }
                    }
                });
            }
        }).start();
    }

    /** The keyed url of the api, on the server the host setting names at the time of the call. */
    static String buildUrl(Context context, String api, List<NetworkUtil.Param> extra, String key) {
        // appid and nonce go in the query, and the extra params plus access_token and sdkver go in
        // the body. The extra list is copied, so the caller's list is not changed.
        List<NetworkUtil.Param> query = new ArrayList<>();
        query.add(new NetworkUtil.Param("appid", CommonUtils.getAppId(context)));
        query.add(new NetworkUtil.Param("nonce", NetworkUtil.createNonce()));
        List<NetworkUtil.Param> body = new ArrayList<>(extra);
        body.add(new NetworkUtil.Param("access_token", AccountInfo.getAccessToken()));
        body.add(new NetworkUtil.Param("sdkver", NetworkUtil.getSdkVersion()));
        return Constants.rewrite(NetworkUtil.buildUrl(Constants.BASE_URL + api, query, body, body, key));
    }

    /** The data object of an errno 0 answer, or null. */
    static JSONObject fetch(Context context, String url, String key) {
        String response = HttpUtils.request(context, url, key);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(NetworkUtil.decrypt(response, key));
            // A missing errno reads as -1 and gives null. An errno of 0 without a data object also
            // gives null.
            return json.optInt("errno", -1) == 0 ? json.optJSONObject("data") : null;
        } catch (Exception e) {
            TraceLog.error("FloatInfoRequest", "parse error ", url, e);
            return null;
        }
    }

    static List<CurrgameConfigEntity> parseItems(JSONArray array) {
        List<CurrgameConfigEntity> items = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped: [{...},
        // 5, {...}] yields two items.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(CurrgameConfigEntity.fromJson(item));
            }
        }
        return items;
    }
}
