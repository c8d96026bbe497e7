/*
 * Drives the web page screen, function code 2049, through the container the game starts via
 * Matrix. One test checks that the page is loaded in the BBSView with its host replaced by the
 * server's base URL, and that leaving with back answers the caller once with null. The other
 * checks that the container finishes at once when there is no active network. JUnit builds a new
 * instance for each test, so the answers list starts empty every time.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The web page screen (2049). */
@RunWith(RobolectricTestRunner.class)
public class BbsLauncherTest {
    private final List<String> answers = new ArrayList<>();
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOpensInTheWebViewAndClosingItAnswersOnce() {
        // Only the path /thread-1.html carries over; the loaded URL is expected under the server's
        // base URL.
        Intent intent = new Intent().putExtra("page_url", "http://bbs.gamecenter.example/thread-1.html");
        ActivityController<ContainerActivity> bbs = open(game, intent, 2049, answers::add);
        ViewGroup content = bbs.get().findViewById(android.R.id.content);
        // The BBSView is expected as the first child of the content view.
        BBSView view = (BBSView) content.getChildAt(0);
        assertEquals(server.baseUrl() + "/thread-1.html", shadowOf(view).getLastLoadedUrl());

        bbs.get().onBackPressed();
        assertTrue(bbs.get().isFinishing());
        // The lifecycle is run through to destroy before counting, so a second answer given at
        // destroy would also show up and fail the count of one.
        bbs.pause().stop().destroy();
        assertEquals(1, answers.size());
        // The page screen answers with a null reference, not a JSON string.
        assertNull(answers.get(0));
    }

    @Test
    public void withoutNetworkTheScreenCloses() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the container is opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<ContainerActivity> bbs = open(game, new Intent().putExtra("page_url", "http://x.example/"), 2049, answers::add);
        // setup() has already run create and resume, so the screen finished there without loading
        // any page.
        assertTrue(bbs.get().isFinishing());
    }
}
