/*
 * Robolectric tests press the buttons of CSettingsActivity, DNotificationSettingsActivity,
 * ESoundSettingsActivity and FSocialMediaActivity, and check what each one starts, stores or
 * toasts. Links and the developer mail come from entries set up with server(). Each link or mail
 * opens only after the confirm dialog's ok button is pressed. Reminder intervals are checked
 * through the alarm the screen schedules, and sound choices through the Speech_Speed and
 * Locale_Mode preferences and the text-to-speech engine. Missing server data gives base_data and
 * no connection gives base_net.
 */
package com.elviren.learnenglish;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Unwraps a chooser and fails the test unless the wrapped intent is a SENDTO mail intent.
     */
    private static Intent mailOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        return mail;
    }

    @Test
    public void settingsOpenScreensLinksAndMails() {
        // Server entries are keyed by path; with these two present, the privacy link and the mail
        // actions have data to use.
        server("Applications Links/Developer Mail", "dev@example.com");
        server("Applications Links/Developer Privacy", "https://example.com/privacy-policy");
        // Names are stored the way the register screen saves them, with the trailing colon, so the
        // unblock mail body can be checked.
        prefs().edit().putString("English_Username", "Sam:").putString("Arab_Username", "سامي احمد:").apply();
        // ANDROID_ID is set so the unblock mail has a device id to include.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        CSettingsActivity settings = start(CSettingsActivity.class);
        settings.settingsNotifications(null);
        assertEquals(DNotificationSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.settingsSound(null);
        assertEquals(ESoundSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.settingsSocialMedia(null);
        assertEquals(FSocialMediaActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.settingsRateUs(null);
        dialogClick(R.id.dialog_base_ok);
        // Rate us opens the store page for this app's package once ok is pressed.
        assertEquals("https://play.google.com/store/apps/details?id=com.elviren.learnenglish", nextStarted(settings).getDataString());
        settings.settingsMoreApps(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals(string(R.string.app_more), nextStarted(settings).getDataString());
        settings.settingsPrivacy(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals("https://example.com/privacy-policy", nextStarted(settings).getDataString());

        settings.settingsOrderApp(null);
        dialogClick(R.id.dialog_base_ok);
        // Order app mails the server's developer address with settings_want_app as the subject.
        Intent order = mailOf(nextStarted(settings));
        assertArrayEquals(new String[]{"dev@example.com"}, order.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(string(R.string.settings_want_app), order.getStringExtra(Intent.EXTRA_SUBJECT));
        settings.settingsFeedback(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals("Feedback - Learn English (Android)", mailOf(nextStarted(settings)).getStringExtra(Intent.EXTRA_SUBJECT));
        settings.settingsMercy(null);
        dialogClick(R.id.dialog_base_ok);
        Intent mercy = mailOf(nextStarted(settings));
        assertEquals("Unblock request - Learn English (Android)", mercy.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mercy.getStringExtra(Intent.EXTRA_TEXT);
        // The body holds the Arabic name and then the English name, each with the colon dropped
        // and followed by a space and a newline, plus the device id.
        assertTrue(body.contains("سامي احمد \nSam \n") && body.contains("device-1"));
        assertEquals(BMainActivity.class.getName(), up(settings));
    }

    @Test
    public void settingsSayWhenDataOrConnectionIsMissing() {
        CSettingsActivity settings = start(CSettingsActivity.class);
        // With no server data, the privacy link gives base_data after ok.
        settings.settingsPrivacy(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals(string(R.string.base_data), toast());
        offline();
        // Offline, feedback gives base_net straight away, with no dialog press needed.
        settings.settingsFeedback(null);
        assertEquals(string(R.string.base_net), toast());
    }

    private static ShadowAlarmManager alarms() {
        // The alarm manager's shadow lists the alarms the screens schedule, with their intervals
        // and operations.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void notificationIntervalsSetARepeatingReminder() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        // Before any choice, the description shows the stop text.
        assertEquals(string(R.string.notifications_stop_descriptions), text(screen, R.id.notifications_descriptions));
        screen.notificationsSixHour(null);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Six hours is 6 × 3,600,000 = 21,600,000 ms; exactly one alarm is scheduled, and it fires
        // ReceiverNotification.
        assertEquals(21600000, scheduled.get(0).getIntervalMs());
        assertEquals(ReceiverNotification.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs().getBoolean("Notification_Six_Hour", false));
        assertTrue(text(screen, R.id.notifications_descriptions).startsWith(string(R.string.notifications_six_hours_descriptions)));
        Button chosen = screen.findViewById(R.id.notifications_six_hour);
        assertTrue(readable(chosen, chosen));
        // The chosen button is set apart by colour, checked against the unchosen one-hour button.
        assertNotEquals(colour(chosen), colour(screen.findViewById(R.id.notifications_hour)));
        screen.notificationsOneHour(null);
        // Each choice replaces the alarm instead of adding one: one hour is 3,600,000 ms and
        // twelve hours 43,200,000 ms.
        assertEquals(3600000, alarms().getScheduledAlarms().get(0).getIntervalMs());
        screen.notificationsTwelveHour(null);
        assertEquals(43200000, alarms().getScheduledAlarms().get(0).getIntervalMs());
        screen.notificationsDay(null);
        ShadowAlarmManager.ScheduledAlarm day = alarms().getScheduledAlarms().get(0);
        // Daily is 86,400,000 ms, and its first trigger falls at hour 20 local time.
        assertEquals(86400000, day.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(day.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(prefs().getBoolean("Notification_Per_Day", false));
        // After four choices there is still a single alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(CSettingsActivity.class.getName(), up(screen));
    }

    @Test
    public void stopAndSoundToggle() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        // Sound cannot be turned on while reminders are off; the screen toasts
        // notifications_turn_on_first instead.
        screen.notificationsSound(null);
        assertEquals(string(R.string.notifications_turn_on_first), toast());
        screen.notificationsStop(null); // off -> on, daily, silent
        assertTrue(prefs().getBoolean("Notifications_State", false));
        assertTrue(prefs().getBoolean("Notification_Per_Day", false));
        screen.notificationsSound(null);
        assertTrue(prefs().getBoolean("Notifications_Sound", false));
        assertEquals(string(R.string.notifications_with_sound), text(screen, R.id.notifications_sound));
        screen.notificationsStop(null); // on -> off
        assertFalse(prefs().getBoolean("Notifications_State", true));
        // Turning reminders off also clears the sound flag and cancels the alarm.
        assertFalse(prefs().getBoolean("Notifications_Sound", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void soundSettingsStoreRateAndAccent() {
        ESoundSettingsActivity sound = start(ESoundSettingsActivity.class);
        float[] rates = {1f, 0.8f, 0.6f, 0.4f, 0.2f};
        // The buttons, from very fast to very slow, store rates from 1.0 down to 0.2 in steps of
        // 0.2.
        Runnable[] buttons = {() -> sound.soundVerySpeed(null), () -> sound.soundSpeed(null), () -> sound.soundNormal(null),
                () -> sound.soundSlow(null), () -> sound.soundVerySlow(null)};
        for (int i = 0; i < rates.length; i++) {
            buttons[i].run();
            assertEquals(rates[i], prefs().getFloat("Speech_Speed", 0), 0.0001);
        }
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The last engine got rate 0.2, which TextToSpeech keeps in its params bundle as 0.2 × 100
        // = 20.
        assertEquals(20, ((Bundle) ReflectionHelpers.getField(speech, "mParams")).getInt("rate"));
        // US stores Locale_Mode 1 and UK stores 2; pressing UK again while it is chosen resets the
        // mode to 0 and toasts sound_default.
        sound.setUS(null);
        assertEquals(1, prefs().getInt("Locale_Mode", -1));
        sound.setUK(null);
        assertEquals(2, prefs().getInt("Locale_Mode", -1));
        sound.setUK(null);
        assertEquals(0, prefs().getInt("Locale_Mode", -1));
        assertEquals(string(R.string.sound_default), toast());
        sound.soundSpeech(null);
        assertEquals(string(R.string.sound_test), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        sound.soundAdvancedSettings(null);
        // Advanced settings opens the system text-to-speech settings action.
        assertEquals("com.android.settings.TTS_SETTINGS", nextStarted(sound).getAction());
    }

    @Test
    public void soundSettingsShutDownEachReplacedSpeechEngineAndTheLastOnClose() throws Exception {
        // The controller is kept so the test can run the pause, stop and destroy steps itself.
        ActivityController<ESoundSettingsActivity> controller = open(ESoundSettingsActivity.class, Collections.emptyMap());
        TextToSpeech first = engines(controller.get()).get(0);
        // Changing the rate builds a new engine, and the replaced one must already be shut down.
        controller.get().soundSlow(null);
        TextToSpeech second = engines(controller.get()).get(0);
        assertTrue(shadowOf(first).isShutdown());
        assertFalse(shadowOf(second).isShutdown());
        // Destroying the screen shuts down the engine still in use.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isShutdown());
    }

    @Test
    public void socialLinksComeFromTheServer() {
        server("Applications Links/Social Facebook", "https://example.com/facebook");
        server("Applications Links/Social Twitter", "https://example.com/twitter");
        server("Applications Links/Social Instagram", "https://example.com/instagram");
        server("Applications Links/Social Youtube", "https://example.com/youtube");
        FSocialMediaActivity social = start(FSocialMediaActivity.class);
        // Each social button opens its network's server link once ok is pressed.
        social.socialYoutube(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals("https://example.com/youtube", nextStarted(social).getDataString());
        social.socialFacebook(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals("https://example.com/facebook", nextStarted(social).getDataString());
        offline();
        // Offline, a social button gives base_net instead of opening a link.
        social.socialTwitter(null);
        assertEquals(string(R.string.base_net), toast());
        assertEquals(CSettingsActivity.class.getName(), up(social));
    }

    @Test
    public void socialLinksMissingSaysNoData() {
        // With no link entries, the screen toasts base_data as soon as it opens.
        start(FSocialMediaActivity.class);
        assertEquals(string(R.string.base_data), toast());
    }
}
