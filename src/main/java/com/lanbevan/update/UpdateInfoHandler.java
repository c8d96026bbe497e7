/*
 * The network side of an update check. requestUpdateInfo fetches the server reply, fills
 * task.infos and keeps the data object. onRequestSucceeded then passes that object to
 * UpdateConfig, so it is only meaningful after a successful request. handleUpdateInfo turns one
 * UpdateInfo into a DownloadEntry and starts it.
 */
package com.lanbevan.update;

import android.text.TextUtils;

import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.info.UpdateInfo;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求更新服务器并处理应答: {"errno":0,"data":{"config":{...},"list":[{更新信息}...]}}
 */
public class UpdateInfoHandler {
    /**
     * Volatile because it is written by the request and read later in onRequestSucceeded, which
     * may run on another thread. It stays null until a request succeeds.
     */
    private volatile JSONObject lastData;

    /** 在更新线程上请求task的更新信息，放入task.infos */
    public boolean requestUpdateInfo(UpdateTask task) {
        try {
            // Any failure, including HTTP error codes, where getInputStream throws, and bad JSON,
            // gives false.
            JSONObject json = new JSONObject(get(UpdateUtils.buildQueryUrl(Matrix.getContext(), task.packageName)));
            JSONObject data = json.optJSONObject("data");
            // A missing errno counts as -1, which means failure.
            if (json.optInt("errno", -1) != 0 || data == null) {
                return false;
            }
            // Infos are cleared only after the reply passes the checks, so a rejected reply leaves
            // the previous infos in place.
            task.infos.clear();
            JSONArray list = data.optJSONArray("list");
            // A missing list still counts as success, with infos left empty.
            for (int i = 0; list != null && i < list.length(); i++) {
                task.addInfo(list.getJSONObject(i));
            }
            lastData = data;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 请求成功后应用应答中的配置 */
    public void onRequestSucceeded() {
        UpdateConfig.getInstance().parseConfig(lastData);
    }

    /** 在主线程下载更新: 有增量补丁时先下载补丁 */
    public boolean handleUpdateInfo(UpdateInfo info) {
        // && binds tighter than ||, so this gives false when info is null or when both URLs are
        // empty.
        if (info == null || TextUtils.isEmpty(info.url) && TextUtils.isEmpty(info.patchUrl)) {
            return false;
        }
        DownloadEntry entry = new DownloadEntry();
        entry.taskId = info.packageName;
        entry.packageName = info.packageName;
        entry.displayName = info.displayName;
        entry.versionName = info.versionName;
        entry.fullUrl = info.url;
        entry.fullSize = info.size;
        entry.patchUrl = info.patchUrl;
        // A patch is preferred. With patch_url set, url becomes patchUrl and totalSize becomes
        // patchSize, and reset later switches to the full APK.
        boolean patch = !TextUtils.isEmpty(info.patchUrl);
        entry.url = patch ? info.patchUrl : info.url;
        entry.totalSize = patch ? info.patchSize : info.size;
        entry.urlMd5 = Md5Util.md5Hex(entry.url);
        // fileMd5 is the MD5 of the new full APK, even when the patch is what gets downloaded.
        entry.fileMd5 = info.md5;
        entry.signatureMd5 = info.signatureMd5;
        entry.autoInstall = info.autoInstall;
        entry.downloadType = info.downloadType;
        entry.installType = info.installType;
        DownloadManager.getInstance().start(entry);
        return true;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 15 s.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reading stops when read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
