/* Stand-in for the host SDK (which can't be had): the host's own config ("pid", ...), put in by the game. */
package com.synono.sdk.openapi.base.open.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKConfigHelper {
    private static final SDKConfigHelper INSTANCE = new SDKConfigHelper();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static SDKConfigHelper getInstance() {
        return INSTANCE;
    }

    public String getSDKConfigValue(String key) {
        return values.get(key);
    }

    public void setSDKConfigValue(String key, String value) {
        values.put(key, value);
    }
}
