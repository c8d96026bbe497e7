package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * One row of the pay history page; {@link #a(boolean)} marks the row drawn expanded.
 */
public class PayRecord {
    public final String orderId;
    public final String productName;
    public final String amount;
    public final String status;
    public final String time;
    /**
     * Mutable view state, false at construction; the other fields never change.
     */
    public boolean expanded;

    public PayRecord(JSONObject o) {
        // Missing keys give empty strings, not null.
        orderId = o.optString("order_id");
        productName = o.optString("product_name");
        amount = o.optString("amount");
        status = o.optString("status_text");
        time = o.optString("time");
    }

    public void a(boolean expanded) {
        this.expanded = expanded;
    }
}
