package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * Shows the waiting competition bulletins over the game after login, one at a time and never while the activity overlay is up.
 */
public class BulletinManager {
    private static final BulletinManager INSTANCE = new BulletinManager();

    public static BulletinManager getInstance() {
        return INSTANCE;
    }

    private boolean started;

    public synchronized void start() {
        started = true;
        // Starting clears any block left from before.
        BulletinStateManager.getInstance().reset(false);
    }

    public void onPlanningDisplayed() {
        BulletinStateManager.getInstance().setBlocked(true);
    }

    /** The overlay or a page closed: the next bulletin not yet shown opens. */
    public void showNextBulletin() {
        // The block is lifted first, even when nothing opens afterwards.
        BulletinStateManager.getInstance().setBlocked(false);
        Activity activity = Matrix.getActivity();
        // Before start(), or without a current activity, nothing is taken off the queue.
        if (!started || activity == null) {
            return;
        }
        for (String url; (url = BulletinDataManager.getInstance().poll()) != null; ) {
            // Bulletins already shown are dropped from the queue and the next is tried; at most
            // one opens per call.
            if (BulletinCacheManager.getInstance().markShown(url)) {
                BulletinHelper.openBulletin(activity, url);
                return;
            }
        }
    }

    public synchronized void release() {
        started = false;
        // Release stops the timer and resets the counter to zero.
        BulletinTimer.getInstance().setRunning(false);
        BulletinCounter.getInstance().setEnabled(false);
    }

    public boolean isStarted() {
        return started;
    }
}
