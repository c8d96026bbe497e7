/*
 * Captures the SDK level and the lowercased build product, model, manufacturer and display strings
 * once, when the class is loaded.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import android.os.Build;

public class DeviceInfo {

    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String product = Build.PRODUCT.toLowerCase();
    public static final String model = Build.MODEL.toLowerCase();
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static final String display = Build.DISPLAY.toLowerCase();

}
