/* Stand-in for the host SDK (which can't be had): the host order server creates the order for a payment. */
package com.synono.sdk.channel.library.helper;

import com.synono.sdk.channel.library.listener.PlatformCreatePayOrderListener;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;

import java.util.HashMap;
import java.util.Map;

public class PlatformPayHelper {
    /** Success hands on the order number and the server's data. */
    public static void createPlatformPayOrder(PayOrderData order, Map<String, String> extra, PlatformCreatePayOrderListener listener) {
        Map<String, String> form = new HashMap<>();
        if (extra != null) {
            form.putAll(extra);
        }
        form.put("amount", String.valueOf(convertPrice(order.getPrice(), 100)));
        form.put("product_id", order.getProductId());
        form.put("product_name", order.getProductName());
        form.put("extra", order.getExtra());
        HostServer.post("/channel/order", form, json -> {
            if (json.optInt("errno", -1) == 0) {
                Map<String, String> data = HostServer.data(json);
                listener.onCreatePayOrderSuccess(data.get("order_no"), data);
            } else {
                listener.onCreatePayOrderFailure(json.optInt("errno", -1), json.optString("errmsg"));
            }
        });
    }

    /** The price in units of 1/factor (yuan to fen with 100), rounded. */
    public static long convertPrice(double price, int factor) {
        return Math.round(price * factor);
    }
}
