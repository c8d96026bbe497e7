/*
 * Runs the activation-code screen, function code 2060, against a StandInServer that knows one
 * access token and one valid invite code. setUp registers tok-1 for qid 1001 on the server and
 * sets the same pair in AccountInfo, so the screen's requests count as that account's. The test
 * submits a wrong code and expects a toast and no answer. It then submits GOOD and expects an
 * activated answer, a cached activation for 1001 and a finishing screen.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.await;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.click;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeLayerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The token maps to qid 1001, matching the AccountInfo values set below.
        LoginEndpoints.map(server, "access_tokens").put("tok-1", "1001");
        // GOOD is the only code the server accepts.
        LoginEndpoints.map(server, LoginEndpoints.INVITE_CODES).put("GOOD", true);
        AccountInfo.setAccessToken("tok-1");
        AccountInfo.setQid("1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inviteCodeIsCheckedThenSubmittedAndActivates() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // a landscape game sends screen_orientation true, as every sender does
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2060).putExtra("screen_orientation", true), answer::set);
        ContainerActivity screen = container(game);
        // screen_orientation true makes the container request sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // The form appears after the container starts, so the test waits until its submit label is
        // visible.
        await(() -> find(screen) != null);
        ActivationCodeInputView form = find(screen);

        form.codeInput.setText("BAD");
        // BAD is refused: a toast is shown and nothing is delivered to the game's callback.
        click(screen, "激活");
        await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(answer.get());

        form.codeInput.setText("GOOD");
        // The button is clicked directly this time; the submit path is the same.
        form.submitButton.performClick();
        await(() -> answer.get() != null);
        // The answer JSON reports activation, and ActivationCache then holds it for qid 1001.
        assertTrue(new JSONObject(answer.get()).getBoolean("activated"));
        assertTrue(ActivationCache.isActivated(RuntimeEnvironment.getApplication(), "1001"));
        assertTrue(screen.isFinishing());
    }

    private static ActivationCodeInputView find(ContainerActivity screen) {
        android.view.View submit = com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.withText(screen, "激活");
        // The form is the parent of the submit label view; null until that label is shown.
        return submit == null ? null : (ActivationCodeInputView) submit.getParent();
    }
}
