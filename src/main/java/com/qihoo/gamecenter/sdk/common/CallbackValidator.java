package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Tells whether a callback id was handed out by {@link Matrix} and still waits for its answer.
 */
public class CallbackValidator {
    /**
     * Only asks Matrix; this class keeps no state of its own.
     */
    public static boolean isValidCallback(long callbackId) {
        return Matrix.hasCallback(callbackId);
    }
}
