/*
 * Robolectric tests of the screen recording in OverrideUnityPlayerActivity: asking for consent,
 * recording after an accepted result, pausing, resuming and stopping with the foreground service,
 * and a refused consent sent to Unity. They also cover the service's notification, and the
 * listing, thumbnails and playback of saved videos. Before each test, launch() clears the Unity
 * messages, points storage and the file provider at fresh folders, registers MediaProvider, starts
 * the activity and enables recording into the "Nextwave" folder at 1280 by 720.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Registering PausingMediaRecorder as a shadow makes every MediaRecorder in these tests report
 * whether it was paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenRecordingTest.PausingMediaRecorder.class)
public class ScreenRecordingTest {

    /** Robolectric's recorder, which also keeps whether pause or resume was called last. */
    @Implements(MediaRecorder.class)
    public static class PausingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Starts false; the recording test reads it right after each pause and resume call.
         */
        boolean paused;

        @Implementation
        protected void pause() {
            paused = true;
        }

        @Implementation
        protected void resume() {
            paused = false;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private OverrideUnityPlayerActivity activity;

    @Before
    public void launch() {
        // UnityPlayer.messages is static and outlives a test, so it is emptied to make each test's
        // message checks its own.
        UnityPlayer.messages.clear();
        // As on a device, the public folders lie in the external storage; the file provider keeps its
        // roots from the first test, whose folders are gone now.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // With the static cache empty, the next content URI is built from roots resolved against
        // the storage directory set above.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // MediaProvider answers under MediaStore.AUTHORITY, so the activity's media store calls
        // reach it in the test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The package's launch intent and setup() take the activity through create, start and
        // resume as a normal launch would.
        activity = Robolectric.buildActivity(OverrideUnityPlayerActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
        // The folder name reappears in the stopped path and the listing, and the width 1280 is
        // checked on the recorder.
        activity.enableTheScreenRecording("Nextwave", "1280", "720");
    }

    /**
     * Starts a recording named "clip.mp4", checks that the activity then asked for an activity
     * result under RECORDING_REQUEST_CODE, and returns that intent so a test can answer it.
     */
    private Intent askForConsent() {
        activity.recordTheScreen("clip", ".mp4", "30", "4000000", "1");
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OverrideUnityPlayerActivity.RECORDING_REQUEST_CODE, consent.requestCode);
        return consent.intent;
    }

    @Test
    public void recordsPausesResumesAndStopsWithTheForegroundService() {
        // An accepted result carries a Binder under the media projection extra, as the platform's
        // consent result does.
        Bundle projection = new Bundle();
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(askForConsent(), Activity.RESULT_OK, new Intent().putExtras(projection));
        // Runs the work the result posted to the main thread, which starts the service and the
        // recorder.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ComponentName service = new ComponentName(application, StartForegroundService.class);
        assertEquals(service, shadowOf(application).getNextStartedService().getComponent());
        // The private fields mediaRecorder and virtualDisplay are read by reflection, so these
        // names must match the activity's fields.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        PausingMediaRecorder shadow = Shadow.extract(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // 1280 is the width given to enableTheScreenRecording in launch().
        assertEquals(1280, shadow.getVideoWidth());
        assertNotNull(ReflectionHelpers.getField(activity, "virtualDisplay"));
        activity.pauseTheScreenRecord();
        assertTrue(shadow.paused);
        activity.resumeTheScreenRecord();
        assertFalse(shadow.paused);

        // Public Movies folder, then "Nextwave", then "clip" plus ".mp4", giving
        // .../Movies/Nextwave/clip.mp4.
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Nextwave/clip.mp4").getPath();
        assertEquals("STOPPED|" + path, activity.stopTheScreenRecord());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the looper has run, stopping must also have stopped StartForegroundService.
        assertEquals(service, shadowOf(application).getNextStoppedService().getComponent());
        // A recording that ends normally sends Unity no message.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aRefusedConsentIsSentAsAnActivityResult() {
        shadowOf(activity).receiveResult(askForConsent(), Activity.RESULT_CANCELED, null);
        // Exactly one message: 10000, result code 0 (RESULT_CANCELED), and None for the missing
        // data.
        assertEquals(Arrays.asList("MarshMallowPermission.onActivityResult(10000|0|None)"), UnityPlayer.messages);
    }

    @Test
    public void theForegroundServiceShowsItsNotificationUntilStopped() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<StartForegroundService> controller =
                Robolectric.buildService(StartForegroundService.class).create().startCommand(0, 1);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        // Android refuses a foreground service's notification on a channel of no importance.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel("my_service_channelid").getImportance());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The service must go to the foreground with notification id 101 and the app icon.
        assertEquals(101, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());

        // Stopping must both leave the foreground and remove the notification.
        controller.get().stopForegroundService();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
    }

    @Test
    public void listsShowsAndPlaysTheRecordedVideos() throws IOException {
        // The root folder is the public Movies folder plus the name given in launch().
        File folder = new File(activity.getRecordedVideoRootDirectoryPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Nextwave"), folder);
        folder.mkdirs();
        // "other.mp4" fails the "clip" prefix and "clip3.3gp" fails the ".mp4" extension, so only
        // two of the four files are listed.
        for (String name : new String[]{"clip1.mp4", "clip2.mp4", "other.mp4", "clip3.3gp"}) {
            File video = new File(folder, name);
            video.createNewFile();
            // The device's media framework reads these from the video itself.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, Uri.fromFile(video)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, name.equals("clip1.mp4") ? "2000" : "3000");
        }
        // The result holds comma-separated "name|duration" entries in no set order, so it is
        // sorted before the comparison.
        String[] listed = activity.getListOfRecordedFiles("clip", ".mp4").split(",");
        Arrays.sort(listed);
        assertArrayEquals(new String[]{"clip1.mp4|2000", "clip2.mp4|3000"}, listed);

        String clip = new File(folder, "clip1.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Here the metadata is keyed by the plain path, while the listing looked it up by file
        // URI.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is stored at 1000000 µs, which is 1 s into the 2000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame);
        // The expected bytes are the raw ARGB_8888 pixels: 64 × 48 × 4 = 12288 bytes.
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        assertArrayEquals(pixels.array(), activity.getTheThumbnailImageFromVideoFile(clip));

        activity.playTheVideo(clip);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The video goes out through the file provider's "movies" root, and the read grant lets
        // the chosen app open it.
        assertEquals(Uri.parse("content://com.pelmenix.unityandroidpermission.ok/movies/Nextwave/clip1.mp4"), view.getData());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
