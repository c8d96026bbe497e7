/*
 * Checks that each network diagnosis task, aimed at the local loopback address, reports lines both
 * to its callback and to an output stream and then delivers a result. A task given an empty host
 * fails with a reason in its result. start brings up the server and StatReporter before each test,
 * and stop shuts the server down after it.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import static com.qihoo.gamecenter.sdk.support.SupportTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.HttpTestTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetInfoTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.PingTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.SslTestTask;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.TracerouteTask;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoseTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // StatReporter is initialised with the application before any task starts.
        StatReporter.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachTaskWritesItsLinesToTheCallbackAndTheStream() throws Exception {
        NetDiagnoseTask[] tasks = {new PingTask("127.0.0.1"), new TracerouteTask("127.0.0.1"),
                new HttpTestTask("127.0.0.1"), new SslTestTask("127.0.0.1"), new NetInfoTask()};
        for (NetDiagnoseTask task : tasks) {
            // Each task gets a fresh stream and message list, so one task's output can't satisfy
            // the checks on the next.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            List<String> messages = new ArrayList<>();
            // A one-element array is used because the anonymous callback may only capture
            // effectively final locals. It stays null until onResult stores the success flag as
            // text.
            String[] result = new String[1];
            task.setOutputStream(stream).start(context, new NetDiagnoseTask.Callback() {
                @Override
                public void onMessage(String message) {
                    messages.add(message);
                }

                @Override
                public void onResult(boolean success, String message) {
                    result[0] = String.valueOf(success);
                }
            });
            // Polls for up to 60 seconds in steps of 20 ms, idling the main looper each turn so
            // callbacks posted there are delivered. If a task never reports, result[0] stays null
            // and the assertion below fails.
            for (long end = System.currentTimeMillis() + 60000; result[0] == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            String name = task.getClass().getSimpleName();
            // The task's class name is the assertion message, so a failure names the task.
            assertNotNull(name, result[0]);
            assertFalse(name, messages.isEmpty());
            assertTrue(name, stream.size() > 0);
        }
    }

    @Test
    public void aTaskThatCannotRunGivesItsReasonWithTheResult() throws Exception {
        String[] result = new String[1];
        // An empty host is the case under test.
        new PingTask("").start(context, new NetDiagnoseTask.Callback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onResult(boolean success, String message) {
                result[0] = success + ": " + message;
            }
        });
        await(() -> result[0] != null);
        // onResult built the text as success + ": " + message, so this expects false followed by
        // the exact reason text, which ends in a newline.
        assertEquals("false: 未指定host\n", result[0]);
    }
}
