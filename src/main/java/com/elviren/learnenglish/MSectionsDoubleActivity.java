/*
 * Lists the titles of one section, read through ZipDataBaseHelper, as a column of buttons, and
 * each button opens NReedActivity for its title. The SECTION_NAME extra picks the layout of the
 * list. "S_Grammar" gets single titles from the titles column and a visible tabular-grammar
 * button, and any other section gets paired titles_oth/titles_en titles. A visit counter kept in
 * shared preferences under "Show Ad num" links onCreate, onBackPressed and replaceAdsNum: an
 * interstitial is requested only when the counter is a multiple of five, it is shown on back, and
 * the counter moves on after a plain back press or once that ad has shown.
 */
package com.elviren.learnenglish;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.Objects;

public class MSectionsDoubleActivity extends AppCompatActivity {

    /**
     * Column names passed to ZipDataBaseHelper.getData; NReedActivity writes "titles_oth" and
     * "titles_en" again as literals for its story lookup, so a rename here must be matched there.
     */
    public static final String DOUBLE_SQLITE_TITLES = "titles";
    public static final String DOUBLE_SQLITE_TITLES_EN = "titles_en";
    public static final String DOUBLE_SQLITE_TITLES_AR = "titles_oth";
    /**
     * Key for the tapped title sent to NReedActivity, which reads it through this same constant.
     */
    public static final String DOUBLE_EXTRA_TITLE = "DOUBLE_EXTRA_TITLE";
    private static final String SECTIONS_DOUBLE_ACTIVITY_TAG = "SECTIONS_DOUBLE_TAG";

    /**
     * Filled only by the asynchronous load callback; it is null before the load completes, after a
     * failed load and once the ad has shown, and showInterstitialAd checks for that.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Kept as a field because the adapters' click handlers forward it to NReedActivity long after
     * onCreate returns.
     */
    private String sectionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onResume sets the same flags again,
        // since the system can clear them while the screen is away.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.m_sections_double_activity);

        Bundle extras = getIntent().getExtras();
        // Stops with a NullPointerException when the activity starts without extras; the
        // SECTION_NAME value itself must be present too, because equals is called on it next.
        Objects.requireNonNull(extras);
        sectionName = extras.getString("SECTION_NAME");

        ListView sectionsDoubleList = findViewById(R.id.sections_double_list);
        Button grammar = findViewById(R.id.tabular_grammar_btn);

        // Only the grammar section reveals the button that leads to tabularGrammar; otherwise it
        // keeps the visibility set in the layout.
        if (sectionName.equals("S_Grammar")) {
            grammar.setVisibility(View.VISIBLE);
        }

        ZipDataBaseHelper dataBaseHelper = new ZipDataBaseHelper(getApplicationContext());

