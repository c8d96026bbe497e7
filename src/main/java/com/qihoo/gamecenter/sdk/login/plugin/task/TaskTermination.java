package com.qihoo.gamecenter.sdk.login.plugin.task;

import org.json.JSONObject;

/**
 * Told, on the main thread, when a login task ends, with the server's result or an error.
 */
public interface TaskTermination {
    /**
     * Called once per start, on the main thread.
     */
    void onTerminate(JSONObject result);
}
