/*
 * Lets the user choose a text-to-speech rate and a US or UK voice mode, play a test phrase, and
 * see AdMob banner and interstitial ads. State lives in the LearnEnglishDatabase shared
 * preferences under Speech_Speed, Locale_Mode, EU Consent and Show Ad num. Each speed or accent
 * change writes its value and then calls loadSoundSettings, which repaints the buttons from
 * preferences and rebuilds the TextToSpeech engine. Ads load only after MobileAds finishes
 * initializing, and the stored consent state picks personalized or non-personalized requests. A
 * loaded interstitial is shown on every fifth back press and on each speed tap, and a new one is
 * requested after it is dismissed.
 */
package com.elviren.learnenglish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

public class ESoundSettingsActivity extends AppCompatActivity {

    private static final String SOUND_ACTIVITY_TAG = "SOUND_TAG";

    /**
     * Public key for the saved rate, stored as a float in the LearnEnglishDatabase preferences.
     */
    public static final String DATABASE_SPEECH_SPEED = "Speech_Speed";

    /**
     * Five rate presets for TextToSpeech.setSpeechRate, where 1 is the engine's normal rate.
     * loadSoundSettings matches the saved float against them with ==, and setSpeed is only called
     * with these exact constants.
     */
    private final float verySpeed = 1;
    /**
     * Also used as the default rate when Speech_Speed has not been saved yet.
     */
    private final float speed = 0.8f;
    private final float normal = 0.6f;
    private final float slow = 0.4f;
    private final float verySlow = 0.2f;

    /**
     * Rebuilt on every loadSoundSettings call and first created in onCreate. The lifecycle methods
     * and button handlers call it without a null check.
     */
    private TextToSpeech speech;
    private ZipBaseClass base;

    private Button button_very_speed, button_speed, button_normal, button_slow, button_very_slow;
    private Button us_btn, uk_btn;
    private TextView txt_test;

    /**
     * Holds an interstitial only from onAdLoaded until it is shown or a load fails; null means
     * nothing is ready to show.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.e_sound_settings_activity);

        Toolbar toolbar = findViewById(R.id.sound_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to
        // exist; requireNonNull fails fast otherwise.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_sound));

        button_very_speed = findViewById(R.id.sound_very_speed);
        button_speed = findViewById(R.id.sound_speed);
        button_normal = findViewById(R.id.sound_normal);
        button_slow = findViewById(R.id.sound_slow);
        button_very_slow = findViewById(R.id.sound_very_slow);

        txt_test = findViewById(R.id.sound_test);

        us_btn = findViewById(R.id.sound_us_btn);
        uk_btn = findViewById(R.id.sound_uk_btn);

        // Must exist before loadSoundSettings, because the TextToSpeech init callback there calls
        // base.getLocale and base.shortMessage.
        base = new ZipBaseClass(getApplicationContext());

        // Runs after every button is looked up because it repaints them, and it creates the first
        // speech engine that the other handlers use.
        loadSoundSettings();

        /*Загружаем AdMobSDK*/
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                // Read from the EU Consent key, default 0. Values 0 and 1 load personalized ads, 2
                // and 3 add the non-personalized extra, and any other value loads no ads at all.
                int consentState = getAdMobEUConsentState();

