package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Where the SDK keeps files, free space, and quiet stream helpers. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's files folder (Matrix's context), or the system data folder before init. */
    public static String getDataDir() {
        Context context = Matrix.getContext();
        // Before Matrix has a context this is the system data folder, not a folder of this app.
        return context != null ? context.getFilesDir().getAbsolutePath()
                : Environment.getDataDirectory().getAbsolutePath();
    }

    /** Free bytes on the external storage, 0 when it is not mounted. */
    public static long getAvailableSize() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The app's external files folder, or its internal one when there is none. */
    public static String getExternalDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * The stream is flushed but not closed; the caller owns it.
     */
    public static void writeString(String text, OutputStream out) throws IOException {
        out.write(text.getBytes("UTF-8"));
        out.flush();
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

}
