package com.qihoo.gamecenter.sdk.pay;

/**
 * The state of the payment under way: the order a channel left pending, and the result names the
 * channel drivers report with.
 */
public enum PayEventManager {
    /**
     * One instance for the process; the pending order is plain mutable state.
     */
    INSTANCE;

    public enum PayStatus {
        SUCCESS, FAILURE, ONGOING, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID,
        VERIFY_MOBILE_PAY_PWD_SUCCESS, NO_MOBILE_PAY_PWD, MOBILE_PAY_PWD_ERROR, MOBILE_PAY_PWD_ERROR_LOCK
    }

    /** What a channel driver reports to the cashier. */
    public interface PayCallback {
        void onPayResult(PayStatus status, String orderId, String msg);

        void onPayProgress(boolean show, String msg);

        void onOrderRequestDone(boolean done, Object data);

        void onPending(String orderId, boolean signing, String msg);

        void onStart();
    }

    /**
     * Null when no order is pending; reset restores that.
     */
    private String pendingOrderId;

    /** The order that left the app (Alipay, WeChat) and whose status is asked on return. */
    public String getPendingOrderId() {
        return pendingOrderId;
    }

    public void setPendingOrderId(String orderId) {
        pendingOrderId = orderId;
    }

    /** Forgets the payment under way (after a relogin request). */
    public void reset() {
        pendingOrderId = null;
    }
}
