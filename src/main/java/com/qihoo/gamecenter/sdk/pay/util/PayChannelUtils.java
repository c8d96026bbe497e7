package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the last pay-type config said beside the channel list: the channel a consume payment may
 * use (empty = any) and the config's last-modified time, sent back on the next request.
 */
public class PayChannelUtils {
    /**
     * The same file holds the channel list that PayTypeUtils saves under "pay_types".
     */
    static final String PREFS = "qihoo_pay_types";

    public static String getChannel(Context context) {
        // Empty when no config has been parsed yet. last_modified is likewise 0.
        return prefs(context).getString("channel", "");
    }

    public static long getLastModified(Context context) {
        return prefs(context).getLong("last_modified", 0L);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
