package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

/**
 * Opens competition bulletin pages.
 */
public class BulletinHelper {

    public static boolean isBulletinUrl(String url) {
        return BulletinDataManager.getInstance().contains(url);
    }

    /** Shows the bulletin page in the given container activity. */
    public static void open(Activity activity, String url) {
        // Marked as shown before the page opens, so showNextBulletin skips it if it is still
        // queued.
        BulletinCacheManager.getInstance().markShown(url);
        Intent intent = new Intent();
        intent.putExtra("page_url", url);
        // The bulletin page replaces the whole content of the activity.
        activity.setContentView(new BBSView(activity, intent, false));
    }

    /** Opens the bulletin page in a new container. */
    public static void openBulletin(Context context, String url) {
        // Unlike open, this does not mark the url as shown.
        BbsLauncher.launch(context, new Intent(), url, "bulletin", null);
    }
}
