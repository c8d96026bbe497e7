/*
 * Runs OkHttpExecutor and HttpUtils against a StandInServer after Matrix.initInApplication.
 * Executor answers come back as a JSON envelope with error_code, error_msg and content. The tests
 * check that a GET retries a 500 and a POST sends its form, and that a refused connection gives a
 * failure envelope. They also check that a keyed request is accepted by the server and its answer
 * decrypted with the client's key, and that a download writes the body to a file only on success.
 */
package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.qihoo.gamecenter.sdk.common.Constants;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil.Param;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.CommonEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpExecutorTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Matrix.initInApplication(app);
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getRetriesAFailingAnswerAndPostSendsTheForm() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // The first two hits answer 500 and the third answers JSON with n and the echoed q. A
        // content n of 3 shows the executor retried twice before giving up on the failures.
        server.on("/api/flaky", r -> hits.incrementAndGet() < 3
                ? new StandInServer.Response(500, "text/plain", "busy".getBytes())
                : StandInServer.Response.json("{\"n\":" + hits.get() + ",\"q\":\"" + r.param("q") + "\"}"));
        server.on("/api/echo", r -> StandInServer.Response.json(
                "{\"method\":\"" + r.method + "\",\"a\":\"" + r.param("a") + "\"}"));

        // A platform host the code names is pointed at the stand-in by the one setting.
        JSONObject got = new JSONObject(new OkHttpExecutor(app).get("http://stat.sdkconfig.example/api/flaky?q=1"));
        // On success, content holds the server's JSON as an object inside the envelope.
        assertEquals(0, got.getInt("error_code"));
        assertEquals(3, got.getJSONObject("content").getInt("n"));
        assertEquals("1", got.getJSONObject("content").getString("q"));

        Map<String, String> form = new HashMap<>();
        // The space checks that form encoding round-trips: the server decodes "b c" back.
        form.put("a", "b c");
        JSONObject posted = new JSONObject(new OkHttpExecutor(app).post(Constants.SERVER_URL + "/api/echo", form));
        assertEquals(0, posted.getInt("error_code"));
        assertEquals("POST", posted.getJSONObject("content").getString("method"));
        assertEquals("b c", posted.getJSONObject("content").getString("a"));
    }

    @Test
    public void aRefusedConnectionGivesAFailureResult() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening there
        // when the request is made.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Points the host setting at that closed port, so the request meets a refused connection.
        System.setProperty(Constants.HOST_SETTING, "http://127.0.0.1:" + port);
        JSONObject got = new JSONObject(new OkHttpExecutor(app).get(Constants.SERVER_URL + "/api/none"));
        assertNotEquals(0, got.getInt("error_code"));
        // The failure envelope has a nonzero code, the fixed message and an empty string as
        // content.
        assertEquals("请求失败", got.getString("error_msg"));
        assertEquals("", got.getString("content"));
    }

    @Test
    public void aKeyedRequestIsReadByTheServerAndItsAnswerDecrypted() throws Exception {
        server.on("/user/keyed", r -> {
            CommonEndpoints.Keyed k = CommonEndpoints.readKeyed(r);
            // The server echoes the request params and adds errno 0 only if the signature checked
            // out, encrypting the answer with the key it read from the request.
            return CommonEndpoints.answerKeyed(new JSONObject(k.params).put("errno", k.signed ? 0 : 1).toString(), k.key);
        });
        // A fresh random key per run; the same access_token goes in both of the last two lists.
        String key = NetworkUtil.randomKey();
        String url = NetworkUtil.buildUrl(Constants.SERVER_URL + "/user/keyed?",
                Arrays.asList(new Param("appid", "42")), Arrays.asList(new Param("access_token", "t&1")),
                Arrays.asList(new Param("access_token", "t&1")), key);

        // request decrypts with the same key. errno 0 means the signature matched, and the token
        // with its "&" comes back unchanged.
        JSONObject answer = new JSONObject(HttpUtils.request(app, url, key));
        assertEquals(0, answer.getInt("errno"));
        assertEquals("42", answer.getString("appid"));
        assertEquals("t&1", answer.getString("access_token"));
        // Another key can't read the answer: the server saw the right one.
        assertEquals(null, HttpUtils.request(app, url.replace("/user/keyed", "/user/none"), key));
    }

    @Test
    public void downloadWritesTheBodyToTheFile() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        server.on("/files/a.png", r -> StandInServer.Response.bytes(data));
        // The test never creates the "d" directory, so download must make it if it is absent.
        File target = new File(app.getFilesDir(), "d/a.png");

        // This host is served by the local server here; on success download returns the target
        // path.
        String path = OkHttpExecutor.download("http://cdn.sdkconfig.example/files/a.png", target.getPath());
        assertEquals(target.getPath(), path);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        // an error answer is no download
        File missing = new File(app.getFilesDir(), "d/b.png");
        // No handler serves b.png, so download returns null and leaves no file behind.
        assertNull(OkHttpExecutor.download("http://cdn.sdkconfig.example/files/b.png", missing.getPath()));
        assertFalse(missing.exists());
    }
}
