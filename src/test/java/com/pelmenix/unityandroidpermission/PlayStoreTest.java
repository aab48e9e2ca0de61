/*
 * These tests cover the activity's Play Store features: the install referrer, the
 * signing-certificate check and the in-app review. For the referrer, the test installs a Play
 * Store package and registers GetInstallReferrerService. The binder that service returns is
 * answered whenever the referrer bind intent is bound, and the service takes its bundle from a
 * static map keyed by package name. Results reach the game as messages in UnityPlayer.messages,
 * and each test idles the main looper so that service-connection and task callbacks run before the
 * checks.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreTest {

    /**
     * The activity was launched in this application, so package-manager and service-binding
     * shadows set up on it are what the activity sees.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private OverrideUnityPlayerActivity activity;

    @Before
    public void launch() {
        // The message list is static, so it is cleared before each launch to keep each test's
        // expected lists exact.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(OverrideUnityPlayerActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
    }

    @Test
    public void theInstallReferrerIsSentOnceFromThePlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // A version code is set on the store package, which the referrer lookup checks.
        store.setLongVersionCode(80837300);
        shadowOf(application.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, GetInstallReferrerService.class.getName());
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        // Any bind with this intent is answered with the binder the service gives back from
        // onBind.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                Robolectric.setupService(GetInstallReferrerService.class).onBind(bind));
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=duel");
        referrer.putString("install_version", "1.2");
        referrer.putBoolean("google_play_instant", true);
        referrer.putLong("referrer_click_timestamp_seconds", 11);
        referrer.putLong("install_begin_timestamp_seconds", 22);
        referrer.putLong("referrer_click_timestamp_server_seconds", 33);
        referrer.putLong("install_begin_timestamp_server_seconds", 44);
        // The bundle is stored under this app's package name, the package whose referrer the
        // lookup asks for.
        GetInstallReferrerService.referrers.put(application.getPackageName(), referrer);

        activity.getTheInstallReferrer("Lobby", "onReferrer");
        // The looper must be idled so that the service connection and the referrer answer can run.
        ShadowLooper.idleMainLooper();
        activity.getTheInstallReferrer("Lobby", "onReferrer");
        ShadowLooper.idleMainLooper();
        // Two requests give one message, so the referrer is sent only once. Its fields are joined
        // by "|" in this order: referrer, version, instant flag, then the click, install-begin,
        // server-click and server-install-begin times, 11|22|33|44.
        assertEquals(Arrays.asList("Lobby.onReferrer(utm_source=duel|1.2|true|11|22|33|44)"), UnityPlayer.messages);
    }

    @Test
    public void withoutThePlayStoreNoReferrerIsSent() {
        activity.getTheInstallReferrer("Lobby", "onReferrer");
        ShadowLooper.idleMainLooper();
        // With no Play Store package installed, nothing can be bound and no message is sent.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void theSignatureCheckComparesTheSigningCertificates() throws Exception {
        Signature signature = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{signature};
        // The expected digest is SHA-1 over the certificate bytes, written as 40 lowercase hex
        // digits with leading zeros kept.
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA1").digest(signature.toByteArray())));

        activity.abc123xyz456pqr00pqr("0123456789abcdef", sha1, "false", "Lobby", "onCheck");
        activity.abc123xyz456pqr00pqr("0123456789abcdef", "", sha1.substring(0, 10), "true", "Lobby", "onCheck");
        // The first call, with five arguments and the full digest, reports true. The six-argument
        // call with only the first ten hex digits reports false. The upper-case digest reports
        // true, so the comparison ignores letter case.
        activity.abc123xyz456pqr00pqr("", "", sha1.toUpperCase(), "false", "Lobby", "onCheck");
        assertEquals(Arrays.asList("Lobby.onCheck(true)", "Lobby.onCheck(false)", "Lobby.onCheck(true)"), UnityPlayer.messages);
    }

    @Test
    public void theReviewRunsThroughTheFakeManager() {
        activity.showTheGooglePlayInAppReview(true);
        // The review request and its flow finish on the main looper, so it is idled before the
        // checks.
        ShadowLooper.idleMainLooper();
        // The fake manager's review info holds a broadcast of an empty intent; its flow shows nothing.
        assertNotNull(PendingIntent.getBroadcast(application, 0, new Intent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // No activity is started and no message is sent, so the review flow leaves the game
        // untouched.
        assertNull(shadowOf(application).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
