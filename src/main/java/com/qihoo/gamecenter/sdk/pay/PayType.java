/*
 * Holds one cashier pay channel as an immutable value and converts it to and from JSON: fromJson
 * reads a config or saved entry, filling defaults for absent keys, and toJson writes the same keys
 * so its output can be read back by fromJson.
 */
package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * One pay channel of the cashier, as the pay-type config lists it. Amounts are in fen.
 */
public class PayType {
    private final String code;
    private final String name;
    private final int sort;
    /**
     * Bounds of the order amount in fen; fromJson defaults them to 1 and Long.MAX_VALUE when
     * absent.
     */
    private final long minAmount;
    private final long maxAmount;
    private final String prompt;
    private final String buttonText;
    private final float rate;
    private final String unit;
    private final String[] amounts;
    private final String icon;
    private final int discount;
    private final int defaultAmount;
    /**
     * Kept as ints; fromJson defaults both enabled and visible to 1 when absent.
     */
    private final int enabled;
    private final int visible;

    public PayType(String code, String name, int sort, long minAmount, long maxAmount, String prompt, String buttonText,
            float rate, String unit, String[] amounts, String icon, int discount, int defaultAmount, int enabled, int visible) {
        this.code = code;
        this.name = name;
        this.sort = sort;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.prompt = prompt;
        this.buttonText = buttonText;
        this.rate = rate;
        this.unit = unit;
        this.amounts = amounts;
        this.icon = icon;
        this.discount = discount;
        this.defaultAmount = defaultAmount;
        this.enabled = enabled;
        this.visible = visible;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public long getMinAmount() {
        return minAmount;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    /** The saved form, read back by {@link #fromJson}. */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code).put("name", name).put("sort", sort).put("min", minAmount).put("max", maxAmount);
        // rate is written as a double; fromJson casts it back to float, and float to double and
        // back is exact, so the value survives a round trip.
        o.put("prompt", prompt).put("button", buttonText).put("rate", (double) rate).put("unit", unit);
        // A null amounts array is saved as an empty JSON array and reads back as a zero-length
        // array, not null.
        o.put("amounts", amounts == null ? new JSONArray() : new JSONArray(Arrays.asList(amounts)));
        // A null icon removes the key in org.json, and fromJson's optString with a null default
        // turns the absent key back into null.
        o.put("icon", icon).put("discount", discount).put("default_amount", defaultAmount);
        o.put("enabled", enabled).put("visible", visible);
        return o;
    }

    /** A pay type from the config or saved form; null without a code. */
    public static PayType fromJson(JSONObject o) {
        // An absent or empty code rejects the whole entry, so callers get null.
        if (o == null || o.optString("code").length() == 0) {
            return null;
        }
        JSONArray a = o.optJSONArray("amounts");
        // Without an amounts array this is zero-length; entries are read with optString, so a
        // number entry becomes its text, e.g. 600 becomes "600".
        String[] amounts = new String[a == null ? 0 : a.length()];
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = a.optString(i);
        }
        return new PayType(o.optString("code"), o.optString("name"), o.optInt("sort"), o.optLong("min", 1),
                o.optLong("max", Long.MAX_VALUE), o.optString("prompt"), o.optString("button"), (float) o.optDouble("rate", 1),
                o.optString("unit"), amounts, o.optString("icon", null), o.optInt("discount"), o.optInt("default_amount"),
                o.optInt("enabled", 1), o.optInt("visible", 1));
    }
}
