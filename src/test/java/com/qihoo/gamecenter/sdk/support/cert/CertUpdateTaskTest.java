/*
 * Checks that a certificate update run against the local server does three things: it saves the
 * version the server sends, stores each named certificate under a cert_ key of the
 * gamecenter_certs preferences, and skips a certificate whose value is empty. It also checks that
 * the task records the address the server was reached at. The server starts before each test and
 * stops after it, and the stat reporter is set up with the application context before the task
 * runs.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.cert.CertStore;

import org.json.JSONObject;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CertUpdateTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        StatReporter.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void storesTheVersionAndCertificatesTheServerSends() throws Exception {
        // The cert reply carries one real certificate and one with an empty value; the assertions
        // below expect only the first to be stored.
        server.state.put("suspend.cert", new JSONObject().put("version", "v2")
                .put("certificate", new JSONObject().put("api", "CERT-A").put("empty", "")));
        // The update finishes off the test thread, so the preferences are polled below instead of
        // read at once.
        CertUpdateTask.checkAndUpdateCert(context);
        android.content.SharedPreferences certs = context.getSharedPreferences("gamecenter_certs", Context.MODE_PRIVATE);
        // the version is saved first, the certificates after it: wait for the last one
        for (long end = System.currentTimeMillis() + 20000; certs.getString("cert_api", null) == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("v2", CertStore.getInstance().getVersion(context));
        assertEquals("CERT-A", certs.getString("cert_api", null));
        // A certificate with an empty value leaves no cert_empty key at all.
        assertEquals(null, certs.getString("cert_empty", null));
        // The recorded address is the loopback one the server was reached at.
        assertEquals("127.0.0.1", CertUpdateTask.getUpdatedIp(context));
    }
}
