package com.qihoo.gamecenter.sdk.pay;

/**
 * Ends the pay session that a forced exit leaves: the pending order is dropped.
 */
public class DispatcherPay {
    public static void onPayExit() {
        // Only the pending order id is cleared.
        PayEventManager.INSTANCE.reset();
    }
}
