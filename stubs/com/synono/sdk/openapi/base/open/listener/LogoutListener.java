/* Stand-in for the host SDK (which can't be had): the game's answer to logout. */
package com.synono.sdk.openapi.base.open.listener;

public interface LogoutListener {
    void onLogoutSuccess();
}
