/*
 * Runs a repeating tick on the main looper. Each tick asks BulletinRefresher for a refresh and
 * posts itself again PERIOD later. setRunning starts and stops the tick, and
 * BulletinManager.release stops it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the bulletin entry every ten minutes while it runs.
 */
public class BulletinTimer {
    private static final BulletinTimer INSTANCE = new BulletinTimer();

    public static BulletinTimer getInstance() {
        return INSTANCE;
    }

    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    static final long PERIOD = 10 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            BulletinRefresher.getInstance().refresh(false, "timer");
            handler.postDelayed(this, PERIOD);
        }
    };
    private boolean running;

    public synchronized void setRunning(boolean running) {
        if (this.running == running) {
            return;
        }
        this.running = running;
        // Removing first keeps at most one tick queued, so starting twice never doubles the rate.
        // The first tick comes a full period after start, not at once.
        handler.removeCallbacks(tick);
        if (running) {
            handler.postDelayed(tick, PERIOD);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
