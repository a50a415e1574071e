/*
 * Shows a screen of social-media buttons, each of which opens a confirmation dialog that, on yes,
 * sends an ACTION_VIEW intent for the chosen link. onCreate builds the wait and confirm dialogs.
 * loadData then reads the four links once from the Firebase node named by FIRE_INFORMATION and
 * puts them in place of the built-in defaults. A button handler copies one link into base_link,
 * and the dialog's yes button reads it, so base_link must be set before base_dialog is shown. A
 * counter in the "Show Ad num" preference decides whether an interstitial ad is loaded in onCreate
 * and shown on Back.
 */
package com.elviren.learnenglish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class FSocialMediaActivity extends AppCompatActivity {

    private static final String SOCIAL_ACTIVITY_TAG = "SOCIAL_TAG";

    //Firebase keys
    public static final String FIRE_KID_FACEBOOK = "Social Facebook";
    private static final String FIRE_KID_TWITTER = "Social Twitter";
    private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
    private static final String FIRE_KID_YOUTUBE = "Social Youtube";
    /**
     * Parent node in the Firebase database; each FIRE_KID_ key names one of its children, which
     * holds a link string.
     */
    public static final String FIRE_INFORMATION = "Applications Links";

    /**
     * Links offered by the four buttons, each starting from a default and overwritten by loadData
     * when the node exists; base_link holds whichever one the last tapped button chose and is what
     * the yes button opens.
     */
    private String
            facebook_link = "https://store.example/apps/dev?id=0000000000000000000",
            instagram_link = "https://store.example/apps/dev?id=0000000000000000000",
            twitter_link = "https://store.example/apps/dev?id=0000000000000000000",
            youtube_link = "https://store.example/apps/dev?id=0000000000000000000",
            base_link = "https://store.example/apps/dev?id=0000000000000000000";

    /**
     * wait_dialog covers the Firebase fetch; base_dialog asks for confirmation before the link is
     * opened outside the activity.
     */
    private Dialog
            wait_dialog,
            base_dialog;

    /**
     * Used for the connectivity checks and for the short and long messages shown when there is no
     * connection.
     */
    private ZipBaseClass warning;
    /**
     * Null until an interstitial loads, and null again after it is shown or fails to load;
     * showInterstitialAd tests it.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode with the navigation bar hidden; the same flags are reapplied in
        // onResume and whenever either dialog closes, so the activity returns to this mode after
        // each one.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.f_social_media_activity);

        setSupportActionBar(findViewById(R.id.social_toolbar));

        // requireNonNull fails at once if the toolbar was not installed as the action bar; the
        // next line then uses it unchecked.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_social_media));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        warning = new ZipBaseClass(getApplicationContext());

        wait_dialog = new Dialog(FSocialMediaActivity.this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        // Outside touches are ignored, so the wait screen stays up until one of loadData's
        // callbacks cancels it.
        wait_dialog.setCanceledOnTouchOutside(false);
        // Restores the immersive flags however the dialog goes away, whether it is cancelled by
        // Back or by code, or dismissed.
        wait_dialog.setOnCancelListener(dialog ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait_dialog.setOnDismissListener(dialog ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        base_dialog = new Dialog(FSocialMediaActivity.this);
        base_dialog.setContentView(R.layout.private_dialog_base);
        base_dialog.setCanceledOnTouchOutside(false);
        base_dialog.setOnCancelListener(dialog ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        base_dialog.setOnDismissListener(dialog ->
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // The message is the same for every button; only base_link changes between them.
        TextView text = base_dialog.findViewById(R.id.dialog_base_message);
        Button yes = base_dialog.findViewById(R.id.dialog_base_ok);
        Button no = base_dialog.findViewById(R.id.dialog_base_no);

        text.setText(getString(R.string.dialog_social));

        // Closes the dialog first, then hands base_link to whatever app handles the URI.
        yes.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(base_link));
            if (base_dialog.isShowing()) base_dialog.cancel();
            startActivity(intent);
        });

        no.setOnClickListener(view -> {
            if (base_dialog.isShowing()) base_dialog.cancel();
        });

        // The fetch starts here, so a tap that comes before it completes uses the default link.
        loadData();

        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        // Defaults to 1 when nothing is stored, so a first visit never loads an ad.
        int this_num = preferences.getInt("Show Ad num", 1);

        // Ads load only on visits where the counter is a multiple of 5 (5, 10, … 95). The counter
        // does not change before Back, so the same check in onBackPressed passes on that visit and
        // shows the ad.
        if (this_num % 5 == 0) {
            MobileAds.initialize(this, initializationStatus -> {
                // Stored consent states 0 and 1 request a personalized ad, 2 and 3 a
                // non-personalized one; any other value loads nothing and leaves MyInterstitialAd
                // null.
                switch (getAdMobEUConsentState()) {
                    case 0:
                    case 1:
                        createPersonalizedInterstitialAd();
                        break;

                    case 2:
                    case 3:
                        createNonPersonalizedInterstitialAd();
                        break;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity begins to finish before the ad or counter step below.
        super.onBackPressed();
        SharedPreferences preferences = getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
        int this_num = preferences.getInt("Show Ad num", 1);

        // On a counter multiple of 5 the ad is shown and onAdShowedFullScreenContent advances the
        // counter, or showInterstitialAd and onAdFailedToShowFullScreenContent do when no ad
        // shows. Otherwise it advances here, so a visit counts once either way.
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
        // Defaults to 0, which makes onCreate request personalized ads.
        return preferences.getInt("EU Consent", 0);
    }

    /**
     * Adds one to the stored counter and wraps, so it stays within 1..99: 4 becomes 5, and 99
     * becomes 100, which is reset to 1. A missing value reads as 0 and is stored as 1. apply()
     * writes to disk asynchronously, but the in-memory preferences hold the new value at once.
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
        // An "npa" value of "1" is the AdMob network extra that asks for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().
                addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }

    /**
     * Keeps the loaded ad in MyInterstitialAd for showInterstitialAd(). On a load failure the
     * field is null, so Back logs and counts the visit instead of showing anything.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous. If the user presses Back before onAdLoaded runs,
        // showInterstitialAd finds the field null and only counts the visit.
        InterstitialAd.load(this, getString(R.string.admob_interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;

                        Log.i(SOCIAL_ACTIVITY_TAG, "Interstitial ad is loaded");
                        // The callbacks are attached before any show(), so the counter step on a
                        // shown ad or a failed show is never missed.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                replaceAdsNum();
                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared because an interstitial can be shown only once.
                                MyInterstitialAd = null;
                                replaceAdsNum();
                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SOCIAL_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else {
            replaceAdsNum();
            Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    private void loadData() {
        // Without a connection nothing is fetched and the default links stay; a long message is
        // shown instead.
        if (warning.isConnected()) {
            wait_dialog.show();

            DatabaseReference base_links = FirebaseDatabase.getInstance().getReference().child(FIRE_INFORMATION);
            // Reads the node a single time; no listener remains attached afterwards.
            base_links.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // All four children must be present: a missing key makes requireNonNull throw
                    // inside this callback before the wait dialog is cancelled.
                    if (dataSnapshot.exists()) {
                        facebook_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_FACEBOOK).getValue()).toString();
                        twitter_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_TWITTER).getValue()).toString();
                        instagram_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_INSTAGRAM).getValue()).toString();
                        youtube_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_YOUTUBE).getValue()).toString();
                    } else Toast.makeText(FSocialMediaActivity.this, R.string.base_data, Toast.LENGTH_SHORT).show();

                    // Runs after both the loaded case and the missing-node case, so the wait
                    // screen closes either way.
                    if (wait_dialog.isShowing()) wait_dialog.cancel();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(SOCIAL_ACTIVITY_TAG, databaseError.getMessage());
                    if (wait_dialog.isShowing()) wait_dialog.cancel();
                }
            });
        } else warning.longMessage(getString(R.string.base_net));
    }

    /**
     * Checks connectivity again at tap time because opening the link needs the network; the other
     * three handlers follow the same pattern for their own link.
     */
    public void socialFacebook(View view) {
        if (warning.isConnected()) {
            if (facebook_link != null) {
                base_link = facebook_link;
                base_dialog.show();
            } else loadData();
        } else warning.shortMessage(getString(R.string.base_net));
    }

    public void socialTwitter(View view) {
        if (warning.isConnected()) {
            if (twitter_link != null) {
                base_link = twitter_link;
                base_dialog.show();
            } else loadData();
        } else warning.shortMessage(getString(R.string.base_net));
    }

    public void socialInstagram(View view) {
        if (warning.isConnected()) {
            if (instagram_link != null) {
                base_link = instagram_link;
                base_dialog.show();
            } else loadData();
        } else warning.shortMessage(getString(R.string.base_net));
    }

    public void socialYoutube(View view) {
        if (warning.isConnected()) {
            if (youtube_link != null) {
                base_link = youtube_link;
                base_dialog.show();
            } else loadData();
        } else warning.shortMessage(getString(R.string.base_net));
    }

    /**
     * Routes the on-screen back control through onBackPressed so that it shares the ad and counter
     * logic.
     */
    public void socialBack(View view) {
        onBackPressed();
    }
}
