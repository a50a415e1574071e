/*
 * Shows the English sentences of one SQLite table with their translations, and offers
 * text-to-speech, share and copy on each row plus a button that speaks the whole list. The table
 * name from KSectionsActivity chooses the rows, shows the exam entry for "S_C_" tables, and
 * becomes an "S_Q_" name for PExamActivity. One TextToSpeech field is shared by the row listeners
 * and the activity's buttons; it is rebuilt with the stored speech rate in onResume and shut down
 * in onDestroy. The row position passed in as ads_num decides whether an interstitial shows when
 * the screen is left. Interstitials load in onCreate and reload after each dismissal, and share
 * and copy show one when it is ready.
 */
package com.elviren.learnenglish;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Objects;

public class LSentencesActivity extends AppCompatActivity {

    // Shared Preferences Constant
    private static final String DATABASE_TEXT_DIALOG = "First_Text_Dialog";
    // Sqlite Column Names
    public static final String EXTRA_SQLITE_ENGLISH = "english";
    /**
     * Column holding the translation of each sentence; it is read into arabic_array.
     */
    public static final String EXTRA_SQLITE_ARAB = "other";
    // Class Globals
    private int ads_num = 1;
    private String tableName;
    /**
     * Kept as a field so sentencesSpeech can speak the whole list.
     */
    private ArrayList<String> english_array;
    // Activity Tag For logs
    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_TAG";
    // Base Tools Object
    private ZipBaseClass base;
    /**
     * onResume replaces this instance, and the click listeners read the field when clicked, so
     * they always use the current engine.
     */
    private TextToSpeech speech;
    // Interstitial Ad Global Variables
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go To Full Screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.l_sentences_activity);

        // Get Table Name
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(bundle);
        // Must not be null, because startsWith and replace are later called on it.
        tableName = bundle.getString(KSectionsActivity.EXTRA_SQLITE_TABLE_NAME);

        // Show Ads
        // Bundle.getInt returns 0 when the extra is absent. Since 0 counts as a multiple of 5, the
        // interstitial is then shown on leaving.
        ads_num = bundle.getInt(KSectionsActivity.EXTRA_ADS_NUM);

        // Checking For First Run
        SharedPreferences getFirstPreferences = getSharedPreferences("LearnEnglishFirst", Context.MODE_PRIVATE);
        // Defaults to true, so the notice appears the first time this screen opens.
        boolean isFirst = getFirstPreferences.getBoolean(DATABASE_TEXT_DIALOG, true);
        if (isFirst) {
            Dialog dialogAdvice = new Dialog(this);
            dialogAdvice.setContentView(R.layout.private_dialog_notice);
            // Touching outside cannot close the dialog; the done button or back cancels it.
            dialogAdvice.setCanceledOnTouchOutside(false);

            // Go To Full Screen
            dialogAdvice.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            // Both listeners restore full screen after the dialog closes. Cancelling also
            // dismisses, so a tap on the button runs both.
            dialogAdvice.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            // Get texts and button from the layout
            TextView dialogTitle = dialogAdvice.findViewById(R.id.dialog_notice_title);
            TextView dialogMessage = dialogAdvice.findViewById(R.id.dialog_notice_message);
            Button dialogButton = dialogAdvice.findViewById(R.id.dialog_notice_button);

            dialogTitle.setText(R.string.base_notice);
            dialogMessage.setText(R.string.dialog_text_advice);
            dialogButton.setText(R.string.base_done);
            dialogButton.setOnClickListener(view -> dialogAdvice.cancel());
            dialogAdvice.show();

            // Change States After Showing the Dialog
            SharedPreferences.Editor editor = getFirstPreferences.edit();
            // The flag is saved right after show(), not when the dialog closes, so leaving without
            // tapping done still counts as seen.
            editor.putBoolean(DATABASE_TEXT_DIALOG, false);
            editor.apply();
        }

        // Getting Tools
        ListView listSentences = findViewById(R.id.sentences_list);
        // Only "S_C_" tables make this view visible; otherwise it keeps the layout's own
        // visibility.
        FrameLayout examSection = findViewById(R.id.sentences_exam);

        // Show Exam Button For 'S_C_' Tables
        if (tableName.startsWith("S_C_"))
            examSection.setVisibility(View.VISIBLE);

        // Initialize Base Class
        base = new ZipBaseClass(getApplicationContext());

        // Initialize Text To Speech
        speech = new TextToSpeech(getApplicationContext(), i -> {
            // Engine start-up is asynchronous; the language is set only when the status is not
            // ERROR, and a failure shows a short message.
            if (i != TextToSpeech.ERROR)
                speech.setLanguage(base.getLocale());
            else
                base.shortMessage(getString(R.string.base_speech_error));
        });
        // Set Speech Speed Rate
        SharedPreferences getPreferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Falls back to a rate of 0.8 when no "Speech_Speed" value is stored.
        speech.setSpeechRate(getPreferences.getFloat("Speech_Speed", (float) 0.8));

        // Opening Sqlite Class and get data
        ZipDataBaseHelper helper = new ZipDataBaseHelper(getApplicationContext());
        // getData must return parallel lists, because the adapter reads the translation at the
        // same position as the English sentence.
        english_array = helper.getData(tableName, EXTRA_SQLITE_ENGLISH);
        ArrayList<String> arabic_array = helper.getData(tableName, EXTRA_SQLITE_ARAB);

        // Settings Tools
        listSentences.setAdapter(new MyAdapter(english_array, arabic_array));

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            // Getting European Union Consent
            int EUStatue = getAdMobEUConsentState();

            // States 0 and 1 allow personalized ads, 2 and 3 get non-personalized ads
            switch (EUStatue) {
                // As in KSectionsActivity, a consent value outside 0 to 3 loads no ads. Here the
                // interstitial is loaded whatever ads_num is; ads_num only gates showing it.
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the activity; speech is then stopped so it does not go on after
        // the screen closes.
        super.onBackPressed();

        // Stop Speech
        if (speech.isSpeaking()) speech.stop();

        // Row positions 0, 5, 10 and so on show the loaded interstitial when leaving by back.
        if (ads_num % 5 == 0) showInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Go To Full Screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Initialize Text To Speech, after shutting down the engine made before
        speech.shutdown();
        // Shutting down the old engine before building a new one releases it, and the new engine
        // reads any "Speech_Speed" stored since, for example after ESoundSettingsActivity.
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR)
                speech.setLanguage(base.getLocale());
            else
                base.shortMessage(getString(R.string.base_speech_error));
        });
        // Set Speech Speed Rate
        SharedPreferences getPreferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(getPreferences.getFloat("Speech_Speed", (float) 0.8));
    }

    @Override
    protected void onStop() {
        // onStop also runs when another screen covers this one, such as the share chooser, sound
        // settings or the exam, so speech stops then too.
        super.onStop();

        // Stop Speech
        if (speech.isSpeaking()) speech.stop();

        // Show Interstitial Ad
        if (ads_num % 5 == 0) showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine that onResume created last.
        super.onDestroy();

        // Release Text To Speech
        speech.shutdown();
    }

    /**
     * Get AdMob Consent State From 'LearnEnglishDatabase'
     */
    private int getAdMobEUConsentState() {
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        return preferences.getInt("EU Consent", 0);
    }

    /* Start Class Function For Ad Code */
    /**
     * Non-Personalized Ad
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
    /**
     * AdMob Banner Ad
     */
    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.sentences_banner);
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        AdView mAdView = findViewById(R.id.sentences_banner);
        mAdView.loadAd(adRequest);
    }

    /**
     * Interstitial Ad Methods
     */
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Load another ad after it's dismissed
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // The local variable holds the consent state, not an ad count; it
                                // reloads the same kind of interstitial so a later share, copy or
                                // back finds a fresh ad.
                                int adsNum = getAdMobEUConsentState();
                                switch (adsNum) {
                                    case 2:
                                    case 3:
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                    case 0:
                                    case 1:
                                        createPersonalizedInterstitialAd();
                                        break;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Set the ad reference to null so you don't show the ad a second time.
                                MyInterstitialAd = null;
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SENTENCES_ACTIVITY_TAG, loadAdError.getMessage());
                        // Clearing the reference makes showInterstitialAd log instead of showing.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Function To Show Interstitial Ad
     */
    public void showInterstitialAd() {
        // Called from back, onStop, share and copy; each only shows an ad that has already
        // finished loading.
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }
    /* End Class Function For Ad Code */

    /**
     * ArrayList to String converter method
     */
    public static String convertArrayToString(ArrayList<String> list) {
        // An empty list returns "".
        String str = "";
        if (list.size() > 0) {
            StringBuilder stringItem = new StringBuilder();
            for (String item : list)
                stringItem.append(item).append("\n");
            // Drops the last newline, so ["a", "b"] becomes "a\nb" and not "a\nb\n".
            stringItem.deleteCharAt(stringItem.length() - 1);
            str = stringItem.toString();
        }
        return str;
    }

    /**
     * ListView Adapter Class
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Sets the row count; array_arab is indexed by the same positions.
         */
        private final ArrayList<String> array_english;
        private final ArrayList<String> array_arab;

        MyAdapter(ArrayList<String> english, ArrayList<String> arab) {
            array_english = english;
            array_arab = arab;
        }

        @Override
        public int getCount() {
            return array_english.size();
        }

        @Override
        public Object getItem(int position) {
            return array_english.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused.
            View myView = getLayoutInflater().inflate(R.layout.private_design_sentences, null);
            // Getting Tools
            TextView english = myView.findViewById(R.id.design_sentences_english);
            TextView arab = myView.findViewById(R.id.design_sentences_arab);
            // Give Values to the Tools
            english.setText(array_english.get(position));
            arab.setText(array_arab.get(position));
            // Getting Buttons From The Layout
            FrameLayout speechBtn = myView.findViewById(R.id.design_sentences_speech);
            FrameLayout shareBtn = myView.findViewById(R.id.design_sentences_share);
            FrameLayout copyBtn = myView.findViewById(R.id.design_sentences_copy);

            speechBtn.setOnClickListener(v -> {
                // Any current utterance is stopped, and QUEUE_FLUSH also drops queued ones, so
                // only this sentence plays.
                if (speech.isSpeaking()) speech.stop();
                String text = array_english.get(position);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "en");
            });

            english.setOnClickListener(v -> {
                if (speech.isSpeaking()) speech.stop();
                String text = array_english.get(position);
                // The English text itself is clickable too. The "gr" argument is only the
                // utterance id; the spoken language comes from setLanguage.
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gr");
            });

            shareBtn.setOnClickListener(view -> {
                // Sharing needs a network connection by base's check; without one only a long
                // message appears. A ready interstitial is shown before the chooser opens.
                if (base.isConnected()) {
                    // Show Interstitial Ad
                    showInterstitialAd();
                    // Combine Your Text
                    String shareText = array_english.get(position) + "\n" +
                            array_arab.get(position) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" +
                            getString(R.string.app_link);

                    // ACTION_SEND with text/plain carries the sentence, its translation, a
                    // divider, two share lines and the app link.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareText);

                    // Show Choose An App Title
                    startActivity(Intent.createChooser(share, getString(R.string.main_share_by)));
                } else base.longMessage(getString(R.string.base_net));
            });

            copyBtn.setOnClickListener(view -> {
                if (base.isConnected()) {
                    // Show Interstitial Ad
                    showInterstitialAd();
                    // Combine Your Text
                    String shareText = array_english.get(position) + "\n" +
                            array_arab.get(position) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" +
                            getString(R.string.app_link);

                    // Copies the same text that share would send, with the app name as the clip
                    // label.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), shareText);
                    clipboard.setPrimaryClip(clip);

                    // The confirmation is shown only after the clip has been set.
                    base.shortMessage(getString(R.string.base_copy_done));
                } else base.longMessage(getString(R.string.base_net));
            });

            //And now return it, so it will be drawn
            return myView;
        }
    }

    /**
     * OnClick Button Listener to back
     */
    public void sentencesBack(View v) {onBackPressed();}

    /**
     * OnClick Button Listener to make speech
     */
    public void sentencesSpeech(View v) {
        // Every sentence is joined with newlines and spoken as one utterance.
        String text = convertArrayToString(english_array);
        if (speech.isSpeaking()) speech.stop();
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "en");
    }

    /**
     * To Choose the speech language
     */
    public void sentencesSoundSettings(View v) {
        // Opening this screen triggers onStop, and onResume later rebuilds the engine.
        Intent i = new Intent(this, ESoundSettingsActivity.class);
        startActivity(i);
    }

    /**
     * OnClick Button Listener to exam
     */
    public void sentencesExam(View v) {
        // replace changes every "S_C_" in the name, not only the prefix; "S_C_Verbs" becomes
        // "S_Q_Verbs".
        String sectionPrefix = tableName.replace("S_C_", "S_Q_");

        Intent i = new Intent(getApplicationContext(), PExamActivity.class);
        // The exam receives the name under the same section key that KSectionsActivity reads.
        i.putExtra(KSectionsActivity.EXTRA_SQLITE_SECTION, sectionPrefix);
        startActivity(i);
    }
}
