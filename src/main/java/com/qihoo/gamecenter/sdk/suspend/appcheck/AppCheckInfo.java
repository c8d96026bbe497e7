/*
 * Carries the package name and the millisecond timestamp string that AppCheck attaches to each
 * show or reload request.
 */
package com.qihoo.gamecenter.sdk.suspend.appcheck;

public class AppCheckInfo {

    public String packageName;
    public String timestamp;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
