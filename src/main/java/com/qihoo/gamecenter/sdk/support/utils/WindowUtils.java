package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Window helpers of the support screens.
 */
public class WindowUtils {

    /** Turns the container to landscape or portrait, as the game runs. */
    public static void setLandscape(boolean landscape, Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Another name of {@link #setLandscape}. */
    public static void setOrientation(boolean landscape, Activity activity) {
        setLandscape(landscape, activity);
    }
}
