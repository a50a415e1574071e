/*
 * Robolectric tests cover the reminder broadcast, the sentence screen it opens, the home-screen
 * widget and the push-message service. ReceiverNotification posts notification 2 with a sentence
 * from the app database, which is there only after BMainActivity has run. Its content intent opens
 * OOpenActivity, which gets either a table and row number (mode Widget) or the sentences
 * themselves (mode Notifications). On the widget path, WidgetSentenceConfigureActivity stores the
 * chosen table under WidgetTable_ plus the widget id in the LearnEnglishWidget preferences.
 * WidgetService's factory reads that entry to build the rows, and WidgetSentence turns a row tap
 * into the same sentence screen. ServiceFirebaseMessaging posts notification 1 and logs new
 * tokens.
 */
package com.elviren.learnenglish;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetTest extends AppTestSupport {

    /**
     * The sentences the reminder may pick from; since the pick is random, the test only checks
     * that the title is one of these.
     */
    private static final List<String> ENGLISH = Arrays.asList("Good morning.", "How are you?", "Thank you very much.",
            "Where is the station?", "I like reading books.", "See you tomorrow.");

    /**
     * Robolectric's notification manager keeps each posted notification by id, so its shadow can
     * fetch what the receiver posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void reminderPostsARandomSentenceThatOpensTheSentenceScreen() {
        new ReceiverNotification().onReceive(app(), new Intent());
        assertNull(shadowOf(notifications()).getNotification(2)); // no database yet
        start(BMainActivity.class);
        new ReceiverNotification().onReceive(app(), new Intent());
        // The reminder posts under id 2, and its channel id is the app name string.
        Notification notification = shadowOf(notifications()).getNotification(2);
        assertEquals(string(R.string.app_name), notification.getChannelId());
        String english = notification.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(ENGLISH.contains(english));
        // getSavedIntent unwraps the PendingIntent, so the screen below is built from the exact
        // intent the notification would fire.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OOpenActivity.class.getName(), open.getComponent().getClassName());
        // Building the screen from that intent checks the round trip: the notification's title and
        // text come back as the English and Arabic lines.
        OOpenActivity screen = Robolectric.buildActivity(OOpenActivity.class, open).setup().get();
        assertEquals(english, text(screen, R.id.open_english));
        assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), text(screen, R.id.open_arab));
    }

    @Test
    public void reminderIsSilentUnlessItsSoundIsOn() {
        start(BMainActivity.class);
        new ReceiverNotification().onReceive(app(), new Intent());
        // With Notifications_Sound unset the reminder uses GROUP_ALERT_SUMMARY, which the test
        // takes as the silent setting; with the flag set it uses GROUP_ALERT_ALL.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, shadowOf(notifications()).getNotification(2).getGroupAlertBehavior());
        // apply() updates the in-memory preferences at once, so the next receive already sees the
        // flag.
        prefs().edit().putBoolean("Notifications_Sound", true).apply();
        new ReceiverNotification().onReceive(app(), new Intent());
        assertEquals(Notification.GROUP_ALERT_ALL, shadowOf(notifications()).getNotification(2).getGroupAlertBehavior());
    }

    @Test
    public void sentenceScreenOfAnEmptyTableShowsTheErrorAndShutsDownItsSpeech() throws Exception {
        start(BMainActivity.class);
        // The database file exists once BMainActivity has run; the test adds a table with no rows
        // to it directly, so the screen can be pointed at an empty table.
        SQLiteDatabase content = SQLiteDatabase.openDatabase(app().getDatabasePath("brainiacs_english_database.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        content.execSQL("CREATE TABLE Empty_01 (english TEXT, other TEXT)");
        content.close();
        // Row 0 of an empty table gives the base_error toast and leaves the English line blank.
        OOpenActivity screen = start(OOpenActivity.class, "SentencesMode", "Widget", "SentencesTable", "Empty_01", "SentencesNum", 0);
        assertEquals(string(R.string.base_error), toast());
        assertEquals("", text(screen, R.id.open_english));
        // The same screen opened in Notifications mode, with its sentences as extras, must also
        // shut its speech engine down.
        assertSpeechShutDown(OOpenActivity.class, "SentencesMode", "Notifications", "EnglishSentences", "Hi", "ArabSentences", "مرحبا");
    }

    @Test
    public void sentenceScreenSpeaksCopiesSharesAndTogglesReminders() {
        start(BMainActivity.class);
        // Row 9 of A1_A_01 gives the base_error toast yet the screen still shows Good morning.
        OOpenActivity screen = start(OOpenActivity.class, "SentencesMode", "Widget", "SentencesTable", "A1_A_01", "SentencesNum", 9);
        assertEquals(string(R.string.base_error), toast());
        assertEquals("Good morning.", text(screen, R.id.open_english));
        // The reminders toggle is hidden in Widget mode.
        assertEquals(View.GONE, screen.findViewById(R.id.open_notifications).getVisibility());
        screen.openSpeech(null);
        assertEquals("Good morning.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        screen.openCopy(null);
        assertEquals(string(R.string.base_copy_done), toast());
        while (nextStarted(screen) != null) ;
        screen.openShare(null);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(screen).getAction());
        screen.openSoundSettings(null);
        assertEquals(ESoundSettingsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // In Notifications mode the sentences come in as extras, not from a table.
        OOpenActivity fromReminder = start(OOpenActivity.class, "SentencesMode", "Notifications", "EnglishSentences", "Hi", "ArabSentences", "مرحبا");
        fromReminder.openNotifications(null); // off: opens the settings
        assertEquals(DNotificationSettingsActivity.class.getName(), nextStarted(fromReminder).getComponent().getClassName());
        // While reminders are off, the toggle opens DNotificationSettingsActivity.
        // notificationsDay on that screen turns them on, so the next press takes the stop branch.
        start(DNotificationSettingsActivity.class).notificationsDay(null);
        fromReminder.openNotifications(null); // on: stops them
        // Stopping clears Notifications_State and leaves no scheduled alarm, and the button text
        // becomes settings_notifications.
        assertFalse(prefs().getBoolean("Notifications_State", true));
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(string(R.string.settings_notifications), text(fromReminder, R.id.open_notifications));
        // Once offline, copying gives the base_net toast instead of copying.
        offline();
        fromReminder.openCopy(null);
        assertEquals(string(R.string.base_net), toast());
        fromReminder.openClose(null);
        assertTrue(fromReminder.isFinishing());
    }

    @Test
    public void widgetIsConfiguredFilledAndOpensTheTappedSentence() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // createWidget returns a new widget id bound to WidgetSentence; the configure screen gets
        // it through EXTRA_APPWIDGET_ID.
        int id = widgets.createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        WidgetSentenceConfigureActivity configure = start(WidgetSentenceConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Spinner tables = configure.findViewById(R.id.widget_spinner);
        // Spinner item 0 is shown as Greetings; selecting position 1 ends up storing table
        // A2_A_07.
        assertEquals("Greetings", tables.getAdapter().getItem(0));
        tables.setSelection(1);
        // configureDone returns RESULT_OK with the same widget id, as a widget host expects, and
        // saves the table under WidgetTable_ plus that id.
        configure.configureDone(null);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("A2_A_07", app().getSharedPreferences("LearnEnglishWidget", Context.MODE_PRIVATE).getString("WidgetTable_" + id, null));

        Intent serviceIntent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setupService creates the service, and onGetViewFactory builds the factory for this
        // widget id; table A2_A_07 yields three rows.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(serviceIntent);
        assertEquals(3, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        TextView shown = (TextView) row.apply(app(), null);
        // Each row shows the English sentence, the divider string and the Arabic sentence, joined
        // by newlines.
        assertEquals("How are you?\n" + string(R.string.base_half_divider) + "\nكيف حالك؟", shown.getText().toString());

        // This tap intent is built by hand with the stack action and the position extra, skipping
        // the launcher's fill-in step that tap() below goes through.
        Intent tap = new Intent(app(), WidgetSentence.class).setAction(WidgetSentence.WIDGET_STACK_ACTION).putExtra(WidgetSentence.EXTRA_ITEM_POSITION, 2);
        new WidgetSentence().onReceive(app(), tap);
        Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Widget", open.getStringExtra("SentencesMode"));
        assertEquals("A2_A_07", open.getStringExtra("SentencesTable"));
        assertEquals(2, open.getIntExtra("SentencesNum", -1));

        // Deleting the widget removes its stored table, so a later widget with the same id starts
        // unconfigured.
        new WidgetSentence().onDeleted(app(), new int[]{id});
        assertNull(app().getSharedPreferences("LearnEnglishWidget", Context.MODE_PRIVATE).getString("WidgetTable_" + id, null));
    }

    /** The intent that the launcher sends for a tap on a widget's row: the template filled in by the row. */
    private static Intent tap(RemoteViews row) throws Exception {
        // Marks the row as a collection child, so apply() stores the click response as a view tag
        // rather than a click handler. The flag and the tag id are internal platform fields, so
        // reflection reads them.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        // The tag holds the row's click response, whose mFillIntent carries the extras the factory
        // put on this row.
        Object response = row.apply(app(), null).getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        Intent tap = new Intent(app(), WidgetSentence.class).setAction(WidgetSentence.WIDGET_STACK_ACTION);
        // fillIn with flags 0 only fills fields the template leaves unset: the action and
        // component stay as set here, and the row's extras are added.
        tap.fillIn(ReflectionHelpers.getField(response, "mFillIntent"), 0);
        return tap;
    }

    @Test
    public void eachWidgetOpensItsOwnTable() throws Exception {
        start(BMainActivity.class);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int first = widgets.createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        // Two widgets get different tables, so a tap routed by the wrong id or through one shared
        // entry would show the other table.
        int second = widgets.createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        app().getSharedPreferences("LearnEnglishWidget", Context.MODE_PRIVATE).edit()
                .putString("WidgetTable_" + first, "A1_A_01").putString("WidgetTable_" + second, "A2_A_07").apply();
        Intent serviceIntent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(serviceIntent);
        // Row 1 of the first widget's factory must open A1_A_01 at position 1; this checks the
        // row's own fill-in extras rather than a hand-built intent.
        new WidgetSentence().onReceive(app(), tap(factory.getViewAt(1)));
        Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("A1_A_01", open.getStringExtra("SentencesTable"));
        assertEquals(1, open.getIntExtra("SentencesNum", -1));
    }

    @Test
    public void widgetWithoutATableTakesAListedOneAndKeepsIt() {
        start(BMainActivity.class);
        // Widget 7 names a table that is not in the database; the factory must replace it with one
        // of the listed tables and write that choice back.
        app().getSharedPreferences("LearnEnglishWidget", Context.MODE_PRIVATE).edit().putString("WidgetTable_7", "Missing").apply();
        Intent serviceIntent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(serviceIntent);
        String table = app().getSharedPreferences("LearnEnglishWidget", Context.MODE_PRIVATE).getString("WidgetTable_7", null);
        // The pattern allows each listed prefix with 01 or 07, for example A2_A_07 or Q_01.
        assertTrue(table.matches("(A1_A|A2_A|B1_A|B2_A|C1_A|C2_A|Q|S_C|G_A)_0[17]"));
        // The replacement table also yields three rows.
        assertEquals(3, factory.getCount());
    }

    @Test
    public void configureWithoutAWidgetFinishes() {
        // Without a widget id extra there is nothing to configure, and the screen finishes at
        // once.
        assertTrue(start(WidgetSentenceConfigureActivity.class).isFinishing());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheMainScreen() {
        // The bundle uses the gcm.notification keys, which RemoteMessage reads as the notification
        // part with its title and body.
        Bundle data = new Bundle();
        data.putString("gcm.notification.e", "1");
        data.putString("gcm.notification.title", "New lessons");
        data.putString("gcm.notification.body", "Ten new stories");
        ServiceFirebaseMessaging service = Robolectric.setupService(ServiceFirebaseMessaging.class);
        service.onMessageReceived(new RemoteMessage(data));
        // Push messages post under id 1 on the fire_channel_id channel, apart from the reminder's
        // id 2.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals(string(R.string.fire_channel_id), notification.getChannelId());
        assertEquals("New lessons", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new stories", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // onNewToken logs the token under FIRE_MESSAGING_TAG, and ShadowLog keeps that entry for
        // the check below.
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("FIRE_MESSAGING_TAG").stream().anyMatch(l -> l.msg.equals("token-1")));
    }
}
