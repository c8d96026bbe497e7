package com.qihoo.gamecenter.sdk.common;

/**
 * What the container offers a handler: the control that gets its lifecycle, and the answer to the caller.
 */
public interface ActivityCallback {
    /**
     * Must be a BaseActivityControl; the container casts to it.
     */
    void setActivityControl(ControlHost control);

    /**
     * data may be null; the container sends null when a launch fails.
     */
    void execCallback(String data);
}
