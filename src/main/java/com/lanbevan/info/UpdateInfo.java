/*
 * Holds one package's update data from the server. parse reads every field with opt calls, so a
 * missing key gives "" for strings and 0 for numbers unless a default is given.
 */
package com.lanbevan.info;

import org.json.JSONObject;

/**
 * 更新服务器返回的一个包的更新信息
 */
public class UpdateInfo {
    public String packageName;
    public String displayName;
    public String versionName;
    /** 完整APK地址与大小 */
    public String url;
    public long size;
    /** 增量补丁地址(.patch/.patch2)与大小，没有时为空 */
    public String patchUrl;
    public long patchSize;
    /** 新APK文件的md5与签名证书md5 */
    public String md5;
    public String signatureMd5;
    public boolean autoInstall;
    /** 1 下载完成后安装 */
    public int downloadType;
    /** 1 只用首选安装方式 */
    public int installType;

    public void parse(JSONObject json) {
        packageName = json.optString("package");
        displayName = json.optString("name");
        versionName = json.optString("version_name");
        url = json.optString("url");
        size = json.optLong("size");
        patchUrl = json.optString("patch_url");
        patchSize = json.optLong("patch_size");
        md5 = json.optString("md5");
        signatureMd5 = json.optString("sign_md5");
        // A missing auto_install key counts as 1, which means true. Any other value means false.
        autoInstall = json.optInt("auto_install", 1) == 1;
        // download_type defaults to 1, while install_type below defaults to 0.
        downloadType = json.optInt("download_type", 1);
        installType = json.optInt("install_type");
    }
}
