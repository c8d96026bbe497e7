/*
 * Checks that the FAQ task returns the list the server holds, wrapped in a reply whose content
 * field is itself a JSON string whose data array carries the entries in order.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.cservice.task.FaqTask;

import org.json.JSONArray;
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
public class FaqTaskTest {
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
    public void returnsTheFaqJson() throws Exception {
        // One question and answer pair is set as the FAQ reply.
        server.state.put("suspend.faq", new JSONArray().put(new JSONObject().put("question", "Q1").put("answer", "A1")));
        // request() returns the raw reply on the test thread, so no wait is needed before reading
        // it.
        String result = new FaqTask(RuntimeEnvironment.getApplication(), new Intent()).request();
        // This takes two parses: first the outer reply, then the content string inside it.
        JSONObject faq = new JSONObject(new JSONObject(result).getString("content"));
        assertEquals("A1", faq.getJSONArray("data").getJSONObject(0).getString("answer"));
    }
}
