package com.qihoo.gamecenter.sdk.common.config;

/** Whether the SDK runs against its test hosts; release builds keep it off. */
public final class DebugConfig {
    /**
     * Mutable at run time; isEnabled() reads it on every call.
     */
    public static boolean enabled = false;

    private DebugConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
