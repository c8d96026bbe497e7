package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import java.util.ArrayList;
import java.util.List;

/**
 * The competition bulletins waiting to be shown, by page address. No file names where bulletins come from, so only a caller that has one adds it.
 */
public class BulletinDataManager {
    private static final BulletinDataManager INSTANCE = new BulletinDataManager();

    public static BulletinDataManager getInstance() {
        return INSTANCE;
    }

    private final List<String> pending = new ArrayList<>();

    public synchronized void add(String url) {
        // A url already waiting is not queued twice, and the order of first adding is kept.
        if (!pending.contains(url)) {
            pending.add(url);
        }
    }

    public synchronized boolean contains(String url) {
        // Null is never reported as waiting.
        return url != null && pending.contains(url);
    }

    /** The next bulletin, taken off the list; null when there is none. */
    public synchronized String poll() {
        // Oldest first: the head of the list is taken.
        return pending.isEmpty() ? null : pending.remove(0);
    }

    public synchronized void clear() {
        pending.clear();
    }
}
