package com.qihoo.gamecenter.sdk.common;

/**
 * Another name of {@link ActivityControls}' launch handler, imported by its nested name.
 */
public interface ActivityLauncher {
    /**
     * Adds nothing, so its implementations still fit HANDLERS, which takes the ActivityControls
     * type.
     */
    interface ActivityLaunchHandler extends ActivityControls.ActivityLaunchHandler {
    }
}
