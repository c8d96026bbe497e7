/*
 * Exercises the update flow end to end under Robolectric. A StandInServer answers the upgrade
 * query and serves apk or patch files, while setUp registers a package whose installed apk is
 * 60,000 seeded random bytes. Each test starts a check through UpdateEngine with a Recorder that
 * picks the action taken after the query. It then polls with waitFor until the recorder, the
 * download listener or the shadow activity queue shows the outcome. The watcher and its finished
 * list record every download in finishing order. settle drains the install executor and the main
 * looper before a test asserts that nothing more happened.
 */
package com.lanbevan.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanbevan.UpdateInstaller;
import com.lanbevan.download.DownloadCallback;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.DownloadPaths;
import com.lanbevan.download.model.ApkCleaner;
import com.lanbevan.download.model.DownloadEntry;
import com.lanbevan.info.UpdateInfo;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineTest {
    /**
     * Package the installed apk is registered under; the server's state keys for served files are
     * built from it, as in "update.apk." + PKG.
     */
    private static final String PKG = "com.example.game";

    private StandInServer server;
    private Application app;
    /**
     * Bytes of the installed apk; the patch test diffs against them, so a correct merge needs the
     * engine to read this exact file.
     */
    private byte[] installed;
    /**
     * Counts progress callbacks from any download; tests only check that it is above zero.
     */
    private int progress;
    /**
     * One "url success" string per finished download, in finishing order; an empty list means no
     * download finished.
     */
    private final List<String> finished = new ArrayList<>();
    private final DownloadCallback watcher = new DownloadCallback() {
        @Override
        public void onDownloadProgress(DownloadEntry entry) {
            progress++;
        }

        @Override
        public void onDownloadFinished(DownloadEntry entry, boolean success) {
            finished.add(entry.url + " " + success);
        }
    };

    /** Answers the query with a fixed action and records the results. */
    private static class Recorder implements UpdateCallback {
        /**
         * Returned from onQueryFinished: the tests pass 2 to stop after the query (reported as
         * "false 2") and 0 to go on to download.
         */
        final int action;
        UpdateTask queried;
        final List<String> results = new ArrayList<>();

        Recorder(int action) {
            this.action = action;
        }

        @Override
        public int onQueryFinished(UpdateTask task, Boolean[] resultFlag) {
            queried = task;
            // Writes through the one-element array, which lets the callback hand back a flag
            // alongside the returned action.
            resultFlag[0] = true;
            return action;
        }

        @Override
        public void onUpdateResult(boolean success, int code, UpdateTask task, Object extra) {
            // Records "success code", for example "false 2" after check(2).
            results.add(success + " " + code);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it.
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Seed 1 gives the same installed bytes on every run.
        installed = bytes(60_000, 1);
        File apk = new File(app.getFilesDir(), "installed.apk");
        Files.write(apk.toPath(), installed);
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionCode = 1;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        // sourceDir and publicSourceDir both point at the written file, so whichever one the
        // engine reads yields the bytes in installed.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The installer is a singleton whose executor field survives between tests; clearing it
        // makes settle skip waiting until this test's install work sets it again.
        UpdateInstaller.getInstance().installThread = null;
        UpdateEngine.getInstance().init(app);
        // DownloadManager is a singleton, so the listener is removed again in tearDown or it would
        // keep recording into a later test's list.
        DownloadManager.getInstance().addListener(watcher);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().listeners.remove(watcher);
        server.stop();
    }

    @Test
    public void checkWithoutUpdateStopsAtTheCallback() {
        // Action 2 ends at the callback with "false 2" and a task with no infos. Action 0 then
        // lets the query run, but with nothing put in server state no download finishes.
        Recorder cb = check(2);
        waitFor(() -> !cb.results.isEmpty());
        assertEquals("[false 2]", cb.results.toString());
        assertTrue(cb.queried.infos.isEmpty());

        Recorder proceed = check(0);
        waitFor(() -> proceed.queried != null);
        // settle lets queued work run, so an empty finished list is not just an early look.
        settle();
        assertTrue(finished.isEmpty());
    }

    @Test
    public void failedRequestIsReported() {
        // A 500 answer on the upgrade path is reported as "false 1" and starts no download.
        server.on("/index/upgrade", r -> new StandInServer.Response(500, "text/plain", new byte[0]));
        Recorder cb = check(0);
        waitFor(() -> !cb.results.isEmpty());
        assertEquals("[false 1]", cb.results.toString());
        assertTrue(finished.isEmpty());
    }

    @Test
    public void downloadReportsProgressAndVerifiesMd5() throws Exception {
        // No md5 override is stored, unlike in wrongMd5IsRefused, so the check has to pass before
        // the installer intent appears.
        byte[] apk = bytes(300_000, 2);
        server.state.put("update.apk." + PKG, apk);
        check(0);
        Intent install = waitForInstall();
        assertTrue(progress > 0);
        assertEquals("[" + server.baseUrl() + "/update/files/" + PKG + ".apk true]", finished.toString());
        // The intent's last path segment names the file in the download directory; its bytes must
        // equal the served apk.
        assertArrayEquals(apk, read(new File(DownloadPaths.getInstance().getBaseDir(), install.getData().getLastPathSegment())));
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        server.state.put("update.apk." + PKG, bytes(50_000, 3));
        // The stored md5 does not match the bytes. The download itself still finishes true, but
        // after settle no install activity has been started.
        server.state.put("update.md5." + PKG, "00000000000000000000000000000000");
        check(0);
        waitFor(() -> finished.size() == 1);
        settle();
        assertTrue(finished.get(0).endsWith(" true"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void patchIsMergedWithTheInstalledApkAndInstalled() throws Exception {
        // The new apk is the installed one with 2,000 bytes replaced at offset 10,000, so the
        // patch from Diff.diff is small and only yields the new apk when applied to the installed
        // bytes.
        byte[] apk = installed.clone();
        System.arraycopy(bytes(2_000, 4), 0, apk, 10_000, 2_000);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(installed, apk, patch);
        server.state.put("update.apk." + PKG, apk);
        server.state.put("update.patch." + PKG, patch.toByteArray());
        check(0);
        Intent install = waitForInstall();
        // Only the .patch URL is downloaded; the full apk is never fetched.
        assertEquals("[" + server.baseUrl() + "/update/files/" + PKG + ".patch true]", finished.toString());
        String name = install.getData().getLastPathSegment();
        // A "merged_" prefix marks the file built from the installed apk and the patch.
        assertTrue(name, name.startsWith("merged_"));
        assertArrayEquals(apk, read(new File(DownloadPaths.getInstance().getBaseDir(), name)));
    }

    @Test
    public void badPatchFallsBackToTheFullApk() throws Exception {
        byte[] apk = bytes(80_000, 5);
        server.state.put("update.apk." + PKG, apk);
        // 3,000 random bytes are not a valid diff, so merging fails and the .apk is fetched after
        // the .patch, giving two finished entries in that order.
        server.state.put("update.patch." + PKG, bytes(3_000, 6));
        check(0);
        Intent install = waitForInstall();
        String base = server.baseUrl() + "/update/files/" + PKG;
        assertEquals("[" + base + ".patch true, " + base + ".apk true]", finished.toString());
        assertArrayEquals(apk, read(new File(DownloadPaths.getInstance().getBaseDir(), install.getData().getLastPathSegment())));
        // After settle the count is still two, so no third download was started.
        settle();
        assertEquals(2, finished.size());
    }

    @Test
    public void installerIsStartedForAVerifiedFileAlreadyDownloaded() throws Exception {
        byte[] apk = bytes(40_000, 7);
        UpdateInfo info = new UpdateInfo();
        info.packageName = PKG;
        // Nothing is served at this address, so the install has to come from the file already on
        // disk.
        info.url = "http://127.0.0.1:1/absent/" + PKG + ".apk";
        info.size = apk.length;
        info.md5 = md5(apk);
        info.autoInstall = true;
        info.downloadType = 1;
        // The file is named by the md5 hex of the URL plus ".apk"; the engine finds the earlier
        // download under this name.
        File file = new File(DownloadPaths.getInstance().getBaseDir(),
                com.qihoo.gamecenter.sdk.common.util.Md5Util.md5Hex(info.url) + ".apk");
        Files.write(file.toPath(), apk);
        assertTrue(UpdateEngine.getInstance().handleUpdateInfo(info));
        Intent install = waitForInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent views the apk through a URI with read permission granted; reading it through
        // the content resolver shows the URI resolves to the same bytes.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Not closed: closing a ParcelFileDescriptor needs java.io opened to Robolectric on this JVM.
        assertArrayEquals(apk, readAll(app.getContentResolver().openInputStream(install.getData())));
    }

    @Test
    public void cancelledDownloadStopsAndIsNotInstalled() throws Exception {
        // entered tells the test the server is inside the handler; release holds the body back, so
        // the cancel lands while the download is in flight.
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.on("/slow.apk", r -> {
            entered.countDown();
            release.await(10, TimeUnit.SECONDS);
            // 2,000,000 bytes, so any file cut short by the cancel is shorter than this.
            return StandInServer.Response.bytes(bytes(2_000_000, 8));
        });
        DownloadEntry entry = new DownloadEntry();
        entry.url = server.baseUrl() + "/slow.apk";
        // Set by hand, because this entry is built directly rather than through the engine.
        entry.urlMd5 = "slow";
        entry.autoInstall = true;
        entry.downloadType = 1;
        DownloadManager.getInstance().start(entry);
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        // Cancel comes before release, so the body only starts after the entry is cancelled.
        DownloadManager.getInstance().cancel(entry);
        release.countDown();
        waitFor(() -> !finished.isEmpty());
        assertEquals("[" + entry.url + " false]", finished.toString());
        assertEquals(3, entry.downloadStatus);
        assertTrue(entry.future.isCancelled());
        // A partial file shows the transfer stopped; after settle no installer was started even
        // though autoInstall is true.
        assertTrue(new File(entry.filePath).length() < 2_000_000);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apkCleanerRemovesDownloadedApks() throws Exception {
        File dir = new File(DownloadPaths.getInstance().getBaseDir());
        File apk = new File(dir, "old.apk");
        File patch = new File(dir, "old.patch");
        // Both files get the same ten bytes; only the .apk must be removed and the .patch left in
        // place.
        Files.write(apk.toPath(), bytes(10, 9));
        Files.write(patch.toPath(), bytes(10, 9));
        ApkCleaner.getInstance().startCleanup();
        // Also waits for isIdle, so the patch check does not run while the cleaner may still be
        // working.
        waitFor(() -> !apk.exists() && ApkCleaner.getInstance().isIdle());
        assertTrue(patch.exists());
    }

    /**
     * The id from addTask goes straight to cancelTask, yet the tests still see the query finish
     * and downloads run afterwards.
     */
    private Recorder check(int action) {
        Recorder cb = new Recorder(action);
        UpdateEngine engine = UpdateEngine.getInstance();
        engine.cancelTask(app, engine.addTask(PKG, cb));
        return cb;
    }

    private Intent waitForInstall() {
        // One-element array so the lambda can keep the intent it polled, since
        // getNextStartedActivity takes it off the queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the install thread and the main looper finish what is queued. */
    private void settle() {
        // Queues a marker behind whatever the install executor holds and waits until the marker
        // runs.
        if (UpdateInstaller.getInstance().installThread != null) {
            CountDownLatch done = new CountDownLatch(1);
            UpdateInstaller.getInstance().installThread.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) {
        // 20-second limit. The main looper is idled before each check, so callbacks posted to it
        // run on this thread.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * A given seed gives the same bytes on every run; distinct seeds keep the test files distinct.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static byte[] read(File f) throws Exception {
        assertTrue(f.getPath(), f.isFile());
        return Files.readAllBytes(f.toPath());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        assertNotNull(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies until read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        // Hex of the JDK MD5 digest, the same form the engine compares with info.md5.
        return com.qihoo.gamecenter.sdk.common.util.Md5Util.toHex(java.security.MessageDigest.getInstance("MD5").digest(data));
    }
}