                switch (consentState) {
                    case 0:
                    case 1: {

                        createPersonalizedBannerAd();
                        createPersonalizedInterstitialAd();
                        break;
                    }
                    case 2:
                    case 3: {

                        createNonPersonalizedBannerAd();
                        createNonPersonalizedInterstitialAd();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.settings_menu, menu);

        // Returning true makes the inflated settings menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings entry opens the same screen as soundAdvancedSettings, and the up arrow
        // takes the back-button path, including the ad counter. The method returns true for every
        // item, marking it handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_main_settings) {

            /*Переходим сразу в настройки TTS движка*/
            Intent support_intent = new Intent();
            // This action opens the device text-to-speech settings, and the new-task flag starts
            // them in their own task.
            support_intent.setAction("com.android.settings.TTS_SETTINGS");
            support_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(support_intent);

        } else if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, but stopping speech and the ad check still run later in
        // this same call.
        super.onBackPressed();

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) {

            speech.stop();
        }

        /*Показываем рекламу*/
        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Reads with default 1 while replaceAdsNum reads with default 0. On a fresh install the
        // first press checks 1, so no ad is shown, and then 1 is stored.
        int ads_num = settings.getInt("Show Ad num", 1);

        /*Показываем каждый пятый раз когда пользователь нажимает назад*/
        if (ads_num % 5 == 0) {

            // Counter values 5, 10 … 95 show an ad if one is loaded. For example, a stored 5 shows
            // the ad, and replaceAdsNum then stores 6.
            showInterstitialAd();
        }

        // Runs whether or not an ad was shown, so the counter advances on every back press.
        replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume so the navigation bar is hidden again after returning from
        // another screen, such as the TTS settings.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onStop() {
        // Stops any utterance when the screen leaves view, for example when the TTS settings cover
        // it. The engine itself is released only in onDestroy.
        super.onStop();

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) {

            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the last engine built by loadSoundSettings; earlier ones were shut down there
        // when they were replaced.
        speech.shutdown();
    }

    private int getAdMobEUConsentState() {

        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // When the key is absent, the 0 default selects personalized ads in both consent switches.
        return settings.getInt("EU Consent", 0);
    }

    /*Увеличиваем рекламу на 1, пока рекламы не 100 шт, далее сбрасываем на 1*/
    private void replaceAdsNum() {

        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Trace: a stored 98 becomes 99 and is kept, while a stored 99 becomes 100 and wraps to 1.
        // The counter therefore cycles through 1 … 99, and the next ad after 95 comes at 5 of the
        // new cycle, ten presses later.
        int ads_num = settings.getInt("Show Ad num", 0) + 1;

        if (ads_num >= 100) {

            ads_num = 1;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Show Ad num", ads_num);
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // read in onBackPressed sees it.
        editor.apply();
    }

    private Bundle getBundleAds() {

        /*1 - show non-personalized ads*/
        Bundle extras = new Bundle();
        // Both non-personalized builders pass this bundle through the AdMobAdapter extras.
        extras.putString("npa", "1");

        return extras;
    }

    /*#############################################################################################*/
    /*Методы по работе с рекламой*/
    private void createPersonalizedBannerAd() {

        // Called from the SDK init callback, which runs after setContentView, so the banner view
        // from the layout is present.
        AdView mAdView = findViewById(R.id.sound_banner);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {

        AdView mAdView = findViewById(R.id.sound_banner);

        // Same as the personalized banner except for the npa extras bundle.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        mAdView.loadAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {

        // Plain request with no extras. It only loads the interstitial; showing happens later in
        // showInterstitialAd.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {

        // Loading is asynchronous. The ad unit id comes from a string resource, and the result
        // arrives in one of the two callbacks below.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,

                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        // Stored so showInterstitialAd can find it. The content callback is
                        // attached here, before any show call, so the dismiss and shown events
                        // reach this activity.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SOUND_ACTIVITY_TAG, "Interstitial ad is loaded");

                        /*Обработка показа объявления, после закрытия загружаем новое*/
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // Consent is read again at dismissal, so a value saved while the
                                // ad was on screen applies to the replacement. The case mapping is
                                // the same as in onCreate.
                                int consentState = getAdMobEUConsentState();

                                switch (consentState) {

                                    case 0:
                                    case 1: {

                                        createPersonalizedInterstitialAd();
                                        break;
                                    }
                                    case 2:
                                    case 3: {

                                        createNonPersonalizedInterstitialAd();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                                // The field is left set here, so a later show call tries the same
                                // ad again.
                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                // Cleared as soon as the ad appears so a second tap or back press
                                // cannot show it again. The next ad comes only from the load that
                                // dismissal starts.
                                MyInterstitialAd = null;
                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SOUND_ACTIVITY_TAG, loadAdError.getMessage());
                        // No retry is made, so no interstitial is available until onCreate runs
                        // again.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {

        // Called from back presses and from every speed button. When no ad is loaded, the call
        // only logs and the user's action goes ahead.
        if (MyInterstitialAd != null) {

            MyInterstitialAd.show(this);
        } else {

            Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    /*#############################################################################################*/

    /*Загружает скорость произношения*/
    private void loadSoundSettings() {

        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // The local speed shadows the field, so the field is reached as this.speed. Its 0.8
        // default highlights the second button on first launch.
        float speed = settings.getFloat(DATABASE_SPEECH_SPEED, this.speed);

        // Exact float comparison against the presets; a saved value that matches none leaves all
        // five buttons as they were. The selected button gets design_button_two with white text,
        // and the rest get design_button_one with black text.
        if (speed == verySpeed) {

            button_very_speed.setBackgroundResource(R.drawable.design_button_two);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (speed == this.speed) {

            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_two);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (speed == normal) {

            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_two);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (speed == slow) {

            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_two);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (speed == verySlow) {

            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_two);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorWhite));
        }

        // A value of 0 highlights neither accent, and any value other than 0, 1 or 2 leaves both
        // buttons unchanged.
        int locale = settings.getInt("Locale_Mode", 0);

        if (locale == 0) { //Оба выключены

            us_btn.setBackgroundResource(R.drawable.design_button_one);
            uk_btn.setBackgroundResource(R.drawable.design_button_one);

            us_btn.setTextColor(getResources().getColor(R.color.TextColorBlack));
            uk_btn.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (locale == 1) { //Включено US

            us_btn.setBackgroundResource(R.drawable.design_button_two);
            us_btn.setTextColor(getResources().getColor(R.color.TextColorWhite));

            uk_btn.setBackgroundResource(R.drawable.design_button_one);
            uk_btn.setTextColor(getResources().getColor(R.color.TextColorBlack));

        } else if (locale == 2) { //Включено UK

            us_btn.setBackgroundResource(R.drawable.design_button_one);
            us_btn.setTextColor(getResources().getColor(R.color.TextColorBlack));

            uk_btn.setBackgroundResource(R.drawable.design_button_two);
            uk_btn.setTextColor(getResources().getColor(R.color.TextColorWhite));
        }

        // Each call, including those from setSpeed, setUS and setUK, shuts down the engine made
        // before, builds a new one and replaces the field.
        if (speech != null) speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                if (status != TextToSpeech.ERROR) {

                    // Runs asynchronously once the engine has bound. The language comes from
                    // base.getLocale each time the engine is rebuilt, so an accent change takes
                    // effect here.
                    speech.setLanguage(base.getLocale());

                } else {

                    base.shortMessage(getString(R.string.base_speech_error));
                }
            }
        });

        // Read again from preferences with the same 0.8 default. It equals the local speed above
        // because nothing writes in between.
        speech.setSpeechRate(settings.getFloat(DATABASE_SPEECH_SPEED, this.speed));
    }

    /*Устанавливает значение скорости воспроизведения*/
    private void setSpeed(float speed) {

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) { speech.stop(); }

        /*Добавляем значение speed в базу*/
        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // getSharedPreferences returns the same instance for the same name, and apply updates it
        // in memory at once, so loadSoundSettings right below already sees the new rate.
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(DATABASE_SPEECH_SPEED, speed);
        editor.apply();

        // Repaints the buttons and rebuilds the engine, so the new rate applies to the next test
        // phrase.
        loadSoundSettings();
    }

    /*#############################################################################################*/
    /*Методы, отвечающие за взаимодействие с UI*/
    public void soundVerySpeed(View v) {

        // Each speed tap saves its preset and then offers an interstitial, which appears only if
        // one is currently loaded.
        setSpeed(verySpeed);
        showInterstitialAd();
    }

    public void soundSpeed(View v) {

        setSpeed(speed);
        showInterstitialAd();
    }

    public void soundNormal(View v) {

        setSpeed(normal);
        showInterstitialAd();
    }

    public void soundSlow(View v) {

        setSpeed(slow);
        showInterstitialAd();
    }

    public void soundVerySlow(View v) {

        setSpeed(verySlow);
        showInterstitialAd();
    }

    /*Переходим сразу в настройки TTS движка*/
    public void soundAdvancedSettings(View v) {

        // Same intent as the menu entry in onOptionsItemSelected.
        Intent support_intent = new Intent();
        support_intent.setAction("com.android.settings.TTS_SETTINGS");
        support_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(support_intent);
    }

    public void soundSpeech(View v) {

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) { speech.stop(); }

        // Speaks whatever the test TextView currently shows, and QUEUE_FLUSH drops anything still
        // queued. "en" is only the utterance id; the language was set in onInit.
        String speech_message = txt_test.getText().toString();
        speech.speak(speech_message, TextToSpeech.QUEUE_FLUSH, null, "en");
    }

    public void setUS(View v) {

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) { speech.stop(); }

        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Toggle: pressing US while the mode is 1 resets it to 0 and shows the default message,
        // while from 0 or 2 it switches to 1.
        int current = settings.getInt("Locale_Mode", 0);

        if (current != 1) {

            base.setLocale(1);

        } else {

            base.setLocale(0);
            base.longMessage(getString(R.string.sound_default));
        }

        // Rebuilds the engine, so its onInit picks up the language from base.getLocale after the
        // change.
        loadSoundSettings();
    }

    public void setUK(View v) {

        /*Если TTS говорит, останавливаем воспроизведение*/
        if (speech.isSpeaking()) { speech.stop(); }

        SharedPreferences settings = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Mirrors setUS with mode 2: from 0 or 1 it switches to 2, and from 2 it resets to 0 with
        // the default message.
        int current = settings.getInt("Locale_Mode", 0);

        if (current != 2) {

            base.setLocale(2);

        } else {

            base.setLocale(0);
            base.longMessage(getString(R.string.sound_default));
        }

        loadSoundSettings();
    }

    public void soundBack(View v) {

        // Takes the same path as the system back key, so the ad counter advances here too.
        onBackPressed();
    }
    /*#############################################################################################*/
}
