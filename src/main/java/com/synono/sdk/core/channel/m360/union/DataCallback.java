/*
 * A single-method callback that receives an SdkConfig once the caller has one ready.
 */
package com.synono.sdk.core.channel.m360.union;

public interface DataCallback {
    void onDataReady(SdkConfig sdkConfig);
}
