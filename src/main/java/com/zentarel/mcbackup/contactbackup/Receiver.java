/*
 * Each time it fires, it makes sure the reminder channel exists and posts one notification whose
 * tap opens the main screen. Because the notification id is fixed at 1, a new reminder replaces an
 * earlier one still showing instead of stacking. Auto-cancel removes the notification once it is
 * tapped.
 */
package com.zentarel.mcbackup.contactbackup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Target of the weekly or monthly reminder alarm set in Settings_Fragment: posts the backup
 * reminder notification, which opens MainActivity.
 */
public class Receiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "backup_reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications need a channel from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every broadcast. For an existing id the system keeps the channel and
            // its importance, and only updates the name.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.str_lastbackuptime), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent main_intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP drops any
        // screens above an existing MainActivity so that it comes to the front.
        main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent across reminders and
        // refreshes it with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.str_reminder_title))
                .setContentText(context.getString(R.string.str_reminder_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
