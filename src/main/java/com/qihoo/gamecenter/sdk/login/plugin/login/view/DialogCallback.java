package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * The buttons of {@link WhiteDialogViewWithShade}: left, right, and closing it.
 */
public interface DialogCallback {
    void onCancel();

    void onRetry();

    void onClose();
}
