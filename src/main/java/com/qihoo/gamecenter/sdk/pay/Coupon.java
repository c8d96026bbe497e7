/*
 * Holds one wallet coupon as strings set field by field; getDiscount and getThreshold return the
 * balance and limit as stored, with no parsing, and select marks the coupon chosen.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * A coupon of the user's wallet: balance is the discount (fen), limit the order amount it needs.
 */
public class Coupon {
    private String source;
    private String code;
    private String balance;
    private String limit;
    private String validBegin;
    private String validEnd;
    private String status;
    private String[] validApps;
    /**
     * Starts false; select only sets it true and nothing here clears it, so a chosen coupon stays
     * chosen.
     */
    private boolean selected;

    public void select() {
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns balance under another name; a null balance returns null.
     */
    public String getDiscount() {
        return balance;
    }

    /**
     * Returns the limit field unchanged, as text.
     */
    public String getThreshold() {
        return limit;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValidApps(String[] validApps) {
        this.validApps = validApps;
    }
}
