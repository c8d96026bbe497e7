/* Stand-in for the host SDK (which can't be had): the channel's config ("notify_url", ...), put in by the game. */
package com.synono.sdk.openapi.base.open.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKChannelConfigHelper {
    private static final SDKChannelConfigHelper INSTANCE = new SDKChannelConfigHelper();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static SDKChannelConfigHelper getInstance() {
        return INSTANCE;
    }

    public String getSDKChannelConfigValue(String key) {
        return values.get(key);
    }

    public void setSDKChannelConfigValue(String key, String value) {
        values.put(key, value);
    }
}
