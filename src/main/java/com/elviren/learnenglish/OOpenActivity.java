/*
 * Shows one English sentence and its translation, lets the user hear, copy or share it, and
 * toggles reminder notifications, with banner and interstitial ads around it. onCreate takes the
 * sentence pair either straight from the launching intent's extras or from a row of a database
 * table. onCreate and onResume both build the speech engine and refresh the notifications button
 * from the shared preferences file "LearnEnglishDatabase". That file also holds the consent value
 * that picks personalized or non-personalized ad requests, and the counter that decides when
 * leaving the screen shows an interstitial.
 */
package com.elviren.learnenglish;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class OOpenActivity extends AppCompatActivity {

    /**
     * Extra keys for the launching intent: only NOTIFICATIONS_MODE reads the text from
     * ENGLISH_SENTENCE and ARAB_SENTENCE, and every other mode reads a row index SENTENCES_NUM
     * from table SENTENCES_TABLE.
     */
    public static final String SENTENCES_MODE = "SentencesMode";
    public static final String SENTENCES_TABLE = "SentencesTable";
    public static final String SENTENCES_NUM = "SentencesNum";
    public static final String ENGLISH_SENTENCE = "EnglishSentences";
    public static final String ARAB_SENTENCE = "ArabSentences";
    public static final String WIDGET_MODE = "Widget";
    public static final String NOTIFICATIONS_MODE = "Notifications";
    /**
     * Replaced in onResume and shut down in onDestroy; speak and stop calls reach whichever engine
     * the field holds at that moment.
     */
    private TextToSpeech speech;
    private TextView editEnglish;
    private TextView editArab;
    /**
     * A loaded ad ready to show; it is null before the first load finishes, after a failed load
     * and once shown, so each loaded ad is shown at most once.
     */
    private InterstitialAd MyInterstitialAd; // интерстициальная реклама
    private Button btnNotifications;
    private ZipBaseClass base;
    private static final String OPEN_ACTIVITY_TAG = "OPEN_TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // скрытие бар навигации
        View decorView = getWindow().getDecorView();
        // With the sticky flag, a swipe only reveals the navigation bar for a moment before it
        // hides again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.o_open_activity);

        Toolbar toolbar = findViewById(R.id.open_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.open_details));

        Bundle bundle = getIntent().getExtras();
        // The extras are required: launching without them throws here instead of failing later on
        // a null bundle.
        Objects.requireNonNull(bundle);
        String mode = bundle.getString(SENTENCES_MODE);
        base = new ZipBaseClass(getApplicationContext());
        String englishSentence;
        String arabSentence;

        if (mode.equals(NOTIFICATIONS_MODE)) {
            englishSentence = getIntent().getExtras().getString(ENGLISH_SENTENCE);
            arabSentence = getIntent().getExtras().getString(ARAB_SENTENCE);
        } else {
            String table = getIntent().getExtras().getString(SENTENCES_TABLE);
            int sentenceNum = getIntent().getExtras().getInt(SENTENCES_NUM);

            // проверка таблицы
            ZipDataBaseHelper sqlHelper = new ZipDataBaseHelper(getApplicationContext());
            try {
                // A failure here is only logged, and the getData calls below still run against
                // whatever database exists.
                sqlHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<String> arrayEnglishSentences = sqlHelper.getData(table, "english");
            // Both columns come from the same table, and the code reads them by the same index to
            // form a sentence and its translation.
            ArrayList<String> arrayArabSentences = sqlHelper.getData(table, "other");

            // Проверка категории на верное кол-во фраз
            if (sentenceNum >= arrayEnglishSentences.size()) {
                base.longMessage(getString(R.string.base_error));
                // Example: a 10-row table asked for index 12 shows the error message and falls
                // back to row 0.
                sentenceNum = 0;
            }

            // A table with no rows leaves both sentences empty behind the error message.
            englishSentence = arrayEnglishSentences.isEmpty() ? "" : arrayEnglishSentences.get(sentenceNum);
            arabSentence = arrayArabSentences.isEmpty() ? "" : arrayArabSentences.get(sentenceNum);
        }

        editEnglish = findViewById(R.id.open_english);
        editArab = findViewById(R.id.open_arab);
        btnNotifications = findViewById(R.id.open_notifications);


        editEnglish.setText(englishSentence);
        editArab.setText(arabSentence);

        // Если запрос из виджета, то убираем кнопку уведомлений
        if (mode.equals(WIDGET_MODE)) btnNotifications.setVisibility(View.GONE);

        // Установка синтезатора речи
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // The callback reads the field when it fires, so it configures the engine stored there
            // at that time, not necessarily the one this call built.
            if (status != TextToSpeech.ERROR) speech.setLanguage(base.getLocale());
            else base.shortMessage(getString(R.string.base_speech_error));
        });

        // Установка скорости речи
        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // The rate defaults to 0.8 when "Speech_Speed" was never saved.
        speech.setSpeechRate(appPrefs.getFloat("Speech_Speed", 0.8f));

        // Sets the button label and background from the saved notifications state.
        notificationsButtonMode();

        //показываем рекламу
        MobileAds.initialize(this, initializationStatus -> {
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    // Create personalized banner ads
                    createPersonalizedBannerAd();
                    // Create personalized interstitial ad
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    // Create non-personalized banner ads
                    createNonPersonalizedBannerAd();
                    // Create non-personalized interstitial ad
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback stops so speech does not continue after the screen is left.
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // The counter is read with default 1, and an ad is shown when it is a multiple of 5; the
        // counter is then advanced, so stored values 5, 10 and so on trigger the ad.
        int showAdNum = appPrefs.getInt("Show Ad num", 1);
        if (showAdNum % 5 == 0) showInterstitialAd(); //показ рекламы каждые 5 раз
        replaceAdsNum(); // увеличение счетчика рекламы на 1
    }


    @Override
    protected void onResume() {
        super.onResume();
        // скрытие бар навигации
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        // onResume also runs right after onCreate, so this engine replaces the one built there,
        // which is shut down first. The field always holds the newest engine.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) speech.setLanguage(base.getLocale());
            else base.shortMessage(getString(R.string.base_speech_error));
        });
        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        speech.setSpeechRate(appPrefs.getFloat("Speech_Speed", 0.8f));
        // Re-run on every return, for example from the notification settings screen, where the
        // state may have changed.
        notificationsButtonMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping keeps the engine alive for when the screen returns; only onDestroy releases it.
        if (speech.isSpeaking()) speech.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }


    //метод вспомогательный, для работы с рекламой
    private int getAdMobEUConsentState() {
        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // With no saved choice the value is 0, which the callers treat as consent to personalized
        // ads.
        return appPrefs.getInt("EU Consent", 0);
    }

    //обновление счетчика реклам
    private void replaceAdsNum() {
        int adsNum;
        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        adsNum = appPrefs.getInt("Show Ad num", 0);
        // The counter cycles through 1 to 99: a stored 99 becomes 1, so after an ad at 95, the
        // next one comes at 5.
        if (adsNum < 99) adsNum += 1;
        else adsNum = 1;
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putInt("Show Ad num", adsNum);
        editor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // These extras go into the AdMob adapter's network bundle on each non-personalized
        // request, banner and interstitial alike.
        extras.putString("npa", "1");
        return extras;
    }


    private void createPersonalizedBannerAd() {
        // Both banner variants load into the same view and differ only in the extras on the
        // request.
        AdView adView = findViewById(R.id.open_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView adView = findViewById(R.id.open_banner);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        adView.loadAd(adRequest);
    }


    private void createPersonalizedInterstitialAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        loadInterstitialAd(interstitialRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(interstitialRequest);
    }

    private void loadInterstitialAd(AdRequest interstitialRequest) {
        // The ad unit id comes from a string resource; the callbacks fire later, and the field is
        // set only when a load succeeds.
        InterstitialAd.load(this, String.valueOf(getString(R.string.admob_interstitial)), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(OPEN_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // The next ad is requested with the consent value at dismissal
                                // time, so a consent change made between shows applies to the
                                // following ad.
                                switch (getAdMobEUConsentState()) {
                                    case 0:
                                    case 1:
                                        // Create personalized interstitial ad
                                        createPersonalizedInterstitialAd();
                                        break;
                                    case 2:
                                    case 3:
                                        // Create non-personalized interstitial ad
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                }
                            }


                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when ad fails to show.
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                MyInterstitialAd = null; // присвоить null после показа объявления интерститатель, внимание
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(OPEN_ACTIVITY_TAG, loadAdError.getMessage());
                        // No retry happens here; a new interstitial is requested only after a
                        // dismissed ad or when the screen is created again.
                        MyInterstitialAd = null;
                    }

                }
        );
    }


    public void showInterstitialAd() {
        // Callers may call this at any time: when no ad is ready it only logs.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    //===================================================

    /**
     * Смена режима кнопки уведомления
     */
    private void notificationsButtonMode() {
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // With notifications on, the button offers to stop them; otherwise it shows the settings
        // label and the second button style.
        if (preferences.getBoolean("Notifications_State", false)) {
            btnNotifications.setText(R.string.open_stop_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_one);
        } else {
            btnNotifications.setText(R.string.settings_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_two);
        }
    }


    //=============== ПРИ НАЖАТИИ НА ДАННОЙ КНОПОЧКЕ ================

    /**
     * Нажатие на кнопку "уведомления"
     */
    public void openNotifications(View view) {

        SharedPreferences appPrefs = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // When notifications are on, this turns them off in place; when they are off, it only
        // opens the settings screen and changes no saved state here.
        boolean status = appPrefs.getBoolean("Notifications_State", false);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent;
        intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        if (status) { // Если разрешено
            // The cancel matches an alarm set with a PendingIntent for the same receiver and
            // request code 0; an alarm registered with a different code would stay scheduled.
            am.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)); // отмена оповещений

            SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
            // Every notification flag, including the sound flag, is cleared together so no
            // interval stays marked as active.
            editor.putBoolean("Notifications_State", false);
            editor.putBoolean("Notification_One_Hour", false);
            editor.putBoolean("Notification_Six_Hour", false);
            editor.putBoolean("Notification_Twelve_Hour", false);
            editor.putBoolean("Notification_Per_Day", false);
            editor.putBoolean("Notifications_Sound", false);
            editor.apply();

            Toast.makeText(OOpenActivity.this, getString(R.string.notifications_stop_done), Toast.LENGTH_SHORT).show();

        } else { // Если не разрешено

            // идем в нужную нам Activity
            startActivity(new Intent(OOpenActivity.this, DNotificationSettingsActivity.class));
        }
        // Смена режима кнопки
        notificationsButtonMode();
    }


    /**
     * Нажатие на кнопку "озвучка"
     */
    public void openSpeech(View view) {
        // Only the English text is spoken; QUEUE_FLUSH drops anything queued, and "en" is the
        // utterance id.
        if (speech.isSpeaking()) speech.stop();
        String text = editEnglish.getText().toString();
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "en");
    }


    /**
     * Нажатие на кнопку "настройки"
     */
    public void openSoundSettings(View view) {
        // A new speech rate saved there is applied when onResume rebuilds the engine on return.
        startActivity(new Intent(OOpenActivity.this, ESoundSettingsActivity.class));
    }


    /**
     * Нажатие на кнопку "скопировать"
     */
    public void openCopy(View view) {

        // The ad is attempted before the connectivity check, so it can show even when the copy is
        // refused.
        showInterstitialAd();

        if (base.isConnected()) {
            // Текст для отправки
            String textToCopy = editEnglish.getText().toString() + "\n"
                    + editArab.getText().toString() + "\n\n"
                    + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2)
                    + "\n" + getString(R.string.app_link);

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(getString(R.string.app_name), textToCopy);
            // The app name is the clip label; the copy replaces whatever the clipboard held
            // before.
            clipboardManager.setPrimaryClip(clipData);

            base.shortMessage(getString(R.string.base_copy_done));

        } else {

            base.longMessage(getResources().getString(R.string.base_net));

        }

    }


    /**
     * Нажатие на кнопку "поделиться"
     */
    public void openShare(View view) {
        if (base.isConnected()) {
            // Unlike copy, sharing shows the ad only when connected.
            showInterstitialAd();

            String textToSend = editEnglish.getText().toString() + "\n"
                    + editArab.getText().toString() + "\n\n"
                    + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2)
                    + "\n" + getString(R.string.app_link);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, textToSend);
            // A chooser lets the user pick the receiving app each time instead of a remembered
            // default.
            startActivity(Intent.createChooser(intent, (getString(R.string.main_share_by))));

        } else {

            base.longMessage(getResources().getString(R.string.base_net));

        }
    }


    /**
     * Нажатие на кнопку "закрыть"
     */
    public void openClose(View view) {
        // Closing goes through the back-press path, so it also stops speech and advances the ad
        // counter.
        onBackPressed();
    }
}
