/*
 * Runs an Android service that moves itself to the foreground as soon as it is created, with an
 * ongoing, minimum-priority notification so the system keeps it running. onCreate stores the
 * instance in a static field, creates a channel on Android 8.0 and later, builds the notification,
 * and then calls startForeground. Other code can reach the running service through that field to
 * call stopForegroundService.
 */
package com.pelmenix.unityandroidpermission;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class StartForegroundService extends Service {

    /**
     * Set in onCreate; nothing in this class resets it, so it still refers to the service after
     * onDestroy.
     */
    public static StartForegroundService instance;

    private static final int ID_SERVICE = 101;

    public StartForegroundService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        System.out.println("StartForegroundService onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and startForeground again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        System.out.println("StartForegroundService onCreate()");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Before Android 8.0 this empty id goes to the builder, which ignores channels on those
        // versions.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }

        System.out.println("StartForegroundService 00000");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        System.out.println("StartForegroundService 111111");

        Resources res = getApplicationContext().getResources();
        // Finds the drawable named app_icon by name at runtime; getIdentifier returns 0 when no
        // such resource exists.
        int smallIcon = res.getIdentifier("app_icon", "drawable", getApplicationContext().getPackageName());

        System.out.println("StartForegroundService 222222");

        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(smallIcon)
                .setPriority(Notification.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        System.out.println("StartForegroundService 3333333");

        startForeground(ID_SERVICE, notification);
        System.out.println("StartForegroundService 4444444");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("StartForegroundService onBind()");
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        System.out.println("StartForegroundService createNotificationChannel()");

        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";

        NotificationChannel notificationChannel = new NotificationChannel(
                channelId, channelName, NotificationManager.IMPORTANCE_HIGH
        );
        // The channel is built as high importance and lowered before it is registered, so the
        // system records minimum importance.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    public void stopForegroundService() {
        // Passing true also removes the notification, but the service itself keeps running until
        // it is stopped.
        stopForeground(true);
    }
}
