/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification built from the
 * message's notification title and body, and logs each new registration token. onMessageReceived
 * builds the notification on the fire_channel_id channel, makes sure that channel exists through
 * initChannels, then replaces any earlier message notification under id 1. Tapping it opens
 * BMainActivity.
 */
package com.elviren.learnenglish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {



    // global variables ...
    // ********************

    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";



    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        // Creates an intent, prepares the notification compat builder,
        // initiates the notifications channel and passes the incoming
        // message data to the displayed notification ...

        String title = Objects.requireNonNull(message.getNotification()).getTitle();
        // The line above already throws NullPointerException for a message without a notification
        // payload, so the payload is non-null here.
        String body = message.getNotification().getBody();

        // CLEAR_TOP closes any activities above an existing BMainActivity in the task.
        Intent intent = new Intent(this, BMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap large_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.application_notifications_large);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.fire_channel_id));
        builder.setContentTitle(title).setContentText(body);
        builder.setLargeIcon(large_bitmap).setSmallIcon(R.drawable.application_notification_small);
        builder.setAutoCancel(true).setContentIntent(pendingIntent).setNumber(1);
        // Sound and vibration are always requested here, unlike the sentence notifications, which
        // follow a preference.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initChannels(notificationManager);
        // Id 1 keeps only the latest remote message visible and does not clash with id 2 of the
        // sentence notifications.
        notificationManager.cancel(1);
        notificationManager.notify(1, builder.build());

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only logged; this class sends it nowhere.
        Log.d(FIRE_MESSAGING_TAG, token);
    }




    private void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(getString(R.string.fire_channel_id), getString(R.string.fire_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.fire_channel_description));
        notificationManager.createNotificationChannel(channel);
    }


  
}
