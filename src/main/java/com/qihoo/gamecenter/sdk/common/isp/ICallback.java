package com.qihoo.gamecenter.sdk.common.isp;

/**
 * The answer of an operator one-key login step: the number, the token, the operator's extra
 * (gateway auth) and a message for a failure.
 */
public interface ICallback {
    /**
     * One method serves both outcomes, and success tells them apart.
     */
    void onCallback(boolean success, String number, String token, String extra, String msg, int code);
}
