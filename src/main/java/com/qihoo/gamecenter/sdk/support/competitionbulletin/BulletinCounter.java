/*
 * A process-wide count of bulletin refreshes. BulletinRefresher bumps it, and all its methods
 * share the instance's lock.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * Counts the refreshes of the bulletin entry while counting is on.
 */
public class BulletinCounter {
    private static final BulletinCounter INSTANCE = new BulletinCounter();

    public static BulletinCounter getInstance() {
        return INSTANCE;
    }

    private boolean enabled;
    private int count;

    /**
     * Turning counting on or off restarts the count at zero.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        count = 0;
    }

    public synchronized void increase() {
        if (enabled) {
            count++;
        }
    }

    public synchronized int getCount() {
        return count;
    }
}
