/*
 * Turns a reminder broadcast into a notification. It reads the topic id, name and request code
 * from the extras, creates the notification channel on Android O and later, wraps a TopicDetail
 * intent in a PendingIntent, and posts the notification under the request code.
 */
package com.dalnovo.free_automobileengineering.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.activity.TopicDetail;

/**
 * Receives the reminder alarm that SetNotification schedules and posts a notification for its
 * topic, under the alarm's request code; a tap on it opens TopicDetail for that topic.
 */
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String topicId = intent.getStringExtra("topic_id");
        String topicName = intent.getStringExtra("topic_name");
        // Defaults to 0 when the extra is missing.
        int requestCode = intent.getIntExtra("request_code", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so repeating this on
            // every broadcast is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("reminders", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent detail = new Intent(context, TopicDetail.class);
        detail.putExtra("job_id", topicId);
        detail.putExtra("job_name", topicName);
        // The request code also keeps the PendingIntents apart. With FLAG_UPDATE_CURRENT, two
        // reminders sharing a code would share one intent, and the later extras would replace the
        // earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, detail,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminders")
                .setSmallIcon(R.drawable.ic_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Time to read " + topicName)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Using the request code as the notification id gives each reminder its own notification,
        // while a repeat of the same code replaces it.
        notificationManager.notify(requestCode, builder.build());
    }
}
