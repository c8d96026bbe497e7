/* Stand-in for the host SDK (which can't be had): the game's answer to the back press. */
package com.synono.sdk.openapi.base.open.listener;

public interface BackPressedListener {
    void handleBackPressed(boolean handled);
}
