/* Stand-in for the host SDK (which can't be had): the game's answer to init. */
package com.synono.sdk.openapi.base.open.listener;

public interface InitListener {
    void onInitSuccess();
}
