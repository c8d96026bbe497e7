package com.qihoo.gamecenter.sdk.login.plugin.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskTermination;

import org.json.JSONObject;

/**
 * Runs one login at a time through LoginDispatcher and hands its result to the listener attached
 * last. It also tells, after a failure, whether the stored qt should be cleared (a qt login was
 * refused) and whether the failure counts against the account (the server refused it).
 */
public class LoginExecutor {
    private final Context context;
    private final Intent intent;
    private LoginListener listener;
    private boolean running;
    private boolean clearQt;
    private boolean recordFailure;
    private int generation;

    public LoginExecutor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Bumping generation here drops any earlier login's late result; the flags read false until
     * this login ends.
     */
    public void login(LoginListener l, final LoginParams params, boolean autoLogin, boolean silent) {
        final int current;
        synchronized (this) {
            listener = l;
            running = true;
            clearQt = false;
            recordFailure = false;
            current = ++generation;
        }
        LoginDispatcher.startLogin(context, intent, params, new TaskTermination() {
            @Override
            public void onTerminate(JSONObject result) {
                LoginListener target;
                // Results from a login that a newer login or reset() replaced are ignored.
                synchronized (LoginExecutor.this) {
                    if (current != generation) {
                        return;
                    }
                    running = false;
                    // A missing errno reads as -1, the cancel code, and counts as refused.
                    int errno = result.optInt("errno", -1);
                    // Network and SSL failures are not the server's refusal, so they neither clear
                    // the qt nor count against the account.
                    boolean refused = errno != 0 && errno != LoginErrors.NETWORK && errno != LoginErrors.SSL;
                    // Only a refused login of method 4 asks to clear the stored qt.
                    clearQt = refused && params.getLoginMethod() == 4;
                    recordFailure = refused;
                    target = listener;
                }
                // Called outside the lock, so listener code never runs while holding the executor.
                if (target != null) {
                    target.onResult(result);
                }
            }
        }, autoLogin);
    }

    /** The running login answers this listener instead. */
    public synchronized void attach(LoginListener l) {
        listener = l;
    }

    /** Forgets the running login: its result is dropped. */
    public synchronized void reset() {
        listener = null;
        running = false;
        generation++;
    }

    /**
     * An empty account in the request falls back to qid; the login always runs as automatic.
     */
    public void loginWithRequest(LoginRequest request, String qid) {
        if (TextUtils.isEmpty(request.params.getAccount())) {
            request.params.setAccount(qid);
        }
        login(request.listener, request.params, true, false);
    }

    public synchronized boolean shouldClearQt() {
        return clearQt;
    }

    public synchronized boolean shouldRecordFailure() {
        return recordFailure;
    }
}
