/*
 * An AsyncTask that downloads a URL to a file path in the background and logs the resulting
 * message on the UI thread. The URL is passed as params[0] and the save path as params[1]. The
 * constructor ignores its context.
 */
package com.qihoo.gamecenter.sdk.support.userconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * 此处用于从网络下载图片, 并以 指定的文件名 保存在  指定的目录下
 * 接口参数说明：
 *     String url ：需要下载图片的完整URL
 *     String savePath:设置下载后文件的存放路径
 */
public final class DownloadImageTask extends AsyncTask<String, Integer, String> {

    @Override
    public String doInBackground(String... params) {

        // Runs on the background thread, so the network call in downloadImage stays off the UI
        // thread.
        return downloadImage(params);
    }

    @Override
    public void onPostExecute(String result) {

        logResult(result);
    }

    public DownloadImageTask(Context context) {
    }

    public String downloadImage(String... params) {
        String url = CommonUtils.getArg(0, params);
        String savePath = CommonUtils.getArg(1, params);

        // Both arguments must be non-empty; otherwise no download is tried and a fixed message
        // becomes the logged result.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
            // Whatever string the executor returns is what onPostExecute logs.
            return OkHttpExecutor.download(url, savePath);

        } else {
            return "Url or savePath is null";
        }

    }

    public void logResult(String result) {
        TraceLog.debug("GCDownLoadImageTask", result);
    }
}
