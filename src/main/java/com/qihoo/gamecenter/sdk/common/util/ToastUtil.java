/*
 * Every overload ends in the four-argument show, which builds the toast inside a Runnable. It runs
 * that Runnable at once when called on the main looper and posts it to a main-looper Handler
 * otherwise. A null context or null text drops the call. A gravity of 0 keeps the toast's own
 * placement.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Toasts from any thread; they are shown on the main thread. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0);
    }

    /** A third argument of LENGTH_SHORT or LENGTH_LONG is a duration; any other is a gravity. */
    public static void show(Context context, String text, int durationOrGravity) {
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so a gravity value equal to either of
        // these is read as a duration.
        if (durationOrGravity == Toast.LENGTH_SHORT || durationOrGravity == Toast.LENGTH_LONG) {
            show(context, text, durationOrGravity, 0);
        } else {
            show(context, text, Toast.LENGTH_SHORT, durationOrGravity);
        }
    }

    public static void show(final Context context, final String text, final int duration, final int gravity) {
        if (context == null || text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // Toast.makeText needs a thread with a Looper, so calls from worker threads are handed to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void showDefault(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, String text, int gravity) {
        // Unlike show, a gravity of 0 here becomes Gravity.BOTTOM, so the toast is placed at the
        // bottom with zero offsets.
        show(context, text, Toast.LENGTH_SHORT, gravity == 0 ? Gravity.BOTTOM : gravity);
    }
}
