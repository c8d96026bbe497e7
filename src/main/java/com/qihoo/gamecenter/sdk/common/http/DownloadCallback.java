/*
 * Streams an OkHttp download response to a local file and reports progress, success or failure to
 * a DownloadListener. Every listener call is posted as a Runnable to the main-thread Handler from
 * OkHttpExecutor.getMainHandler(), so listener code runs on the main thread rather than on
 * OkHttp's callback thread. The caller must set listener, and filePath or defaultPath, before the
 * Call is enqueued; a non-empty filePath wins over defaultPath.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * File downloads Callback
 */
public final class DownloadCallback implements Callback {
    /**
     * 请求的回调
     */
    public OkHttpExecutor.DownloadListener listener;
    /**
     * 文件存储路径
     */
    public String filePath;
    /**
     * 默认文件存储路径
     */
    public String defaultPath;

    /**
     * Download request failed
     */
    @Override
    public void onFailure(final Call call, final IOException e) {
        e.printStackTrace();
        OkHttpExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }

    /**
     * Download request got a response
     */
    @Override
    public void onResponse(final Call call, final Response response) {
        // Only status 200 is accepted. Any other code, including other 2xx values such as 206,
        // reports an IOException carrying the response text and writes nothing to disk.
        if (response.code() != 200) {
            OkHttpExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new IOException("下载失败：" + response.toString()));
                }
            });
            return;
        }
        String targetFilePath;
        if (TextUtils.isEmpty(this.filePath)) {
            targetFilePath = this.defaultPath;
        } else {
            targetFilePath = this.filePath;
        }

        InputStream inputStream = response.body().byteStream();
        final String finalTargetFilePath = targetFilePath;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(targetFilePath));
            final long contentLength = response.body().contentLength();
            byte[] buf = new byte[2048];
            int ch;
            long byteSum = 0;
            int progress = 0;
            while ((ch = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
                byteSum += ch;
                // Whole percentage of bytes so far over the declared length; e.g. 3072 of 4096
                // bytes gives 0.75 * 100 = 75.
                final int currentProgress = (int) ((1.0f * byteSum / contentLength) * 100);

                // 只有进度发生改变才告诉调用者
                if (progress != currentProgress) {
                    // Posting only when the integer percent changes limits progress callbacks to
                    // about one per percent, however many 2048-byte chunks arrive. byteSum is
                    // copied next because the Runnable runs later while the loop keeps counting.
                    progress = currentProgress;
                    final long finalByteSum = byteSum;
                    OkHttpExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(call, contentLength, finalByteSum, currentProgress);
                        }
                    });
                }
            }
            // The file is flushed and both streams are closed before onSuccess is posted, so the
            // listener receives a path whose content is complete.
            fileOutputStream.flush();

            inputStream.close();
            fileOutputStream.close();

            OkHttpExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(finalTargetFilePath);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            final IOException exception = e;
            OkHttpExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(exception);
                }
            });
        }
    }
}
