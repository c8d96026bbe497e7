package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * Whether bulletins may show now: not while the activity overlay is up.
 */
public class BulletinStateManager {
    private static final BulletinStateManager INSTANCE = new BulletinStateManager();

    public static BulletinStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts unblocked.
     */
    private boolean blocked;

    public synchronized void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public synchronized boolean isBlocked() {
        return blocked;
    }

    /** Back to the state after login; blocked or not as asked. */
    public synchronized void reset(boolean blocked) {
        // Same effect as setBlocked; start() calls it with false.
        this.blocked = blocked;
    }
}
