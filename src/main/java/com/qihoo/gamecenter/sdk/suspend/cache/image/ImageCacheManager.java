package com.qihoo.gamecenter.sdk.suspend.cache.image;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;

/**
 * The float icon's image cache: one file per image URL, named by the URL's md5, in the app's cache
 * folder.
 */
public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();
    private File dir;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        // Without a context, dir stays as it was, and paths stay "" until a successful init.
        if (context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "suspend_images");
        // The mkdirs result is not checked; an existing folder is fine.
        dir.mkdirs();
        INSTANCE.dir = dir;
    }

    /** Where a download of the URL is written, or "" before init. */
    public String getDownloadPath(String url) {
        if (dir == null || TextUtils.isEmpty(url)) {
            return "";
        }
        // The same URL always maps to the same file name, so repeat downloads overwrite one file.
        return new File(dir, Md5Util.md5Hex(url)).getAbsolutePath();
    }

    /** The cached image of the URL, or "" when it is not downloaded. */
    public String getImagePath(String url) {
        String path = getDownloadPath(url);
        // A zero-length file, such as a download that wrote nothing, counts as not cached.
        return !TextUtils.isEmpty(path) && new File(path).length() > 0 ? path : "";
    }
}
