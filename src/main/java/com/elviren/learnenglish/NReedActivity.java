/*
 * Shows one entry picked in MSectionsDoubleActivity: it looks up the text for the received title
 * and section, then fills the title and description views. The "S_Story" section also offers
 * reading aloud through TextToSpeech and copying to the clipboard. The speech engine is rebuilt on
 * each resume with the stored Speech_Speed and shut down on destroy, and speech is stopped on stop
 * and on back. An interstitial is requested on every visit and requested again after each
 * dismissal; it is shown on back when the received list position is a multiple of five, and before
 * every story copy.
 */
package com.elviren.learnenglish;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.io.IOException;
import java.util.Objects;

public class NReedActivity extends AppCompatActivity {

    /**
     * Description columns: plain sections use description, and stories use the descriptions_en and
     * descriptions_oth pair.
     */
    private static final String DOUBLE_SQLITE_DESCRIPTION = "description";
    private static final String DOUBLE_SQLITE_DESCRIPTION_EN = "descriptions_en";
    private static final String DOUBLE_SQLITE_DESCRIPTION_AR = "descriptions_oth";
    private static final String REED_ACTIVITY_TAG = "REED_TAG";

    /**
     * Filled by the load callback and cleared once shown or after a failed load, so
     * showInterstitialAd can tell whether an ad is ready.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Replaced in onResume, and the init lambdas read this field rather than a local copy.
     */
    private TextToSpeech speech;
    private TextView title, descriptions;
    private String extra_section;
    private ZipBaseClass base;
    /**
     * The initial 1 is overwritten in onCreate; getInt returns 0 when the extra is missing, and 0
     * counts as a multiple of five.
     */
    private int ads_num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.n_reed_activity);

        Bundle extras = getIntent().getExtras();
        Objects.requireNonNull(extras);
        String extra_title = extras.getString(MSectionsDoubleActivity.DOUBLE_EXTRA_TITLE);
        extra_section = getIntent().getExtras().getString("SECTION_NAME");
        Bundle extra_ads = getIntent().getExtras();
        Objects.requireNonNull(extra_ads);
        // Holds the list position from MSectionsDoubleActivity, not the shared visit counter that
        // screen keeps in preferences.
        ads_num = extra_ads.getInt("Extra Ads Num");

        title = findViewById(R.id.reed_title);
        descriptions = findViewById(R.id.reed_description);
        Button back = findViewById(R.id.reed_back);
        LinearLayout layout_others = findViewById(R.id.reed_story_layout);
        // Used for the speech locale, short and long messages, and the connectivity check before
        // copying.
        base = new ZipBaseClass(getApplicationContext());

        ZipDataBaseHelper dataBaseHelper = new ZipDataBaseHelper(getApplicationContext());

        try {
            // Prepares the database before the getOne lookups below; an IOException is only
            // printed.
            dataBaseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The language can only be set in the asynchronous init callback; on ERROR a short message
        // is shown and no language is set.
        speech = new TextToSpeech(getApplicationContext(), initStatus -> {
            if (initStatus != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        SharedPreferences shared_sp = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // The rate is set right after construction, before init completes; 0.8 is used when no
        // Speech_Speed is saved, which is slower than the normal rate of 1.0.
        speech.setSpeechRate(shared_sp.getFloat("Speech_Speed", 0.8f));

        // In S_Story the received title is a titles_oth value, so all three lookups match on the
        // titles_oth column.
        if (extra_section.equals("S_Story")) {
            // Stories hide the plain back button and show the layout that holds the story
            // controls.
            back.setVisibility(View.GONE);
            layout_others.setVisibility((View.VISIBLE));

            String desc_ar = dataBaseHelper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_AR, "titles_oth", extra_title);
            String desc_en = dataBaseHelper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_EN, "titles_oth", extra_title);
            // The English title comes first and the other title second, the same order as on the
            // list button.
            String title_other = dataBaseHelper.getOne(extra_section, "titles_en", "titles_oth", extra_title) + "\n" + extra_title;

            title.setText(title_other);
            // The spoken and copied text both come from this view, so they hold both descriptions,
            // English first.
            descriptions.setText(desc_en + "\n" + desc_ar);

        } else {
            back.setVisibility(View.VISIBLE);
            layout_others.setVisibility((View.GONE));

            // Any section other than S_Story is looked up by the titles column and shows a single
            // description.
            String description = dataBaseHelper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION, "titles", extra_title);
            title.setText(extra_title);
            descriptions.setText(description);
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
            // Same consent mapping as the list screen, but here the interstitial is requested on
            // every visit and not only on some visits.
            switch (getAdMobEUConsentState()) {
                // These get a Non-Personalized ad.
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
                // Get a Personalized ad.
                case 1:
                case 0:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Speech is stopped so it does not go on after the screen is left.
        if (speech.isSpeaking()) {
            speech.stop();
        }
        // Example: position 5 gives 5 % 5 == 0, and the ad shows if one has loaded; position 6
        // shows nothing. No counter is written here.
        if (ads_num % 5 == 0) {
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // A new engine is built on each resume, so the stored Speech_Speed is read again every
        // time this screen returns. The engine made before is shut down first.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), initStatus -> {
            if (initStatus != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        SharedPreferences shared_sp = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Reads the rate saved by the sound settings screen, so a change made there takes effect
        // when this screen resumes.
        speech.setSpeechRate(shared_sp.getFloat("Speech_Speed", 0.8f));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only speech is stopped here; the engine is kept until onResume replaces it or onDestroy
        // shuts it down.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last engine built in onResume.
        speech.shutdown();
    }

    /**
     * Returns 0 when no consent value is stored, which takes the personalized branch.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences shared = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        return shared.getInt("EU Consent", 0);
    }

    /**
     * An "npa" value of "1" marks an AdMob request as non-personalized.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.reed_banner);
        // Initialize a new Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load ads into Banner Ads.
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.reed_banner);
        // Initialize a new non-Personalized Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        // Load ads into Banner Ads.
        mAdView.loadAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        // Initialize a new Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load ads into Interstitial Ads.
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        // Initialize a new non-Personalized Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        // Load ads into Interstitial Ads.
        loadInterstitialAd(adRequest);
    }

    /**
     * The load is asynchronous; until onAdLoaded runs, MyInterstitialAd stays null and a show
     * request only logs.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        // Load an ad.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // called after an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(REED_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed; load the next ad.
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                        // Requests a new interstitial with the current consent
                                        // value, so a later copy or back press has one to show.
                                        switch (getAdMobEUConsentState()) {
                                            // These get a Non-Personalized ad.
                                            case 2:
                                            case 3:
                                                createNonPersonalizedInterstitialAd();
                                                break;
                                            // Get a Personalized ad.
                                            case 1:
                                            case 0:
                                                createPersonalizedInterstitialAd();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        MyInterstitialAd = null;
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(REED_ACTIVITY_TAG, loadAdError.getMessage());
                        // After a failed load no further request is made on this visit, so later
                        // show calls only log.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // Shows only a loaded, unshown ad; otherwise a log line is the only effect.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(REED_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    public void reedBack(View view) {
        // Routes the on-screen back button through onBackPressed, so speech stops and the ad rule
        // applies the same way.
        onBackPressed();
    }

    public void reedSpeech(View view) {
        // Only stories are read aloud; QUEUE_FLUSH drops any queued utterance, and "en" is passed
        // as the utterance id.
        if (extra_section.equals("S_Story")) {
            if (speech.isSpeaking()) {
                speech.stop();
            }
            String text = descriptions.getText().toString();
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "en");
        }
    }

    public void reedCopy(View view) {
        if (extra_section.equals("S_Story")) {
            // The interstitial, if loaded, is shown before the connectivity check, so it appears
            // even when the copy is refused offline.
            this.showInterstitialAd();
            if (base.isConnected()) {
                // The copied text is the title, the description, a divider, two share lines and
                // the app link, in that order.
                String copy_item = title.getText().toString() + "\n"
                        + descriptions.getText().toString() + "\n\n" + getString(R.string.base_divider) + "\n"
                        + getString(R.string.main_share_text_1)+ "\n"
                        + getString(R.string.main_share_text_2) + "\n"
                        + getString(R.string.app_link);
                ClipboardManager clipboard = (ClipboardManager)
                        this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), copy_item);
                // Replaces the current clipboard content; the label is the app name.
                clipboard.setPrimaryClip(clip);
                base.shortMessage(this.getString(R.string.base_copy_done));
            } else {
                base.longMessage(this.getResources().getString(R.string.base_net));
            }
        }
    }

    public void reedSound(View view) {
        // Speech-rate changes made there reach this screen through the rebuild in onResume.
        Intent intent = new Intent(this, ESoundSettingsActivity.class);
        startActivity(intent);
    }

}
