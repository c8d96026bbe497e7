package com.lanbevan.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 下载地址解析
 */
public class UrlUtils {
    /** 地址路径的最后一段 */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** 地址所带的文件md5(参数md5)，没有时返回"" */
    public static String getMd5(String url) {
        // Returns the decoded value of the "md5" query parameter. A missing parameter or an empty
        // URL gives "".
        String md5 = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("md5");
        return md5 == null ? "" : md5;
    }
}
