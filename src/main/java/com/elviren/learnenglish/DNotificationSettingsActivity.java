/*
 * Lets the user choose how often a repeating alarm broadcasts to ReceiverNotification: hourly,
 * every six hours, every twelve hours, daily at 20:00, or off. It also lets the user choose
 * whether notifications use sound. Each choice is kept as boolean flags in the
 * "LearnEnglishDatabase" shared preferences. Every XML click handler reschedules or cancels the
 * alarm, rewrites those flags and then calls loadNotificationsSettings, which restyles the buttons
 * and rebuilds the description from the stored flags. An interstitial ad is loaded once the Mobile
 * Ads SDK initializes and is reloaded after each dismissal. It is shown after most schedule
 * changes and on back presses whose stored counter is a multiple of five.
 */
package com.elviren.learnenglish;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Objects;

public class DNotificationSettingsActivity extends AppCompatActivity {
    // Notification settings
    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";

    /**
     * Holds the interval description, followed by a second line about sound while notifications
     * are on; loadNotificationsSettings rewrites it on every refresh.
     */
    private TextView description;
    private Button button_oneHour, button_sixHours, button_twelveHours, button_day, button_stop, button_sound;

    /**
     * Used here only to show a long message when sound is toggled while notifications are off.
     */
    private ZipBaseClass base;

    // Variables for DataBase Learn English
    public static final String DATABASE_NOTIFICATIONS_STATE = "Notifications_State";
    /**
     * Writers set at most one of the four interval keys to true; loadNotificationsSettings tests
     * them in the order one, six, twelve, day, and the first true one wins.
     */
    public static final String DATABASE_NOTIFICATIONS_ONE = "Notification_One_Hour";
    public static final String DATABASE_NOTIFICATIONS_SIX = "Notification_Six_Hour";
    public static final String DATABASE_NOTIFICATIONS_TWELVE = "Notification_Twelve_Hour";
    public static final String DATABASE_NOTIFICATIONS_DAY = "Notification_Per_Day";
    /**
     * The interval click handlers read this key through the literal "Notifications_Sound", so
     * renaming it means updating those literals too.
     */
    public static final String DATABASE_NOTIFICATIONS_SOUND = "Notifications_Sound";

    // InterstitialAd - MyInterstitialAd
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found before loadNotificationsSettings runs, because that method
        // styles them directly.
        super.onCreate(savedInstanceState);

        // PART Hide navigation bar
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the navigation bar; onResume repeats this so the bar is
        // hidden again when the activity returns to the foreground.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // PART End

        setContentView(R.layout.d_notification_settings_activity);

        // PART ToolBar
        Toolbar toolbar = findViewById(R.id.notifications_toolbar);
        setSupportActionBar(toolbar);

        // Get Title From String
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // PART End

        description = findViewById(R.id.notifications_descriptions);
        button_oneHour = findViewById(R.id.notifications_hour);
        button_sixHours = findViewById(R.id.notifications_six_hour);
        button_twelveHours = findViewById(R.id.notifications_twelve_hour);
        button_day = findViewById(R.id.notifications_day);
        button_stop = findViewById(R.id.notifications_stop);
        button_sound = findViewById(R.id.notifications_sound);

        // Created before any click handler can run, because notificationsSound uses it.
        base = new ZipBaseClass(getApplicationContext());

        // Restores the button styling and description from the stored flags, so the screen matches
        // the schedule saved on an earlier visit.
        loadNotificationsSettings();

        // PART AdMob
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            // The stored consent value decides the ad type. 0 or 1 (0 is also the default when
            // nothing is stored) loads a personalized ad, 2 or 3 loads a non-personalized one, and
            // any other value loads no ad at all.
            int state = getAdMobEUConsentState();

