/* Stand-in for the host SDK (which can't be had): the game's answer to the splash. */
package com.synono.sdk.openapi.base.open.listener;

public interface AppSplashListener {
    void onSplashStart();

    void onSplashEnd();
}