        try {
            // Prepares the database before any getData call; an IOException is only printed, and
            // the queries below still run.
            dataBaseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!sectionName.equals("S_Grammar")) {
            // MyStoryAdapter reads these two lists by the same position, so both must come back in
            // the same row order; the row count follows the titles_oth list.
            ArrayList<String> titlesOther = dataBaseHelper.getData(sectionName, DOUBLE_SQLITE_TITLES_AR);
            ArrayList<String> titlesEnglish = dataBaseHelper.getData(sectionName, DOUBLE_SQLITE_TITLES_EN);

            MyStoryAdapter myStoryAdapter = new MyStoryAdapter(titlesOther, titlesEnglish);
            sectionsDoubleList.setAdapter(myStoryAdapter);
        } else {
            ArrayList<String> titleArrayList = dataBaseHelper.getData(sectionName, DOUBLE_SQLITE_TITLES);

            MyGrammarAdapter myGrammarAdapter = new MyGrammarAdapter(titleArrayList);
            sectionsDoubleList.setAdapter(myGrammarAdapter);
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
            // The counter defaults to 1 here, so a first visit requests no interstitial because 1
            // % 5 is not 0.
            SharedPreferences shared = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
            int adsNum = shared.getInt("Show Ad num", 1);
            // Stored consent 2 or 3 gives non-personalized requests, 0 or 1 gives personalized
            // ones, and any other value requests no ads.
            switch (getAdMobEUConsentState()) {
                // These get a Non-Personalized ad.
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    // Example: counter 10 gives 10 % 5 == 0, so an interstitial is preloaded for
                    // onBackPressed to show; counters 6 to 9 skip it.
                    if (adsNum % 5 == 0) {
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
                // Get a Personalized ad.
                case 1:
                case 0:
                    createPersonalizedBannerAd();
                    if (adsNum % 5 == 0) {
                        createPersonalizedInterstitialAd();
                    }
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences shared = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Same test as in onCreate, so a show is tried only on a visit that requested an ad. On a
        // multiple of five the counter is not moved here but in onAdShowedFullScreenContent, so
        // when no ad loaded the value stays and the next visit requests one again.
        int adsNum = shared.getInt("Show Ad num", 1);
        if ((adsNum % 5) == 0) {
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns 0 when no consent value is stored, and 0 falls into the personalized branch of both
     * switches.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences shared = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        return shared.getInt("EU Consent", 0);
    }

    /**
     * Adds one to the visit counter and wraps it: 4 becomes 5, and 99 becomes 100, which is reset
     * to 1, so a written value stays within 1 to 99. An unset counter is read as 0 here and
     * written as 1.
     */
    private void replaceAdsNum() {
        int adsNum;
        SharedPreferences shared = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        adsNum = shared.getInt("Show Ad num", 0);
        adsNum = adsNum + 1;
        if (adsNum < 100) {
            // non need
        } else {
            adsNum = 1;
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("Show Ad num", adsNum);
        editor.apply();
    }

    /**
     * An "npa" value of "1" attached through AdMobAdapter marks the request as non-personalized;
     * both non-personalized builders use this bundle.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd() {
        // Loads into the banner view of this screen's layout; the banner always gets a request,
        // whatever the counter value.
        AdView mAdView = findViewById(R.id.sections_double_banner);
        // Initialize a new Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load ads into Banner Ads.
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.sections_double_banner);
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
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        // Initialize a new non-Personalized Ad Request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        // Load ads into Interstitial Ads.
        loadInterstitialAdForOne(adRequest);
    }

    /**
     * The load is asynchronous, so MyInterstitialAd stays null until onAdLoaded runs, and a back
     * press before that only logs.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Load an ad.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // called after an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // The callbacks are attached before any show, so the counter update in
                        // onAdShowedFullScreenContent runs for every display.
                        MyInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        MyInterstitialAd = null;
                                        // Moves the counter past the multiple of five only after
                                        // the ad has appeared, so the next visit loads no
                                        // interstitial.
                                        replaceAdsNum();
                                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, loadAdError.getMessage());
                        // Clears any earlier reference so showInterstitialAd logs instead of
                        // showing after a failed load.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // Shows the ad only when a load has completed and it has not been shown yet; otherwise
        // only a log line is written.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Opens KSectionsActivity with the fixed section key "G_A" rather than this screen's section.
     */
    public void tabularGrammar(View view) {
        Intent intent = new Intent(getApplicationContext(), KSectionsActivity.class);
        intent.putExtra("SECTION_NAME", "G_A");
        startActivity(intent);
    }

    /**
     * Sends the on-screen back button through onBackPressed, so it follows the same ad and counter
     * path as the system back key.
     */
    public void sectionsDoubleBack(View view) {
        onBackPressed();
    }

    /** grammar simple **/
    private class MyGrammarAdapter extends BaseAdapter {

        /**
         * Grammar titles from the titles column; a row's position is its index in this list.
         */
        private final ArrayList<String> array_titles;

        MyGrammarAdapter(ArrayList<String> titles) {
            this.array_titles = titles;
        }

        @Override
        public int getCount() {
            return array_titles.size();
        }

        @Override
        public Object getItem(int i) {
            return array_titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is not reused; each row
            // holds one button.
            view = getLayoutInflater().inflate(R.layout.private_design_section_double, null);

            Button btn = view.findViewById(R.id.design_section_double_button);
            btn.setText(array_titles.get(i));

            // The row position goes out as "Extra Ads Num", and NReedActivity shows its
            // interstitial on back when it is a multiple of five, for example positions 0, 5 and
            // 10.
            btn.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), NReedActivity.class);
                intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles.get(i));
                intent.putExtra("SECTION_NAME", sectionName);
                intent.putExtra("Extra Ads Num", i);
                startActivity(intent);
            });

            return view;
        }
    }

    /** story english and other **/
    private class MyStoryAdapter extends BaseAdapter {

        /**
         * array_titles_ar receives the titles_oth column and array_titles_tr the titles_en column,
         * and both are read with the same position.
         */
        private final ArrayList<String> array_titles_ar;
        private final ArrayList<String> array_titles_tr;

        MyStoryAdapter(ArrayList<String> titles_ar, ArrayList<String> titles_tr) {
            this.array_titles_ar = titles_ar;
            this.array_titles_tr = titles_tr;
        }

        @Override
        public int getCount() {
            // The count comes from the titles_oth list; the titles_en list needs at least as many
            // entries, or getView throws for the missing positions.
            return array_titles_ar.size();
        }

        @Override
        public Object getItem(int i) {
            return array_titles_ar.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.private_design_section_double, null);

            Button btn = view.findViewById(R.id.design_section_double_button);
            // The English title is shown above the other title, separated by a newline.
            btn.setText(array_titles_tr.get(i) + "\n" + array_titles_ar.get(i));

            btn.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), NReedActivity.class);
                // Sends the titles_oth value, because NReedActivity finds S_Story rows by matching
                // the titles_oth column.
                intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles_ar.get(i));
                intent.putExtra("SECTION_NAME", sectionName);
                intent.putExtra("Extra Ads Num", i);
                startActivity(intent);
            });

            return view;
        }
    }

}
