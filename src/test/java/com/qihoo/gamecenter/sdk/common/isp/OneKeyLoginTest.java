/*
 * Drives the one-key login managers with Robolectric's TelephonyManager and ConnectivityManager
 * shadows and a StandInServer serving the login endpoints. insertSim makes a ready SIM with data
 * enabled for a given operator string. callback flattens each answer into
 * "ok|number|token|extra|msg", and tests read the entries by index in call order. Unicom calls
 * wait for a cellular network; answerCellular completes each pending network request with a
 * Network that opens ordinary connections, then waits for the next answer.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Binder;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import standin.server.LoginEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * The code argument is left out of the recorded string.
     */
    private final ICallback callback = (ok, number, token, extra, msg, code) ->
            results.add(ok + "|" + number + "|" + token + "|" + extra + "|" + msg);
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Matrix.initInApplication(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void insertSim(String operator) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(true);
        // Subscription 1 is made the default data subscription and mapped back to this same
        // manager, so per-subscription lookups see the same SIM.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
    }

    @Test
    public void operatorIsToldFromTheSim() {
        // With no SIM set up the result is SIM_OTHER_OR_UNKOWN; each operator string then selects
        // its own constant.
        assertEquals(TelephoneUtils.SIM_OTHER_OR_UNKOWN, TelephoneUtils.isReadySim(app));
        insertSim("46011");
        assertEquals(TelephoneUtils.SIM_CT_ACCOUNT, TelephoneUtils.isReadySim(app));
        insertSim("46001");
        assertEquals(TelephoneUtils.SIM_CHINA_UNICOM, TelephoneUtils.isReadySim(app));
    }

    @Test
    public void telecomGivesNumberAndTokenOrItsError() {
        assertTrue(CtAccountManager.init(app, "ct1", "ctkey"));
        // The first login runs before any SIM is set up and produces the failure entry at index 0.
        CtAccountManager.login(app, callback);
        ShadowLooper.idleMainLooper();
        insertSim("46011");
        // With this number the success entry masks the middle four digits: 18912340000 becomes
        // 189****0000.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("18912340000");
        CtAccountManager.login(app, callback);
        ShadowLooper.idleMainLooper();

        assertEquals("false||||电信获取token失败", results.get(0));
        // Token and extra must be word characters, and msg is empty.
        assertTrue(results.get(1), results.get(1).matches("true\\|189\\*\\*\\*\\*0000\\|\\w+\\|\\w+\\|"));
    }

    @Test
    public void unicomInitsThenGivesMaskedNumberAndToken() {
        insertSim("46001");
        // Maps the calling uid to the app's package name, so a package lookup by uid finds the
        // app.
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), app.getPackageName());
        // The server accepts client1 with secret1 and hands out this mobile number.
        LoginEndpoints.map(server, LoginEndpoints.UNICOM_CLIENTS).put("client1", "secret1");
        server.state.put(LoginEndpoints.UNICOM_MOBILE, "13012345678");

        // init, getNumber and login each wait for the cellular network and add the entries at 0, 1
        // and 2.
        ChinaUnicomManager.init(app, "client1", "secret1", callback);
        answerCellular();
        ChinaUnicomManager.getNumber(app, callback);
        answerCellular();
        ChinaUnicomManager.login(app, callback);
        answerCellular();

        assertEquals("true||||", results.get(0));
        // 13012345678 is masked to 130****5678.
        assertEquals("true|130****5678|||", results.get(1));
        assertTrue(results.get(2), results.get(2).matches("true\\|\\|[^|]+\\|\\|"));

        // the next pre-login checks the cached code; with the gateway gone it still answers
        server.stop();
        ChinaUnicomManager.getNumber(app, callback);
        answerCellular();
        // The fourth entry is a failure carrying code 100003.
        assertEquals("false||||联通取号失败code:100003", results.get(3));
    }

    @Test
    public void unicomWithoutSimGivesItsErrorCode() {
        // With the SIM absent, init answers without asking for a network, so a plain await is
        // enough here.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ChinaUnicomManager.init(app, "client1", "secret1", callback);
        await(() -> !results.isEmpty());
        assertEquals("false||||联通初始化失败code:100004", results.get(0));
    }

    /** The cellular network (a plain connection here) comes up for each pending request; waits for the next answer. */
    private void answerCellular() {
        // Size before the call. The first wait ends when a network request is pending or an answer
        // has already arrived.
        int before = results.size();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty() || results.size() > before);
        // Iterates over a copy because unregistering changes the shadow's list; each callback is
        // unregistered before onAvailable runs.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cm.unregisterNetworkCallback(cb);
            // openConnection ignores the network and opens an ordinary URL connection, so requests
            // reach the local server.
            cb.onAvailable(new Network(1) {
                @Override
                public URLConnection openConnection(URL url) throws IOException {
                    return url.openConnection();
                }
            });
        }
        await(() -> results.size() > before);
    }
}
