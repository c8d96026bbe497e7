/*
 * Checks the activity overlay shown from planning data. The overlay attaches with its description.
 * Its details button detaches it and starts the page screen, code 2049, with the activity's direct
 * URL and page_from set to huodong. With display_perday 1, a second show for the same user does
 * nothing, while another user still gets the overlay. Setup gives the app an appkey in its
 * meta-data, makes the game the front app and clears the singleton.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.inFront;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity overlay and its daily limit. */
@RunWith(RobolectricTestRunner.class)
public class PlanningManagerTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A new Bundle is set first so that the putString below has a bundle to write the appkey
        // into.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = new android.os.Bundle();
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("gamecenter.appkey", "k1");
        inFront(game);
        PlanningManager.instance = null;
    }

    @Test
    public void overlayShowsUpToItsDailyLimitPerUser() throws Exception {
        // display_perday 1 allows one showing a day per user, so q1 is turned away on the second
        // show and q2 is not.
        JSONObject data = new JSONObject("{isLandscape:false,data:{has_hd:true,hd:{title:'Double XP',"
                + "description:'All weekend',direct_url:'http://h5.gamecenter.example/hd',display_perday:1,activityid:7}}}");
        PlanningManager planning = PlanningManager.getInstance(game);
        // The overlay attaches on the test thread, so its parent is checked with no wait or looper
        // idle.
        planning.showPlanning("q1", data, game);
        assertNotNull(planning.planningView.getParent());
        assertNotNull(find(planning.planningView, "All weekend"));

        find(planning.planningView, R.string.support_details).performClick();
        assertNull(planning.planningView.getParent());
        // run takes the intent the game started last and asserts that it carries function code
        // 2049.
        Intent page = run(game, 2049).getIntent();
        assertEquals("http://h5.gamecenter.example/hd", page.getStringExtra("page_url"));
        assertEquals("huodong", page.getStringExtra("page_from"));

        // q1 has already had its one showing today, so nothing attaches.
        planning.showPlanning("q1", data, game);
        assertNull(planning.planningView.getParent());
        planning.showPlanning("q2", data, game);
        assertNotNull(planning.planningView.getParent());
    }
}
