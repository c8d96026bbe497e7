package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * Told when an input step is done: the amount grid, the coin order (65313 ok / 65314 failed) and
 * the pay password setter (65312).
 */
public interface EditDoneListener {
    /**
     * The type names the step; the view is what finished it.
     */
    void onDone(int type, View view, Object... params);
}
