package com.lanbevan.install;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lanbevan.download.DownloadPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 把下载目录中的APK以content://地址只读提供给系统安装程序
 */
public class ApkProvider extends ContentProvider {
    public static final String MIME_APK = "application/vnd.android.package-archive";

    public static Uri getUri(Context context, String apkPath) {
        // Only the file name is kept, so openFile can serve the APK only if it lies directly in
        // the base directory.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".update.apk")
                .appendPath(new File(apkPath).getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = new File(DownloadPaths.getInstance().getBaseDir());
        // getLastPathSegment returns the decoded segment.
        File file = new File(dir, uri.getLastPathSegment());
        try {
            // The canonical parent must equal the canonical base directory. This refuses names
            // that resolve outside it through "..", symlinks or subdirectories.
            if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // The requested mode is ignored, and the file is always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the APK MIME type.
        return MIME_APK;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
