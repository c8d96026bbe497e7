/*
 * Checks that DownloadImageTask saves the bytes StandInServer serves for an image URL and reports
 * the saved file's path to its callback. The stat reporter and the image cache are initialized
 * before each run.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.cache.image.ImageCacheManager;
import com.qihoo.gamecenter.sdk.suspend.imagedownload.DownloadImageTask;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        StatReporter.init(RuntimeEnvironment.getApplication());
        // The task saves into the image cache, so the cache has to be set up before the task runs.
        ImageCacheManager.init(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void savesTheImageTheUrlServes() throws Exception {
        // The bytes need not be a whole image; the test compares the saved file with them byte for
        // byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.state.put("suspend.image", png);
        List<String> paths = new ArrayList<>();
        // run is called on the test thread, so the callback has fired before the assert; the url
        // and retry arguments are ignored.
        new DownloadImageTask(context, "https://img.gamecenter.example/float/icon.png", (path, url, retry) -> paths.add(path)).run();
        assertArrayEquals(png, Files.readAllBytes(new File(paths.get(0)).toPath()));
    }
}
