package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityControls;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.suspend.appcheck.AppCheck;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginReceiverHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's entry for the game: init, the calls that open the container, the lifecycle and the stats.
 */
public class Matrix {
    /**
     * Callbacks waiting for the container, keyed by callback_id. An entry is removed when it is
     * answered, so each callback is answered at most once.
     */
    private static final Map<Long, IDispatcherCallback> CALLBACKS = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and are not reused while the process runs.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** The work run after a login succeeds; each part adds its handler. */
    static final List<Class<? extends ActivityControls.PrefetchHandler>> PREFETCH = new ArrayList<>();

    static {
        // the pay module runs the support prefetch and keeps the pay config of its answer
        PREFETCH.add(com.qihoo.gamecenter.sdk.pay.modules.PayPrefetchModule.class);
    }

    private static Context appContext;
    private static Activity activity;
    private static CPCallBackMgr.MatrixCallBack callBack;

    public static void initInApplication(Application application) {
        appContext = application.getApplicationContext();
        StatReporter.init(appContext);
    }

    /** Keeps the game's activity and callback, and reports init done (flag 2092). */
    public static void setActivity(Activity act, CPCallBackMgr.MatrixCallBack cb, boolean landscape) {
        activity = act;
        callBack = cb;
        // Stats are initialised here only if initInApplication never ran.
        if (appContext == null) {
            appContext = act.getApplicationContext();
            StatReporter.init(appContext);
        }
        AppCheck.getInstance().init(act.getApplicationContext(), act);
        if (cb != null) {
            cb.execute(act, 2092, null);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static CPCallBackMgr.MatrixCallBack getCallBack() {
        return callBack;
    }

    /** A call that needs no screen runs here; any other opens the container. */
    public static void execute(Activity act, Intent intent, IDispatcherCallback cb) {
        // Only an intent with no explicit component and function code 265 skips the container. A
        // missing code reads as 0 and opens the container.
        if (intent.getComponent() == null && !needsScreen(intent.getIntExtra("function_code", 0))) {
            runWithoutUi(act, intent, cb);
            return;
        }
        invokeActivity(act, intent, cb);
    }

    private static boolean needsScreen(int functionCode) {
        return functionCode != 265;
    }

    private static void runWithoutUi(Context context, Intent intent, IDispatcherCallback cb) {
        // Only 265 reaches this switch. It clears the session, broadcasts a logout and answers
        // errno 0.
        switch (intent.getIntExtra("function_code", 0)) {
            case 265:
                com.qihoo.gamecenter.sdk.common.account.AccountInfo.clear();
                LoginReceiverHelper.sendLoginBroadcast(context, false);
                answer(cb, "{\"errno\":0}");
                break;
            default:
                answer(cb, null);
        }
    }

    private static void answer(IDispatcherCallback cb, String data) {
        if (cb != null) {
            cb.onFinished(data);
        }
    }

    /** Registers the callback under a new {@code callback_id} and starts the container. */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback cb) {
        // An id is taken even without a callback. The container then finds nothing under it, and
        // hasCallback returns false.
        long id = NEXT_ID.getAndIncrement();
        if (cb != null) {
            CALLBACKS.put(id, cb);
        }
        intent.putExtra("callback_id", id);
        if (intent.getComponent() == null) {
            intent.setClass(context, ContainerActivity.class);
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Runs each after-login handler; the login handler calls this when a login succeeds. */
    public static void prefetch(Context context, Intent intent) {
        // The login broadcast goes out before any handler runs.
        LoginReceiverHelper.sendLoginBroadcast(context, true);
        for (Class<? extends ActivityControls.PrefetchHandler> handler : PREFETCH) {
            try {
                // Each call builds a fresh handler through its no-argument constructor. An
                // exception thrown by prefetch itself is not caught and stops the loop.
                handler.getDeclaredConstructor().newInstance().prefetch(context, intent, null);
            } catch (ReflectiveOperationException e) {
                // a handler that can't be made is skipped
            }
        }
    }

    public static boolean hasCallback(long id) {
        return CALLBACKS.containsKey(id);
    }

    /** Answers, once, the callback registered under {@code id}. */
    public static void answer(long id, String data) {
        // Removing the entry makes a second answer for the same id a no-op; an unknown id answers
        // nothing.
        answer(CALLBACKS.remove(id), data);
    }

    /** The game's role report (its "type" says which): kept and sent by the SDK's stats. */
    public static void statEventInfo(Activity act, HashMap<String, String> info) {
        // A missing type gives the event name role_null.
        StatReporter.onEvent(act, "role_" + info.get("type"), info);
    }

    public static void onStart(Activity act) {
    }

    public static void onResume(Activity act) {
    }

    public static void onPause(Activity act) {
    }

    public static void onRestart(Activity act) {
    }

    public static void onStop(Activity act) {
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity act, Intent intent) {
    }

    /** Tells the SDK's destroy listeners and forgets the game's activity. */
    public static void destroy(Activity act) {
        CallbackRegistry.getInstance().notifyListeners();
        AppCheck.getInstance().destroy();
        activity = null;
    }
}
