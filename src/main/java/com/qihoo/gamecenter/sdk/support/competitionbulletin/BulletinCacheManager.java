package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import java.util.HashSet;
import java.util.Set;

/**
 * The bulletins already shown in this session; a shown bulletin is not queued again.
 */
public class BulletinCacheManager {
    private static final BulletinCacheManager INSTANCE = new BulletinCacheManager();

    public static BulletinCacheManager getInstance() {
        return INSTANCE;
    }

    private final Set<String> shown = new HashSet<>();

    public synchronized boolean markShown(String url) {
        // True only the first time a url is marked since the last clear; later calls return false.
        return shown.add(url);
    }

    public synchronized void clear() {
        shown.clear();
    }
}
