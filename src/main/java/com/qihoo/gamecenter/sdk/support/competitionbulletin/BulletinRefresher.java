/*
 * Logs each bulletin refresh, keeps its reason and bumps BulletinCounter. The shown callers are
 * the prefetcher and the ten-minute timer.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * Refreshes the bulletin entry: each refresh is counted and its reason kept.
 */
public class BulletinRefresher {
    private static final BulletinRefresher INSTANCE = new BulletinRefresher();

    public static BulletinRefresher getInstance() {
        return INSTANCE;
    }

    private String lastReason;

    public void refresh(boolean force, String reason) {
        TraceLog.debug("Bulletin", "refresh force=", force, " reason=", reason);
        // Overwritten on each call, so only the latest reason, such as "timer" or "prefetch", is
        // kept.
        lastReason = reason;
        BulletinCounter.getInstance().increase();
    }

    public String getLastReason() {
        return lastReason;
    }
}
