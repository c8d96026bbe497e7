package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The lifecycle of the container activity, handed to the control that a launch handler sets.
 */
public class BaseActivityControl implements ControlHost {
    protected final ControlHost host;

    public BaseActivityControl(ControlHost host) {
        this.host = host;
    }

    /**
     * Every hook is empty, so a subclass overrides only what it needs. The container calls them
     * only while this control is set.
     */
    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    /** By default back closes the container. */
    public void onBackPressedControl() {
        // A host that is not an Activity makes back do nothing.
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntentControl(Intent intent) {
    }

    public void onWindowFocusChangedControl(boolean hasFocus) {
    }
}
