package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * Fetches the bulletin entry ahead of its first show.
 */
public class BulletinPrefetcher {
    private static final BulletinPrefetcher INSTANCE = new BulletinPrefetcher();

    public static BulletinPrefetcher getInstance() {
        return INSTANCE;
    }

    public void prefetch() {
        // Counts as an ordinary refresh with reason "prefetch", not forced.
        BulletinRefresher.getInstance().refresh(false, "prefetch");
    }
}
