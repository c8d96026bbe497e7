package com.qihoo.gamecenter.sdk.common;

/**
 * What a launch handler runs in: the container activity, and the controls it hands its lifecycle to.
 */
public interface ControlHost {
}
