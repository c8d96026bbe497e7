/* Stand-in for the host SDK (which can't be had): the game's order (price in whole yuan). */
package com.synono.sdk.openapi.base.open.bean;

public class PayOrderData {
    private final double price;
    private final String productName;
    private final String productId;
    private final String extra;

    public PayOrderData(double price, String productName, String productId, String extra) {
        this.price = price;
        this.productName = productName;
        this.productId = productId;
        this.extra = extra;
    }

    public double getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getExtra() {
        return extra;
    }
}
