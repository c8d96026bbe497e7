/*
 * Takes the first waiting bulletin off BulletinDataManager and opens it in a new container. Unlike
 * BulletinManager, it neither checks the shown set nor marks the bulletin as shown.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.TraceLog;

/**
 * The competition board of the float menu: opens the next waiting bulletin.
 */
public class CompetitionBulletinManager {
    private static final CompetitionBulletinManager INSTANCE = new CompetitionBulletinManager();

    public static CompetitionBulletinManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String from) {
        TraceLog.debug("Bulletin", "show from ", from);
        String url = BulletinDataManager.getInstance().poll();
        // With an empty queue nothing opens.
        if (url != null) {
            BulletinHelper.openBulletin(context, url);
        }
    }
}
