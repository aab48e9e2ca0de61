/*
 * Forwards runtime-permission checks and requests from Unity to Android, always acting on
 * UnityPlayer.currentActivity. The instance methods wrap the activity's own permission calls one
 * for one, while the static pair checks one permission and requests it only when missing.
 */
package com.pelmenix.unityandroidpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    /**
     * Each constructor call overwrites this, so the most recently built object is the one
     * instance() returns.
     */
    static PermissionManager INSTANCE = null;

    public PermissionManager() {
        INSTANCE = this;
    }

    public static PermissionManager instance() {
        if (INSTANCE == null) {
            System.out.println("=========PermissionManager instance()===============");
            INSTANCE = new PermissionManager();
        }
        return INSTANCE;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission);
    }

    public boolean checkSelfPermission(String permission) {
        // Turns the activity's grant/deny code into a boolean by comparing it with
        // PERMISSION_GRANTED.
        return UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permissionStr, int requestCode) {
        // Skips the system dialog when the permission is already held; otherwise the answer
        // arrives in the activity's permission-result callback with requestCode.
        if (!hasPermission(permissionStr)) {
            UnityPlayer.currentActivity.requestPermissions(new String[]{permissionStr}, requestCode);
        }
    }

    public static boolean hasPermission(String permissionStr) {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return context.checkCallingOrSelfPermission(permissionStr) == PackageManager.PERMISSION_GRANTED;
    }

}
