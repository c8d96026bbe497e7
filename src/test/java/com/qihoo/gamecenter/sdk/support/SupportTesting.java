package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** What the support tests share: waiting for the SDK's background work, and running the container. */
public final class SupportTesting {
    private SupportTesting() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Has the game ask for the function code, and runs the container it starts. */
    public static ActivityController<ContainerActivity> open(Activity game, Intent intent, int code, IDispatcherCallback cb) {
        intent.putExtra("function_code", code);
        Matrix.invokeActivity(game, intent, cb);
        return run(game, code);
    }

    /** Runs the container the activity started last, for the function code. */
    public static ActivityController<ContainerActivity> run(Activity from, int code) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(code, started.getIntExtra("function_code", 0));
        return Robolectric.buildActivity(ContainerActivity.class, started).setup();
    }

    /** The view showing exactly this string resource, or null. */
    public static View find(View root, int text) {
        return find(root, root.getContext().getString(text));
    }

    /** The view showing exactly this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts the game in front, as the system reports it. */
    public static void inFront(Activity game) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, game.getClass());
        shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
