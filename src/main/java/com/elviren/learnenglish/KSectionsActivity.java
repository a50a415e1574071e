/*
 * Lists the section titles of one SQLite archive table and opens the sentences screen for the
 * tapped row. onCreate builds the table name from the incoming section extra, reads a title column
 * and a parallel column of table names, and the adapter joins them by row position. Ad state lives
 * in the "LearnEnglishDatabase" preferences: "Show Ad num" is a counter that decides when an
 * interstitial is loaded and shown, and "EU Consent" picks personalized or non-personalized
 * requests. The counter moves forward either on back or when an interstitial has been shown.
 */
package com.elviren.learnenglish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.Objects;

public class KSectionsActivity extends AppCompatActivity {

    // Intent Key And Sqlite Archive Column Names
    public static final String EXTRA_SQLITE_TABLE_NAME = "TABLE_NAME";
    /**
     * Column holding the table name for each row; these values are passed on to
     * LSentencesActivity.
     */
    public static final String EXTRA_SQLITE_SECTIONS = "sections";
    public static final String EXTRA_SQLITE_TITLES_EN = "titles_en";
    /**
     * This column is read for every display language other than English.
     */
    public static final String EXTRA_SQLITE_TITLES_AR = "titles_oth";
    // Sqlite Archive Suffix And Section Intent Key
    private static final String EXTRA_SQLITE_ARCHIVE = "_Archive";
    /**
     * The value under this key gets "_Archive" appended to name the table to query, so "X" becomes
     * "X_Archive".
     */
    public static final String EXTRA_SQLITE_SECTION = "SECTION_NAME";
    // Activity Tag For logs
    private static final String SECTIONS_ACTIVITY_TAG = "SECTIONS_TAG";
    // Extra Ads Key to Sentences
    public static final String EXTRA_ADS_NUM = "Extra Ads Num";
    // Array List for sqlite table names
    private ArrayList<String> tablesArray;
    // Interstitial Ad Global Variables
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Go To Full Screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.k_sections_activity);

        // Get string extras of intent
        Bundle bundle = getIntent().getExtras();
        // Throws NullPointerException when the intent carries no extras, so the caller must always
        // supply the section extra.
        Objects.requireNonNull(bundle);
        // If the key is missing, getString returns null and the table name becomes "null_Archive".
        String section_name = bundle.getString(EXTRA_SQLITE_SECTION) + EXTRA_SQLITE_ARCHIVE;

        // Getting Tools
        ListView listSections = findViewById(R.id.sections_list);
        ZipDataBaseHelper helper = new ZipDataBaseHelper(getApplicationContext());
        // An IOException is only printed, and the queries below still run against whatever
        // database is present.
        try {helper.createDatabase();}
        catch (IOException e) {e.printStackTrace();}

        // Getting Data From Sqlite
        ArrayList<String> titlesArray;
        // getDisplayLanguage names the language in the default locale's own language, so only the
        // exact name "English" selects titles_en; any other locale reads titles_oth.
        if (getResources().getConfiguration().locale.getDisplayLanguage().equals("English"))
            titlesArray = helper.getFullData(section_name, EXTRA_SQLITE_TITLES_EN);
        else
            titlesArray = helper.getFullData(section_name, EXTRA_SQLITE_TITLES_AR);
        // This list must line up row for row with titlesArray, because the click handler looks up
        // the table by the title's position.
        tablesArray = helper.getFullData(section_name, EXTRA_SQLITE_SECTIONS);

        // Set List Adapter to Show Data
        listSections.setAdapter(new MySectionsAdapter(titlesArray));

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            // Current Show Ad Num - By Default 1
            SharedPreferences getPreferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
            // Defaults to 1 when nothing is stored, and 1 % 5 is not 0, so no interstitial is
            // loaded on the first visit.
            int adsNum = getPreferences.getInt("Show Ad num", 1);
            // Getting European Union Consent
            int EUStatue = getAdMobEUConsentState();

            // States 0 and 1 allow personalized ads, 2 and 3 get non-personalized ads
            switch (EUStatue) {
                // The switch has no default branch, so a stored consent value outside 0 to 3 loads
                // neither a banner nor an interstitial.
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    // An interstitial is loaded only when the counter is a multiple of 5, matching
                    // the check in onBackPressed that shows it. At 5 it is loaded here and shown
                    // on back. At 4 nothing loads, and back raises the counter to 5.
                    if (adsNum % 5 == 0)
                        createNonPersonalizedInterstitialAd();
                    break;
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    if (adsNum % 5 == 0)
                        createPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the activity first; the ad logic below runs after that.
        super.onBackPressed();
        // Show Interstitial Ad
        int adsNum = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE).getInt("Show Ad num", 1);
        // At a multiple of 5 the counter is not raised here; it moves only once
        // onAdShowedFullScreenContent runs. If the ad was not ready, the counter stays on the
        // multiple and the next visit tries again.
        if (adsNum % 5 == 0) showInterstitialAd();
        else replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Go To Full Screen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Get AdMob Consent State From 'LearnEnglishDatabase'
     */
    private int getAdMobEUConsentState() {
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        return preferences.getInt("EU Consent", 0);
    }

    /**
     * To Set Another Ads Up To '100',
     * Then Apply '1' Value When it's '100' Or Over It
     */
    private void replaceAdsNum() {
        SharedPreferences getPreferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Unlike the other reads, the default here is 0, so the first write with nothing stored
        // saves 1.
        int ads_num = getPreferences.getInt("Show Ad num", 0) + 1;
        // Wraps the counter so it never stores 100. From 99 the sum is 100, and 1 is saved
        // instead.
        if (ads_num >= 100) ads_num = 1;

        SharedPreferences.Editor editor = getPreferences.edit();
        editor.putInt("Show Ad num", ads_num);
        // apply writes to disk in the background, but later getInt calls see the new value at
        // once.
        editor.apply();
    }

    /* Start Class Function For Ad Code */
    /**
     * Non-Personalized Ad
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads; both non-personalized
        // builders attach this bundle.
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * AdMob Banner Ad
     */
    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner view must exist in k_sections_activity, or loadAd would be called on null.
        AdView mAdView = findViewById(R.id.sections_banner);
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        AdView mAdView = findViewById(R.id.sections_banner);
        mAdView.loadAd(adRequest);
    }

    /**
     * Interstitial Ad Methods
     */
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAdForOne(adRequest);
    }

    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous, so MyInterstitialAd stays null until onAdLoaded runs, and
        // showInterstitialAd called before then only logs.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Set the ad reference to null so you don't show the ad a second time.
                                MyInterstitialAd = null;
                                // Raising the counter here moves it off the multiple of 5, so one
                                // interstitial is shown per five steps.
                                replaceAdsNum();
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_ACTIVITY_TAG, loadAdError.getMessage());
                        // Clearing the reference makes a later back press log instead of showing
                        // an ad.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Function To Show Interstitial Ad
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }
    /* End Class Function For Ad Code */

    /**
     * ListView Adapter Class
     */
    private class MySectionsAdapter extends BaseAdapter {

        /**
         * The size of this list sets the row count; tablesArray is indexed with the same
         * positions.
         */
        private final ArrayList<String> array_titles;

        MySectionsAdapter(ArrayList<String> titles) {
            array_titles = titles;
        }

        @Override
        public int getCount() {
            return array_titles.size();
        }

        @Override
        public Object getItem(int position) {
            return array_titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused.
            View myView = getLayoutInflater().inflate(R.layout.private_design_section, null);
            // Getting Tools
            Button button_section = myView.findViewById(R.id.design_section_button);
            // Give Values to the Tools
            button_section.setText(array_titles.get(position));

            button_section.setOnClickListener(v -> {
                Intent i = new Intent(getApplicationContext(), LSentencesActivity.class);
                // Passes the table name found at the same index as the tapped title.
                i.putExtra(EXTRA_SQLITE_TABLE_NAME, tablesArray.get(position));
                // The row position becomes the sentences screen's ad number, which shows an
                // interstitial when the number is a multiple of 5, as for rows 0, 5 and 10.
                i.putExtra(EXTRA_ADS_NUM, position);
                startActivity(i);
            });

            //And now return it, so it will be drawn
            return myView;
        }
    }

    /**
     * OnClick Button Listener to back
     */
    public void sectionsBack(View v) {onBackPressed();}
}
