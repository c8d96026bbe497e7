package com.synono.sdk.core.channel.m360.union;

/**
 * The config that AsyncCallbackTask hands to its DataCallback. Its members are used only by the
 * task's bodies, which are not in the project.
 */
public class SdkConfig {
}
