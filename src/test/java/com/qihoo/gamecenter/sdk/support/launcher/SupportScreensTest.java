/*
 * Opens the memory clear, game-union link and Weibo bind screens, function codes 2052, 2055 and
 * 2056, through Matrix and the container. It checks that each one closes and answers its caller
 * once. Memory clear has finished by the end of setup. The link screen finishes later, so its test
 * waits for it. The bind screen shows its title string and answers with the text null when closed
 * with back.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.find;
import static com.qihoo.gamecenter.sdk.support.SupportTesting.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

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

/** The memory clear (2052), game-union link (2055) and Weibo bind (2056) screens answer their caller. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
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
    public void memoryClearRunsAndCloses() {
        // The clear runs during setup, so by the time setup() returns the container is finishing
        // and has already answered.
        ContainerActivity clear = open(game, new Intent(), 2052, answers::add).get();
        assertTrue(clear.isFinishing());
        assertEquals(1, answers.size());
    }

    /** The parameters' address is blanked in the files, so the link can't be fetched: the screen closes. */
    @Test
    public void gameUnionLinkClosesAndAnswers() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://h5.gamecenter.example/union");
        ContainerActivity layer = open(game, intent, 2055, answers::add).get();
        // await stops after 1000 rounds of 20 ms, about 20 seconds, without failing; the size
        // check below is what fails if the screen never closes.
        await(layer::isFinishing);
        assertEquals(1, answers.size());
    }

    @Test
    public void weiboBindAnswersNullWhenClosed() {
        ActivityController<ContainerActivity> bind = open(game, new Intent(), 2056, answers::add);
        // The bind screen is recognised by its exact title text, taken from the string resource
        // and searched for under the content view.
        assertNotNull(find(bind.get().findViewById(android.R.id.content), R.string.support_weibo_bind));
        bind.get().onBackPressed();
        assertTrue(bind.get().isFinishing());
        // The answer is the four-letter string null, unlike the null reference the page screen
        // gives.
        assertEquals(List.of("null"), answers);
    }
}
