/*
 * Robolectric tests of the update flow. A download from a local HTTP server lands in the app's
 * external files folder, is reported to Unity and opens the installer through a content URI.
 * Installing again, a deleted file, failed downloads, the silent install and DownloadManager
 * downloads into the public Downloads folder are covered too. Each test starts a fresh activity
 * and server, where /app.apk serves three bytes and /dropped closes without answering. AsyncTask
 * runs inline, so all messages are in before the checks, and the server is stopped after each
 * test.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private OverrideUnityPlayerActivity activity;
    private HttpServer server;
    private String address;

    @Before
    public void launchAndServe() throws IOException {
        UnityPlayer.messages.clear();
        // As on a device, the public folders lie in the external storage; the file provider keeps its
        // roots from the first test, whose folders are gone now.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(OverrideUnityPlayerActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
        // Port 0 lets the system pick a free port, which address then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The body length must match the 3 declared here; the test checks that the saved file
            // is 3 bytes.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        // Closing without sending headers leaves the client with a broken connection instead of an
        // HTTP status.
        server.createContext("/dropped", exchange -> exchange.close());
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // The download task runs where it is started, so that its messages are in before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /**
     * The installer is started on the application, so its shadow is the one that holds the intent.
     * The path is relative to the file provider's authority.
     */
    private void assertInstallerStartedFor(String path) {
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.pelmenix.unityandroidpermission.ok/" + path), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadsInstallsReinstallsAndForgetsTheDeletedFile() {
        // With the inline executor, the download, its message and the installer start are all done
        // when this returns.
        activity.downloadAndInstallNow(address + "/app.apk", "update");

        // The file is saved as the given name plus ".apk" in the external files folder.
        assertEquals(3, new File(application.getExternalFilesDir(null), "update.apk").length());
        assertEquals(Arrays.asList("MarshMallowPermission.onDownloadCompleted(1)"), UnityPlayer.messages);
        assertInstallerStartedFor("files/update.apk");
        assertTrue(activity.isDownloaded());

        // A second install reuses the saved file and opens the installer again without
        // downloading.
        activity.installNow("update");
        assertInstallerStartedFor("files/update.apk");

        activity.deleteOldFile("update");
        activity.installNow("update");
        assertNull(shadowOf(application).getNextStartedActivity());
        // With the file deleted, nothing is started, and the missing file is reported as the
        // second message.
        assertEquals("MarshMallowPermission.onDownloadedFileNotExist(FileNotFound)", UnityPlayer.messages.get(1));
    }

    @Test
    public void failedDownloadsSendTheErrorOrANetworkFailure() {
        // /missing.apk has no context on the server, which answers 404; the message then carries
        // the URL instead of 1.
        activity.downloadAndInstallNow(address + "/missing.apk", "update");
        // With the default network marked inactive, the broken connection is reported as
        // NetworkFailure.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        activity.downloadAndInstallNow(address + "/dropped", "update");

        assertEquals(Arrays.asList("MarshMallowPermission.onDownloadCompleted(" + address + "/missing.apk)",
                "MarshMallowPermission.onDownloadFailed(NetworkFailure)"), UnityPlayer.messages);
        // Neither failed download leaves a downloaded file behind.
        assertFalse(activity.isDownloaded());
    }

    // The silent install runs on AsyncTask's serial executor; a task queued after it waits for it.
    private static void silentInstallAPK(OverrideUnityPlayerActivity activity) throws Exception {
        activity.silentInstallAPK("update");
        // The queued task does no work; it only marks the point where the install task has
        // finished.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.execute(done);
        // get() blocks until the marker runs, so any message from the install is in by then.
        done.get();
    }

    @Test
    public void silentInstallNeedsTheDownloadedFile() throws Exception {
        silentInstallAPK(activity);
        assertEquals(Arrays.asList("MarshMallowPermission.onDownloadedFileNotExist(FileNotFound)"), UnityPlayer.messages);

        // An empty file at the expected path is enough for the install to find it.
        new File(application.getExternalFilesDir(null), "update.apk").createNewFile();
        silentInstallAPK(activity);
        assertTrue(activity.isDownloaded());
        // The run with the file present adds no message, so only the earlier FileNotFound message
        // remains.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void downloadManagerDownloadsToThePublicFolderAndInstallsOnCompletion() throws IOException {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();

        activity.downloadNowByDownloadManager(address + "/app.apk", "update");
        // An older file of the same name is deleted before the download is queued.
        assertFalse(apk.exists());
        // Index 0 is the first request queued; its destination must be the public Downloads file.
        DownloadManager.Request request = shadowOf(application.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // Recreates the file in place of the download the manager would have written.
        new FileOutputStream(apk).close();
        // Id 0 matches the request read back above, so the activity's receiver treats the download
        // as its own.
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the broadcast receiver on the main looper before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("MarshMallowPermission.onDownloadCompleted(1)"), UnityPlayer.messages);
        // Files in public Downloads go out through the provider's "downloads" root.
        assertInstallerStartedFor("downloads/update.apk");
    }
}
