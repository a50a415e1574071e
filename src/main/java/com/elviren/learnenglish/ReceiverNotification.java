/*
 * Shows one random study sentence as a notification each time this receiver gets a broadcast.
 * onReceive reads the notification sections from the bundled database, picks a section and then a
 * row, and builds a notification whose tap opens OOpenActivity with both texts as extras. Nothing
 * is shown unless the database file is already on disk, because this path never copies it from
 * assets. initChannels runs before notify so the channel exists on Android O and later.
 */
package com.elviren.learnenglish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

/**
 *
 * Receiver that picks a random sentence from a random notifications table
 * of the database and shows it as a notification.
 * Tapping the notification starts an Open Activity with the sentence
 * in english and in the other language.
 *
 */

public class ReceiverNotification extends BroadcastReceiver {



    // global variables ...
    // ********************

    private static final String SQLITE_ARCHIVES_NOTIFICATIONS = "All_Tables_Notifications";




    @Override
    public void onReceive(Context context, Intent intent) {

        final Random random = new Random();

        final ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(context);
        if(myDbHelper.isDatabaseExists()) {


            // Each row names a sentence table; nextInt(0) throws, so at least one section row is
            // assumed.
            final ArrayList<String> local_tables = myDbHelper.getData(SQLITE_ARCHIVES_NOTIFICATIONS, "sections");
            final String tbl_name = local_tables.get(random.nextInt(local_tables.size()));

            final ArrayList<String> local_eng = myDbHelper.getData(tbl_name, "english");
            // Both columns come from the same table and share the index picked below, so the two
            // lists are taken to have equal length and row order.
            final ArrayList<String> local_oth = myDbHelper.getData(tbl_name, "other");
            // For example, with 40 rows nextInt returns 0 to 39, a valid index into both lists.
            final int sentence_num = random.nextInt(local_eng.size());
            final String en_sentence = local_eng.get(sentence_num);
            final String ar_sentence = local_oth.get(sentence_num);


            final SharedPreferences notification_preferences = context.getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
            // Sound stays off unless true has been stored under this key.
            final boolean notification_sound = notification_preferences.getBoolean("Notifications_Sound", false);

            
            final Intent open_activity_intent = new Intent(context, OOpenActivity.class);
            open_activity_intent.putExtra("SentencesMode", "Notifications");
            open_activity_intent.putExtra("EnglishSentences", en_sentence);
            open_activity_intent.putExtra("ArabSentences", ar_sentence);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras, so a tap opens the latest sentence.
            final PendingIntent pending_intent = PendingIntent.getActivity(context, 0, open_activity_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final Bitmap large_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.application_notifications_large);


            // The channel id is the app name string, the same id initChannels creates, so both
            // must keep using that resource.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));
            builder.setContentTitle(en_sentence);
            builder.setContentText(ar_sentence);
            builder.setSmallIcon(R.drawable.application_notification_small);
            builder.setLargeIcon(large_bitmap);
            builder.setNumber(1);
            builder.setContentIntent(pending_intent);
            builder.setAutoCancel(true);
            if (notification_sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }
            // From Android O the channel's importance would play its sound anyway, so without the
            // preference the notification itself is silent.
            builder.setSilent(!notification_sound);


            final NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(context, notification_manager);
            // Id 2 keeps only the newest sentence notification and stays apart from id 1 used by
            // the Firebase messaging service.
            notification_manager.cancel(2);
            notification_manager.notify(2, builder.build());

        }

    }



    private void initChannels(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Creating a channel whose id already exists leaves its user-changed settings in place, so
        // running this on every broadcast only matters the first time.
        NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getResources().getString(R.string.fire_channel_description));

        notificationManager.createNotificationChannel(channel);

    }

    
    
}
