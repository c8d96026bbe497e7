/*
 * displayImage sets a placeholder on the calling thread, then starts a new thread for each call.
 * That thread downloads into a cache file when none exists, decodes it, and posts the result back
 * to the main looper. Options only carries the three drawables chosen for the empty, loading and
 * failed cases.
 */
package com.qihoo.gamecenter.sdk.image.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.http.OkHttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;

/**
 * Shows a network image in an ImageView: the loading image first, then the downloaded one (kept in
 * the cache folder), or the failure image; an empty address shows the default image.
 */
public class ImageLoader {

    public static class Options {
        final Drawable empty;
        final Drawable failed;
        final Drawable loading;

        Options(Drawable empty, Drawable failed, Drawable loading) {
            this.empty = empty;
            this.failed = failed;
            this.loading = loading;
        }
    }

    public static Options buildOptions(Drawable empty, Drawable failed, Drawable loading) {
        return new Options(empty, failed, loading);
    }

    public static void displayImage(final String uri, final ImageView view, final Options options) {
        // The view is changed directly here, so this method must be called on the main thread.
        if (TextUtils.isEmpty(uri)) {
            view.setImageDrawable(options.empty);
            return;
        }
        view.setImageDrawable(options.loading);
        // The file name is the MD5 hex of the address, so a later call with the same address finds
        // the file and skips the download.
        final File file = new File(view.getContext().getCacheDir(), Md5Util.md5Hex(uri));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (!file.isFile()) {
                OkHttpExecutor.download(uri, file.getPath());
            }
            // decodeFile returns null when the file is absent or not a decodable image, and that
            // selects the failure drawable.
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // The result is set through the main-thread Handler because views may only be changed
            // on the UI thread.
            main.post(() -> {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(options.failed);
                }
            });
        }).start();
    }
}
