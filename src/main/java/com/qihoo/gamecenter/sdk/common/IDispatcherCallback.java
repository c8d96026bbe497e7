package com.qihoo.gamecenter.sdk.common;

/**
 * Answer of one dispatched call: the JSON text that the handler sends back.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
