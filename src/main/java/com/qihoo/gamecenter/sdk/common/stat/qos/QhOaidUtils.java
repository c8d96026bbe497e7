package com.qihoo.gamecenter.sdk.common.stat.qos;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

/**
 * Device ids for the stats: the qdas m2 (an MD5 of the device ids) and the OAID. The OAID comes
 * from a vendor SDK that this build does not carry, so it is "".
 */
public final class QhOaidUtils {
    private QhOaidUtils() {
    }

    public static String getQdasM2(Context context) {
        // A null context gives "" rather than a hash. The "qdas" prefix makes this differ from
        // CommonUtils.getM2 for the same device.
        return context == null ? "" : Md5Util.md5Hex("qdas" + CommonUtils.getMidSource(context));
    }

    public static String getOaidFromSdk() {
        return "";
    }
}
