/*
 * Keeps an ongoing, low-priority notification that shows whether the floating window is locked and
 * touchable. Its action buttons broadcast lock, touch and reset-position requests, and tapping it
 * opens MainActivity. State lives in static fields, so callers can set it through
 * UpdateNotification whether or not the service is running. A running instance, registered in
 * onCreate and cleared in onDestroy, redraws the notification at once, and a later start picks up
 * the stored state in onCreate. The builder is configured once, and each update changes only its
 * text.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talririo.live2dviewerex.activity.MainActivity;

public class NotificationService extends Service {
    private static final String CHANNEL_ID = "live2dviewerex_floating_viewer";
    private static boolean isLocked;
    private static boolean isTouchable;
    private static NotificationService instance;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    /**
     * The flags are stored first so they survive without an instance; if the service is not
     * running, they take effect only when onCreate calls updateNotification.
     */
    public static void UpdateNotification(boolean locked, boolean touchable) {
        isLocked = locked;
        isTouchable = touchable;
        if (instance != null) {
            instance.updateNotification();
        }
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        this.builder.setContentTitle(getString(R.string.app_name)).setPriority(-1).setOnlyAlertOnce(true).setOngoing(true).addAction(R.drawable.ic_stat_lock, getString(R.string.text_lock), PendingIntent.getBroadcast(this, 0, new Intent("action_window_lock_position"), PendingIntent.FLAG_UPDATE_CURRENT)).addAction(R.drawable.ic_stat_touch_app, getString(R.string.text_touchable), PendingIntent.getBroadcast(this, 1, new Intent("action_window_touchable"), PendingIntent.FLAG_UPDATE_CURRENT)).addAction(R.drawable.ic_stat_settings_backup_restore, getString(R.string.text_reset), PendingIntent.getBroadcast(this, 2, new Intent("action_window_reset_position"), PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.drawable.ic_notification_icon).setContentIntent(PendingIntent.getActivity(this, 3, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // On Android 8.0 and later a notification is not shown unless its channel exists before
        // notify. The channel is made silent, without badge or lights, and hidden from the lock
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            this.notificationManager.createNotificationChannel(channel);
        }
        updateNotification();
    }

    private void updateNotification() {
        this.builder.setContentText(getString(isLocked ? R.string.text_locked : R.string.text_unlocked) + " | " + getString(isTouchable ? R.string.text_touch_enabled : R.string.text_touch_disabled));
        // ID 1 is reused so each call replaces the same notification, and onDestroy cancels that
        // ID.
        this.notificationManager.notify(1, this.builder.build());
    }

    public void onDestroy() {
        super.onDestroy();
        instance = null;
        this.notificationManager.cancel(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.notificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
