package com.qihoo.gamecenter.sdk.login.plugin.logic;

import org.json.JSONObject;

/**
 * Receives the result of one login: {errno, errmsg, data}. A listener that a newer login replaced
 * is marked invalid, and its late results are dropped.
 */
public abstract class LoginListener {
    /**
     * Volatile, so an invalidate from one thread is seen by a result arriving on another.
     */
    private volatile boolean invalid;

    public abstract void onResult(JSONObject result);

    public void invalidate() {
        invalid = true;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