            if (state == 0 || state == 1)
                createPersonalizedInterstitialAd();
            else if (state == 2 || state == 3)
                createNonPersonalizedInterstitialAd();
        });
        // PART End
    }

    // PART On Back Button
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences sharedPreferences = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Reads the counter with default 1, while replaceAdsNum reads it with default 0. On a
        // first press with no stored value this reads 1, so no ad is shown, and replaceAdsNum then
        // writes 1. A stored 5 shows an ad and is then bumped to 6.
        int num = sharedPreferences.getInt("Show Ad num", 1);

        if (num % 5 == 0)
            showInterstitialAd();

        // Advances the counter after the check, so the value tested is the one stored by the
        // previous press.
        replaceAdsNum();
    }
    // PART End

    @Override
    protected void onResume() {
        super.onResume();

        // PART Hide navigation bar
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // PART End
    }

    @SuppressLint("SetTextI18n")
    private void loadNotificationsSettings() {
        // Each flag defaults to false, so a fresh install shows the "stopped" layout.
        boolean state_notifications = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean sound_notifications = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
        boolean one_hour = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        boolean six_hour = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        boolean twelve_hour = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        boolean day = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_DAY, false);

        // When notifications are on, the selected interval button gets design_button_two with
        // white text and the others get design_button_one with black text. The stop button is
        // shown unselected.
        if (state_notifications) {
            button_stop.setBackgroundResource(R.drawable.design_button_one);
            button_stop.setTextColor(getResources().getColor(R.color.TextColorBlack));

            if (one_hour) {
                description.setText(getString(R.string.notifications_one_hour_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_two);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (six_hour) {
                description.setText(getString(R.string.notifications_six_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_two);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (twelve_hour) {
                description.setText(getString(R.string.notifications_twelve_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_two);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (day) {
                description.setText(getString(R.string.notifications_day_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_two);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorWhite));
            }

            // The sound line is appended to the interval text already set above, separated by a
            // newline. For this reason the interval branches must run first.
            if (sound_notifications) {
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sound.setText(getString(R.string.notifications_with_sound));
                description.setText(description.getText() + "\n" + getString(R.string.notifications_with_sound_descriptions));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sound.setText(getString(R.string.notifications_without_sound));
                description.setText(description.getText() + "\n" + getString(R.string.notifications_without_sound_descriptions));
            }
        } else {
            // When notifications are off, only the stop button is highlighted and the description
            // holds just the stop text. The sound button still mirrors the stored sound flag, but
            // no sound line is appended.
            button_oneHour.setBackgroundResource(R.drawable.design_button_one);
            button_sixHours.setBackgroundResource(R.drawable.design_button_one);
            button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
            button_day.setBackgroundResource(R.drawable.design_button_one);

            button_stop.setBackgroundResource(R.drawable.design_button_two);
            button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_stop.setTextColor(getResources().getColor(R.color.TextColorWhite));
            description.setText(getString(R.string.notifications_stop_descriptions));

            if (sound_notifications) {
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sound.setText(getString(R.string.notifications_with_sound));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sound.setText(getString(R.string.notifications_without_sound));
            }
        }
    }

    // PART Set Notifications
    @SuppressLint("UnspecifiedImmutableFlag")
    private void setNotifications(long interval, boolean one_hour, boolean six_hour, boolean twelve_hour, boolean sound) {
        // Shared by the hourly, six-hour and twelve-hour handlers. The sound choice is passed in,
        // and the day flag is always written as false here.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        // Every handler builds the same request code 0 and the same target intent, so this
        // PendingIntent matches one scheduled by any other handler, and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first ensures only one repeating schedule exists when switching intervals.
        alarm.cancel(pendingIntent);
        // The start time is now, so the first broadcast is due at once and later ones follow every
        // interval milliseconds. For example, INTERVAL_HOUR gives 3,600,000 ms.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);

        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, one_hour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, six_hour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, twelve_hour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, sound);
        // apply updates the in-memory preferences immediately, so the loadNotificationsSettings
        // call just after reads the new flags even though the disk write is asynchronous.
        editor.apply();

        loadNotificationsSettings();
    }
    // PART End

    // PART EU Consent Methods
    private int getAdMobEUConsentState() {
        // The consent value is written by other code; only the default of 0 is decided here.
        SharedPreferences sharedPreferences = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);

        return sharedPreferences.getInt("EU Consent", 0);
    }
    // PART End

    // PART Increment Ads Number For Show Ad
    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Increments with wrap-around: a stored 99 becomes 100, which resets to 1. Multiples of
        // five therefore recur at 5 through 95, and there are nine presses between the ad at 95
        // and the next one at 5.
        int num = sharedPreferences.getInt("Show Ad num", 0);
        num++;

        if (num >= 100) {
            num = 1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", num);
        editor.apply();
    }
    // PART End

    // PART Get Bundle Ads
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // With the AdMob adapter, the "npa" extra set to "1" requests non-personalized ads.
        extras.putString("npa", "1");

        return extras;
    }
    // PART End

    // PART Personalized Interstitial Ad
    private void createPersonalizedInterstitialAd() {
        // A plain request without the npa extra is treated as personalized.
        AdRequest adRequest = new AdRequest.Builder().build();

        loadInterstitialAd(adRequest);
    }
    // PART End

    // PART Non-Personalized Interstitial Ad
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        loadInterstitialAd(adRequest);
    }
    // PART End

    // PART Load Interstitial Ad
    private void loadInterstitialAd(AdRequest adRequest) {
        // The ad unit id comes from a string resource. On success the loaded ad is kept in
        // MyInterstitialAd for showInterstitialAd.
        InterstitialAd.load(
                this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // When the full-screen content dismisses, request an ad so that it's ready to show again.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // Re-reads consent at dismissal time, so a consent change made
                                // since the first load applies to the next ad.
                                int state = getAdMobEUConsentState();

                                if (state == 0 || state == 1)
                                    createPersonalizedInterstitialAd();
                                else if (state == 2 || state == 3)
                                    createNonPersonalizedInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                MyInterstitialAd = null;

                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());
                        // Leaves no ad to show; no retry is made here, so nothing else loads until
                        // the activity is created again.
                        MyInterstitialAd = null;
                    }
                });
    }
    // PART End

    // PART Show Interstitial Ad
    public void showInterstitialAd() {
        // Nothing is queued when no ad is ready; the call just logs and returns.
        if (MyInterstitialAd != null)
            MyInterstitialAd.show(this);
        else
            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }
    // PART End

    // XML Methods
    // PART Notifications One Hour
    public void notificationsOneHour(View view) {
        // The current sound choice is read back and passed through so that changing the interval
        // keeps it. The literal key equals DATABASE_NOTIFICATIONS_SOUND.
        setNotifications(AlarmManager.INTERVAL_HOUR, true, false, false,
                getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean("Notifications_Sound", false));

        showInterstitialAd(); // SHOW AD!
    }
    // PART End

    // PART Notifications Six Hour
    public void notificationsSixHour(View view) {
        // 21,600,000 ms is 6 × 3,600,000 ms, which is six hours. The sound flag is carried over in
        // the same way as in the hourly handler.
        setNotifications(21600000, false, true, false,
                getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean("Notifications_Sound", false));

        showInterstitialAd(); // SHOW AD!
    }
    // PART End

    // PART Notifications Twelve Hour
    public void notificationsTwelveHour(View view) {
        // INTERVAL_HALF_DAY is twelve hours. The current sound choice is read back and passed
        // through unchanged.
        setNotifications(AlarmManager.INTERVAL_HALF_DAY, false, false, true,
                getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean("Notifications_Sound", false));

        showInterstitialAd(); // SHOW AD!
    }
    // PART End

    // PART Notifications Every Day
    @SuppressLint("UnspecifiedImmutableFlag")
    public void notificationsDay(View view) {
        // Not routed through setNotifications, because the first broadcast is tied to a clock time
        // rather than to now. The sound key is not written, so the existing sound choice stays.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarm != null)
            alarm.cancel(pendingIntent);

        // Moves today's date to 20:00:00 in local time; the milliseconds field keeps its current
        // value. At 21:30 the start lies 1.5 hours in the past, and AlarmManager fires a past-due
        // alarm right away before repeating daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long startTime = calendar.getTimeInMillis(); // today at 20:00
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);

        // The day flag is set and the other interval flags are cleared, so
        // loadNotificationsSettings highlights only the day button.
        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
        editor.apply();

        // Refreshes before the ad call, so the new state is drawn even when no ad is ready.
        loadNotificationsSettings();

        showInterstitialAd(); // SHOW AD!
    }
    // PART End

    // PART Notifications Stop
    @SuppressLint("UnspecifiedImmutableFlag")
    public void notificationsStop(View view) {
        // Acts as a toggle on the stored state rather than as a pure stop: when on, it cancels
        // everything; when off, it turns on the daily 20:00 schedule.
        boolean state = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Turning off clears every flag, including sound, so sound starts disabled the next time
        // notifications are enabled.
        if (state) {
            alarm.cancel(pendingIntent);

            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        } else {
            if (alarm != null)
                alarm.cancel(pendingIntent);

            // Same start-time calculation as notificationsDay: today at 20:00:00, repeating every
            // INTERVAL_DAY.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            long startTime = calendar.getTimeInMillis(); // today at 20:00
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);

            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
            // Unlike notificationsDay, this path also resets sound to false.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        }

        // No ad is shown from this handler, unlike the interval handlers.
        loadNotificationsSettings();
    }
    // PART End

    // PART Notifications With or Without Sound
    public void notificationsSound(View view) {
        // Only the stored flag changes; the alarm schedule is left as it is.
        boolean state = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean sound = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        if (state) {
            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            // Flips the flag: a stored true becomes false and false becomes true.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, !sound);
            editor.apply();

            loadNotificationsSettings();
        } else
            base.longMessage(getString(R.string.notifications_turn_on_first));
    }
    // PART End

    // PART Finish Activity
    public void notificationsBack(View view) {
        // Routes through onBackPressed so the counter-based ad logic also applies to this
        // on-screen back button.
        onBackPressed();
    }
    // PART End
}
