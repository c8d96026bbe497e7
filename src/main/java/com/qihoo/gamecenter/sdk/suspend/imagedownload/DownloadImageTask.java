/*
 * Downloads one image URL into the image cache's download path on whichever thread runs the task,
 * then reports the resulting path to a callback. run calls download, which asks ImageCacheManager
 * for a target path and hands it to OkHttpExecutor, then passes the outcome to notifyResult.
 */
package com.qihoo.gamecenter.sdk.suspend.imagedownload;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.suspend.cache.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

public class DownloadImageTask implements Runnable {

    public final String tag = "DownLoadImageTask";
    public final Context context;
    public final DownloadImageCallback callback;
    public final int retryCount = 0;
    public final String imageUrl;

    public DownloadImageTask(Context context, String imageUrl, DownloadImageCallback callback) {
        this.context = context;
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        String result = download();
        notifyResult(result);
    }


    /**
     * Returns the cached image path, or "" when no download path is available or the download
     * fails; after a thrown error it returns the download path.
     */
    public String download() {
        String path = ImageCacheManager.getInstance().getDownloadPath(imageUrl);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            String result = OkHttpExecutor.download(imageUrl, path);
            if (TextUtils.isEmpty(result)) {
                TraceLog.log(tag, "下载 图片 失败");
                return "";
            }
            // On success the reported path is the one getImagePath gives for the URL, not the
            // download target.
            path = ImageCacheManager.getInstance().getImagePath(imageUrl);
            TraceLog.log(tag, "下载 图片 成功" + path);
        } catch (Throwable e) {
             e.printStackTrace();
        }
        return  path;
    }

    public void notifyResult(String result) {
        if (callback != null) {
            // The third argument is always 0; the callback receives an empty string when no path
            // was available or the download returned nothing.
            callback.onImageDownloaded(result, imageUrl, 0);
        }
    }
}
