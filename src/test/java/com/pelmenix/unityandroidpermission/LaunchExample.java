package com.pelmenix.unityandroidpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start, as Android's launcher and the game do it; not part of the test run. Run it with
 * mvn -q test -Dtest=LaunchExample -Dlaunch="key=value ... or a data URI"
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (String arg : System.getProperty("launch", "").split(" ")) {
            if (arg.contains("://")) {
                intent.setData(Uri.parse(arg));
            } else if (arg.contains("=")) {
                intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        Robolectric.buildActivity(OverrideUnityPlayerActivity.class, intent).setup();

        // The game asks for the stored extras, and keeps running while delayed messages arrive.
        OverrideUnityPlayerActivity.instance().checkAnyNewIntentExtras("MarshMallowPermission", "onIntentExtras");
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
    }
}
