/*
 * Accepts a downloaded file when PackageUtils.matchesSignature accepts it against signatureMd5, or
 * else when FileUtils.checkMd5 accepts it against fileMd5. DownloadDelegate.checkExisting deletes
 * the file when both checks fail.
 */
package com.lanbevan.download;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PackageUtils;
import com.lanbevan.utils.download.DownloadTask;

/**
 * 文件校验类
 */

public class FileVerifier {

    public static FileVerifier instance = new FileVerifier();

    public static FileVerifier getInstance() {
        return instance;
    }

    public static boolean isFileValid(DownloadTask entry) {
        //校验md5
        if (PackageUtils.matchesSignature(entry.filePath, entry.signatureMd5)) {
            return true;
        }
        if (FileUtils.checkMd5(entry.filePath, entry.fileMd5)) {
            return true;
        }
        return false;
    }
}
