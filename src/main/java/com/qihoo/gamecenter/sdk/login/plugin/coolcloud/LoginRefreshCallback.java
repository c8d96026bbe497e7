package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

/**
 * Told when a vendor-OS login refreshed the account (nothing calls it yet).
 */
public interface LoginRefreshCallback {
}
