/*
 * Launch handler that installs an AlipaySignControl on the host directly through
 * ActivityCallback.setActivityControl, with no reflection.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.ControlHost;

public class PayControlModule implements ActivityControls.ActivityLaunchHandler {
    public PayControlModule() {

    }

    /**
     * The host must implement ActivityCallback or the cast throws ClassCastException; the intent
     * goes to the control's constructor.
     */
    @Override
    public void run(ControlHost host, Intent intent) {
        ((ActivityCallback) host).setActivityControl(new AlipaySignControl(
                host, intent));
    }
}
