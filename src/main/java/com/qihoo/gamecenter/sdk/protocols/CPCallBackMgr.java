package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Callbacks from the SDK to the game.
 */
public class CPCallBackMgr {
    /** flag 2092: init done; flag 258: the user asks to switch account. */
    public interface MatrixCallBack {
        /**
         * Called with one of the flags above; extra is the text passed with it.
         */
        void execute(Context context, int flag, String extra);
    }
}
