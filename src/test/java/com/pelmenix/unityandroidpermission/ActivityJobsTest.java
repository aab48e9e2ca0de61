/*
 * These tests launch OverrideUnityPlayerActivity under Robolectric and drive it with new intents,
 * permission and activity results, network states and hand-overs to other apps. They then check
 * two things: what the activity writes to the default shared preferences, and what it adds to the
 * static UnityPlayer.messages list. Each entry in that list has the form "object.method(args)",
 * and several fields inside args are joined by "|". Every test builds its own activity from the
 * package's launch intent, so the activity starts the way the launcher would start it.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    /**
     * The activity runs in this same application, so the preferences read through this context are
     * the ones the activity writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test at the no-extras case expects this store to be empty after a plain launch, so each
     * test starts with no stored keys.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void clearMessages() {
        // The message list is static and would otherwise hold entries from earlier tests, which
        // would break the exact list comparisons below.
        UnityPlayer.messages.clear();
    }

    /**
     * Tests add extras or data to this intent, so the activity receives the launcher's intent plus
     * whatever the case needs.
     */
    private Intent launchIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * setup() runs the lifecycle through create, start and resume, so anything the activity does
     * on its first resume is done when this returns.
     */
    private ActivityController<OverrideUnityPlayerActivity> launch(Intent intent) {
        return Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup();
    }

    @Test
    public void namedExtrasAreStoredOnEachResumeAndOtherExtrasAreSentOnRequest() {
        // The expected key shows that this extra is stored under "internalDeepLinkingData" during
        // the first launch.
        ActivityController<OverrideUnityPlayerActivity> controller =
                launch(launchIntent().putExtra(OverrideUnityPlayerActivity.INTERNAL_DEEP_LINKING_DATA, "shop"));
        assertEquals("shop", pref.getString("internalDeepLinkingData", null));

        // Each name arrives alone in an intent given to newIntent, followed by pause and resume,
        // so the checks below need the activity to read the latest intent on each resume and not
        // only the one it was created with.
        for (String name : new String[]{"ExternalLink", "challengedata", "challengeReplyData", "updateData"}) {
            controller.newIntent(new Intent().putExtra(name, name + "-value")).pause().resume();
        }
        assertEquals("ExternalLink-value", pref.getString("ExternalLink", null));
        // Both challenge keys are stored with "|" and a run of digits after the value, for example
        // "challengedata-value|" followed by a number, so the pattern checks only that shape.
        assertTrue(pref.getString("challengedata", "").matches("challengedata-value\\|\\d+"));
        assertTrue(pref.getString("challengeReplyData", "").matches("challengeReplyData-value\\|\\d+"));
        assertEquals("updateData-value", pref.getString("updateData", null));
        // Only named extras were delivered so far, and none of them is copied under the general
        // IntentExtras key.
        assertNull(pref.getString("IntentExtras", null));

        // "mode" is not one of the named extras, so it is held back until the game asks for it and
        // then sent as a JSON object to the object and method given here.
        launch(launchIntent().putExtra("mode", "duel")).get().checkAnyNewIntentExtras("Lobby", "onExtras");
        assertEquals(Arrays.asList("Lobby.onExtras({\"mode\":\"duel\"})"), UnityPlayer.messages);
    }

    @Test
    public void anIntentWithoutExtrasStoresNothing() {
        launch(launchIntent());
        // A launch intent without extras or data leaves the preferences store with no keys at all.
        assertTrue(pref.getAll().isEmpty());
    }

    @Test
    public void nwQueryOnALaterResumeIsSentAndAdminUserOnlyAfterItsDelay() {
        ActivityController<OverrideUnityPlayerActivity> controller = launch(launchIntent());
        // The NwQuery parameter of a viewed URI is sent straight away on the resume that follows
        // the new intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nextwave://open?NwQuery=room7"))).pause().resume();
        assertEquals(Arrays.asList("MarshMallowPermission.onNewNwQuery(room7)"), UnityPlayer.messages);
        // The activity's intent data is cleared after it is handled, so a later resume cannot send
        // the same query again.
        assertNull(controller.get().getIntent().getData());

        UnityPlayer.messages.clear();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("nextwave://open?isAdminUser=true")));
        // Seventeen seconds of main-looper time pass with no message, so the admin flag is still
        // being held back at this point.
        ShadowLooper.idleMainLooper(17, TimeUnit.SECONDS);
        assertTrue(UnityPlayer.messages.isEmpty());
        // One more second, eighteen in all, delivers the flag: the delay lies after 17 seconds and
        // no later than 18.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("MarshMallowPermission.setThisIsAdminUser(true)"), UnityPlayer.messages);
    }

    @Test
    public void permissionsAreRequestedCheckedAndTheirResultsSent() {
        OverrideUnityPlayerActivity activity = launch(launchIntent()).get();
        ShadowActivity shadow = shadowOf(activity);
        PermissionManager manager = PermissionManager.instance();

        // The instance method passes code 5 through unchanged, as the recorded request shows.
        manager.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        // Before the grant the check reports false; the rationale answer comes from the shadow
        // package manager set just below.
        assertFalse(manager.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(manager.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(manager.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
        // RECORD_AUDIO is already granted, so the static call makes no new request and the last
        // recorded code is still 5.
        PermissionManager.requestPermission(Manifest.permission.RECORD_AUDIO, 6);
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        // Android answers a request made while another one is open with an empty result.
        PermissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 7);
        // WRITE_EXTERNAL_STORAGE is not granted, so a real request with code 7 is made.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        // Delivering the answer to request 5 leaves two expected messages, each as
        // code|names|results. The answer to 7 comes first, with None and -1; then comes 5, with
        // its names and results joined by commas, a,b and 0,-1.
        activity.onRequestPermissionsResult(5, new String[]{"a", "b"}, new int[]{0, -1});
        assertEquals(Arrays.asList("MarshMallowPermission.onRequestPermissionsResult(7|None|-1)",
                "MarshMallowPermission.onRequestPermissionsResult(5|a,b|0,-1)"), UnityPlayer.messages);
    }

    @Test
    public void otherActivityResultsAreSentWithTheirExtras() {
        OverrideUnityPlayerActivity activity = launch(launchIntent()).get();
        // Each result is sent as requestCode|resultCode|extras. RESULT_OK is -1 and
        // RESULT_CANCELED is 0, the extras are written as JSON, and null data gives None.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        activity.onActivityResult(43, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("MarshMallowPermission.onActivityResult(42|-1|{\"k\":\"v\"})",
                "MarshMallowPermission.onActivityResult(43|0|None)"), UnityPlayer.messages);
    }

    @Test
    public void networkStateFollowsTheConnectivityManager() {
        OverrideUnityPlayerActivity activity = launch(launchIntent()).get();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(connectivity);

        // Robolectric's default network is active and not restricted, so the internet is on and
        // data saver is off.
        assertTrue(activity.isInternetOn());
        assertFalse(activity.isDataSaverEnabled());
        // With background data restricted, data saver is reported on while the active network is
        // Robolectric's default one.
        shadow.setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        assertTrue(activity.isDataSaverEnabled());
        shadow.setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        // The same restricted status no longer counts as data saver once the active network is
        // Wi-Fi.
        assertFalse(activity.isDataSaverEnabled());

        shadow.setDefaultNetworkActive(false);
        // The test expects isInternetOn to follow the default network's active flag.
        assertFalse(activity.isInternetOn());
    }

    @Test
    public void handsOverToAnotherAppOrReturnsAResult() {
        // A second package with a launcher activity is registered so that the package manager can
        // build a launch intent for it.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, filter);

        OverrideUnityPlayerActivity activity = launch(launchIntent()).get();
        // No launch intent exists for an unknown package, so only a toast is shown, with a leading
        // space in its text, and nothing is started.
        activity.startTheNewActivity("com.example.missing", "k1|v1", false);
        assertEquals(" launch Intent not available in this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Extras are given as comma-separated key|value pairs, for example "k1|v1,k2|v2" gives
        // k1=v1 and k2=v2, and the activity finishes after handing over.
        activity.startTheNewActivity(other.getPackageName(), "k1|v1,k2|v2", false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(other, started.getComponent());
        assertEquals("v1", started.getStringExtra("k1"));
        assertEquals("v2", started.getStringExtra("k2"));
        assertTrue(activity.isFinishing());

        OverrideUnityPlayerActivity toCaller = launch(launchIntent()).get();
        // Given a package, the result intent targets that package's launcher component, carries
        // the extras, uses RESULT_OK, and the activity then finishes.
        toCaller.setTheResult(other.getPackageName(), "k1|v1");
        assertEquals(Activity.RESULT_OK, shadowOf(toCaller).getResultCode());
        assertEquals(other, shadowOf(toCaller).getResultIntent().getComponent());
        assertEquals("v1", shadowOf(toCaller).getResultIntent().getStringExtra("k1"));
        assertTrue(toCaller.isFinishing());

        OverrideUnityPlayerActivity plain = launch(launchIntent()).get();
        // The one-argument form sets RESULT_OK with extras only, then finishes.
        plain.setTheResult("k2|v2");
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertEquals("v2", shadowOf(plain).getResultIntent().getStringExtra("k2"));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void plainCallsSendTextAndReadTheDataColumn() {
        OverrideUnityPlayerActivity activity = launch(launchIntent()).get();
        // Plain text is sent as it is, with no JSON and no "|" fields.
        activity.sendTheDataAsString("Lobby", "onText", "hello");
        assertEquals(Arrays.asList("Lobby.onText(hello)"), UnityPlayer.messages);

        // Inserts under the media authority reach MediaProvider, which fills in _data;
        // getDataColumn must read back that path, which ends in the relative path and display
        // name.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/Nextwave");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        assertTrue(OverrideUnityPlayerActivity.getDataColumn(context, uri, null, null).endsWith("/Movies/Nextwave/clip.mp4"));
    }
}
