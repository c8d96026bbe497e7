package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControlHost;

/**
 * The login plugins' name for {@link BaseActivityControl}.
 */
public class PluginControl extends BaseActivityControl {
    /**
     * Adds nothing to BaseActivityControl; it passes the host straight through.
     */
    public PluginControl(ControlHost host) {
        super(host);
    }
}
