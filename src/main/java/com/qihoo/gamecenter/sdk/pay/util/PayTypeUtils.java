package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay channels: parsed from the pay-type config ({@code {"error_code":0, "last_modified":..,
 * "channel":.., "pay_types":[{code, name, min, max, prompt, button, amounts[]}]}}), saved, and read
 * back by the cashier.
 */
public class PayTypeUtils {

    public static void savePayTypes(Context context, List<PayType> payTypes) {
        // A null or empty list leaves the saved one unchanged, so the saved channels cannot be
        // cleared this way.
        if (payTypes == null || payTypes.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (PayType type : payTypes) {
                array.put(type.toJson());
            }
        } catch (JSONException e) {
            // One channel that fails to serialise drops the whole save, and the previous list
            // stays.
            return;
        }
        PayChannelUtils.prefs(context).edit().putString("pay_types", array.toString()).apply();
    }

    /** The saved channels, or null when none were saved. */
    public static List<PayType> readPayTypes(Context context, Intent intent) {
        // Read from the PayChannelUtils file, next to channel and last_modified.
        String saved = PayChannelUtils.prefs(context).getString("pay_types", null);
        if (saved == null) {
            return null;
        }
        try {
            return toList(new JSONArray(saved));
        } catch (JSONException e) {
            // Saved text that no longer parses counts as nothing saved.
            return null;
        }
    }

    /** The saved channels, never null. */
    public static List<PayType> loadPayTypes(Context context, Intent intent) {
        List<PayType> list = readPayTypes(context, intent);
        // The intent is not read.
        return list == null ? new ArrayList<PayType>() : list;
    }

    /** The channels of a config reply; null when it holds none (then the saved ones stay). */
    public static List<PayType> parsePayTypes(Context context, String json) {
        try {
            JSONObject o = new JSONObject(json);
            // A missing error_code counts as -1, so only an explicit 0 is accepted.
            if (o.optInt("error_code", -1) != 0) {
                return null;
            }
            // Stored even when pay_types is absent; missing values store 0 and "". The list itself
            // is saved by savePayTypes, not here.
            PayChannelUtils.prefs(context).edit().putLong("last_modified", o.optLong("last_modified"))
                    .putString("channel", o.optString("channel")).apply();
            JSONArray array = o.optJSONArray("pay_types");
            return array == null ? null : toList(array);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The channel that function codes 1035 (Alipay) and 1036 (WeChat) pay with. */
    public static String payTypeOf(int functionCode) {
        switch (functionCode) {
            case 1035:
                return "zfb";
            case 1036:
                return "MOBILE_WEIXIN";
            // Any other code gives null, which containsPayType reports as absent.
            default:
                return null;
        }
    }

    public static boolean containsPayType(String code, List<PayType> payTypes) {
        if (code == null || payTypes == null) {
            return false;
        }
        for (PayType type : payTypes) {
            // Codes compare without case, so "ZFB" matches "zfb".
            if (code.equalsIgnoreCase(type.getCode())) {
                return true;
            }
        }
        return false;
    }

    private static List<PayType> toList(JSONArray array) {
        List<PayType> list = new ArrayList<PayType>();
        for (int i = 0; i < array.length(); i++) {
            // Entries for which PayType.fromJson gives null are skipped, so the list can be
            // shorter than the array.
            PayType type = PayType.fromJson(array.optJSONObject(i));
            if (type != null) {
                list.add(type);
            }
        }
        return list;
    }
}
