/*
 * Keeps an ongoing foreground notification while audio plays in the background. The static
 * instance drives start and stop: start does nothing while it is set and stop does nothing while
 * it is null. It is set only after showNotification has moved the service into the foreground, and
 * stopPlayback clears it from onDestroy. The notification's Stop action broadcasts to
 * AudioPlaybackNotificationReceiver, which stops playback and then this service through stop.
 */
package com.jalvilix.gstompercommon;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import unnamed.ForegroundCompat;
import unnamed.IntentFactory;
import androidx.core.app.NotificationCompat;
import unnamed.ResourceIds5;
import unnamed.StringIds;

public class AudioPlaybackService extends Service {

    /**
     * Stays null if showNotification fails, so isRunning reports false and a later start call
     * sends another start request.
     */
    public static AudioPlaybackService instance = null;

    public static boolean isRunning() {
        return instance != null;
    }

    public static void start(Context context) {
        if (isRunning()) return;
        Intent intent = IntentFactory.createExplicitIntent(context, AudioPlaybackService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        if (!isRunning()) return;
        Intent intent = IntentFactory.createExplicitIntent(context, AudioPlaybackService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    /**
     * Maps a package-name suffix to a small-icon resource. Suffixes are tested in order and the
     * first match wins; -1 means no match, and the notification is then built without a small
     * icon.
     */
    public int getVariant() {
        Resources res = getResources();
        String packageName = getPackageName();
        if (packageName.endsWith(res.getString(StringIds.suffixIconRes))) {
            return ResourceIds5.appIconRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixCancelRes))) {
            return ResourceIds5.cancelButtonRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixTitleRes))) {
            return ResourceIds5.titleRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixLabelRes))) {
            return ResourceIds5.appLabelRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixThemeRes))) {
            return ResourceIds5.appThemeRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixSubtitleRes))) {
            return ResourceIds5.subtitleRes;
        } else
        if (packageName.endsWith(res.getString(StringIds.suffixFooterRes))) {
            return ResourceIds5.footerRes;
        } else {
            return -1;
        }
    }

    public final void showNotification() {
        try {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel has no sound and no vibration; the channel with id "audioPlayback" is
            // deleted after it.
            NotificationChannel channel = new NotificationChannel("bgAudioPlayback", "Playback in background", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Playback in background");
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            notificationManager.deleteNotificationChannel("audioPlayback");

            Intent stopPlaybackIntent = IntentFactory.createPackageIntent(getApplicationContext(), AudioPlaybackNotificationReceiver.class);
            stopPlaybackIntent.setAction("com.jalvilix.android.NOTIFICATION_OPENED");
            stopPlaybackIntent.putExtra("com.jalvilix.stop_playback", true);
            stopPlaybackIntent.putExtra("com.jalvilix.notification_id", 1);

            // The request code is the current time cast to int, and FLAG_ONE_SHOT lets the Stop
            // action fire only once.
            PendingIntent clickIntent = PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(), stopPlaybackIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Intent openNotificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            int resultCode = (int)System.currentTimeMillis();
            PendingIntent resultIntent = null;
            // getLaunchIntentForPackage can return null, and then tapping the notification opens
            // nothing.
            if (openNotificationIntent != null) {
                openNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                resultIntent = PendingIntent.getActivity(this, resultCode, openNotificationIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            Resources res = getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "bgAudioPlayback")
                    .setContentTitle(res.getString(StringIds.notifTitleRes))
                    .setContentText(res.getString(StringIds.notifFormatRes, new Object[]{res.getString(StringIds.stopActionRes)}))
                    .setNumber(3)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setCategory("service")
                    .addAction(0, res.getString(StringIds.stopActionRes), clickIntent);
            if (resultIntent != null) {
                builder.setContentIntent(resultIntent);
            }
            int variant = getVariant();
            if (variant != -1) {
                builder.setSmallIcon(variant);
            }
            int type = 0;
            // Before Android R no foreground service type is passed (0); from R on, it is media
            // playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
            }
            // Notification id 100; instance is set only if this call returns normally.
            ForegroundCompat.startForegroundCompat(this, 100, builder.build(), type);

            instance = this;

        } catch (Exception ex) {
            // Any exception, including ForegroundServiceStartNotAllowedException from Android S
            // on, is swallowed, so the service keeps running without the notification and instance
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ex instanceof ForegroundServiceStartNotAllowedException) {
                    // App not in a valid state to start a foreground service
                }
            }
        }
    }

    /**
     * stopSelf ends the service, and clearing instance lets a later start call launch it again.
     */
    public void stopPlayback() {
        stopSelf();
        instance = null;
    }

}
