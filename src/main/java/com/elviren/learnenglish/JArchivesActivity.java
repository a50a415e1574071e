/*
 * Shows a fixed text, read from an asset file chosen by the device language, along with a banner
 * ad and, every fifth visit, an interstitial. onCreate loads the whole asset into the TextView,
 * then initializes the ad SDK. Inside the SDK's callback it loads the banner on every visit and
 * loads the interstitial only when the "Show Ad num" counter is a multiple of 5. onBackPressed
 * shows that interstitial or, on other visits, advances the counter, which lives in the same
 * preferences file and key that the social screen uses.
 */
package com.elviren.learnenglish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class JArchivesActivity extends AppCompatActivity {

    private static final String ARCHIVES_ACTIVITY_TAG = "ARCHIVES_TAG";
    /**
     * Compared with the locale's display language name to pick the English text.
     */
    public static final String BASE_ENGLISH_LANGUAGE = "English";
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.j_archives_activity);

        setSupportActionBar(findViewById(R.id.archives_toolbar));

        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.main_archives));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView archives = findViewById(R.id.archives_archives);
        // getDisplayLanguage names the language in the default locale, so the check matches only
        // when that name is exactly "English"; any other result picks the second asset.
        String language = getResources().getConfiguration().locale.getDisplayLanguage();

        try {
            InputStream stream;
            if (language.equals(BASE_ENGLISH_LANGUAGE))
                stream = this.getAssets().open("english_archives.txt");
            else stream = this.getAssets().open("arab_archives.txt");

            // available() is taken as the full file size, and a single read() fills the buffer;
            // word_num is the byte count that read returned and is only logged.
            int size = stream.available();
            byte[] buffer = new byte[size];
            int word_num = stream.read(buffer);
            stream.close();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            String this_sentence = new String(buffer);
            archives.setText(this_sentence);
            Log.d(ARCHIVES_ACTIVITY_TAG, String.valueOf(word_num));
        } catch (IOException e) {
            e.printStackTrace();
        }

        MobileAds.initialize(this, initializationStatus -> {
            SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
            // Read inside the initialization callback, so the check uses the counter value current
            // when the ads are requested.
            int this_num = preferences.getInt("Show Ad num", 1);

            // Consent states 0 and 1 make personalized banner and interstitial requests, 2 and 3
            // non-personalized ones; any other value loads no ad at all.
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    if (this_num % 5 == 0) createPersonalizedInterstitialAd();
                    break;

                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    if (this_num % 5 == 0) createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        int this_num = preferences.getInt("Show Ad num", 1);

        // On a multiple of 5, only onAdShowedFullScreenContent advances the counter. If no ad is
        // shown, the counter stays, so the next visit loads an ad and tries again.
        if (this_num % 5 == 0) showInterstitialAd();
        else replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private int getAdMobEUConsentState() {
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        return preferences.getInt("EU Consent", 0);
    }

    /**
     * Same wrap as the social screen: 99 plus 1 reaches 100 and restarts at 1, and a missing value
     * is stored as 1.
     */
    private void replaceAdsNum() {
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        int this_num = preferences.getInt("Show Ad num", 0) + 1;

        if (this_num >= 100) this_num = 1;
        SharedPreferences.Editor put_edit = preferences.edit();
        put_edit.putInt("Show Ad num", this_num);
        put_edit.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Banner requests are made on every visit, whatever the counter holds.
     */
    private void createPersonalizedBannerAd() {
        AdView banner = findViewById(R.id.archives_banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedBannerAd() {
        AdView banner = findViewById(R.id.archives_banner);
        banner.loadAd(new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }

    private void createPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }

    private void loadInterstitialAdForOne(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;

                        Log.i(ARCHIVES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            // The only place where a shown ad advances the counter; clearing the
                            // field keeps the same ad from being shown twice.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                MyInterstitialAd = null;
                                replaceAdsNum();
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(ARCHIVES_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }

    /**
     * Routes the on-screen back control through onBackPressed so that it shares the ad and counter
     * logic.
     */
    public void archivesBack(View view) {
        onBackPressed();
    }
}
