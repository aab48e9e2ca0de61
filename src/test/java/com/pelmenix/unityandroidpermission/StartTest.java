/*
 * Checks one launcher start. The activity registers itself as its own instance() and as
 * UnityPlayer.currentActivity, runs full screen, and stores the launch intent's extras as a JSON
 * object under the IntentExtras preference.
 */
package com.pelmenix.unityandroidpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheActivityFullScreenAndKeepsItsExtras() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("score", "7");

        OverrideUnityPlayerActivity activity =
                Robolectric.buildActivity(OverrideUnityPlayerActivity.class, launch).setup().get();

        // The same object is returned both by the static accessor and by the UnityPlayer field.
        assertSame(activity, OverrideUnityPlayerActivity.instance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extra "score"="7" is stored as the JSON text {"score":"7"}.
        assertEquals("{\"score\":\"7\"}",
                PreferenceManager.getDefaultSharedPreferences(context).getString("IntentExtras", null));
    }
}
