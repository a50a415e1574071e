/*
 * Settings screen that opens the notification and sound screens, opens external pages (Play Store
 * rating, an app listing, a privacy link), and drafts emails addressed to an address read from
 * Firebase Realtime Database. On creation it hides the navigation bar, builds one shared wait
 * dialog, and, when the "Show Ad num" counter in shared preferences is a multiple of 5,
 * initializes Mobile Ads and loads an interstitial whose personalization follows the stored "EU
 * Consent" value. Pressing back shows that interstitial on ad visits or advances the counter on
 * other visits. The ad's own shown-callback advances the counter after display. Every handler that
 * opens a dialog first checks connectivity and reapplies immersive mode when the dialog closes.
 */
package com.elviren.learnenglish;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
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

/**
 * Ad state lives in the MyInterstitialAd field between onCreate and the back press; link and mail
 * targets are fetched fresh from the database on every confirm tap rather than cached.
 */
public class CSettingsActivity extends AppCompatActivity {
    private static final String SETTINGS_ACTIVITY_TAG = "SETTINGS_ACTIVITY";
    /**
     * Child key under "Applications Links" whose value is opened as a URI by settingsPrivacy.
     */
    private static final String FIRE_KID_PRIVACY = "Developer Privacy";
    /**
     * Child key under "Applications Links" whose value becomes the recipient of all three email
     * drafts; it is public while the privacy key is private.
     */
    public static final String FIRE_KID_MAIL = "Developer Mail";
    /**
     * Holds a loaded interstitial from its load callback until it is shown or fails to load, when
     * it is reset to null; showInterstitialAd relies on that null check to tell whether an ad is
     * ready.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Shared helper for the connectivity check and short messages used by every link and email
     * handler.
     */
    private ZipBaseClass base;
    /**
     * One wait dialog is reused by every database fetch; each fetch outcome cancels it before
     * doing anything else, and its cancel and dismiss listeners put the screen back into immersive
     * mode.
     */
    private Dialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // إخفاء شريط التنقل مع وضع الشاشة الكاملة (HIDE_NAVIGATION | IMMERSIVE)
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The layout must be set before the toolbar lookup on the next line, or findViewById would
        // return null.
        setContentView(R.layout.c_settings_activity);
        setSupportActionBar(findViewById(R.id.settings_toolbar));
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to
        // exist; requireNonNull makes a missing toolbar fail here with a clear exception instead
        // of later.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.main_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Built from the application context so the helper does not hold on to this activity.
        base = new ZipBaseClass(getApplicationContext());
        wait = new Dialog(this);
        wait.setContentView(R.layout.private_dialog_wait);
        // Blocking outside touches keeps the wait dialog up until a database callback cancels it.
        wait.setCanceledOnTouchOutside(false);
        // Showing a dialog can bring back the system bars, so both closing paths reapply the same
        // flags used in onCreate.
        wait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        /*
                     في حال كانت رقم الإعلان تساوي 5 أو أي رقم يقبل القسمة على 5 سيتم إظهار الإعلان
         */
        SharedPreferences Show_Ad_Num = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Defaults to 1 when the key has never been written, so a first visit is not an ad visit
        // because 1 % 5 is not 0.
        int AdNumber = Show_Ad_Num.getInt("Show Ad num", 1);
        // Only visits where the counter is 5, 10, 15 and so on pay the cost of initializing the
        // ads SDK and loading an ad.
        if (AdNumber % 5 == 0) {
            // Loading starts inside the initialization callback so no ad request goes out before
            // the SDK reports it is ready.
            MobileAds.initialize(this, initializationStatus -> {
                // The consent value decides the request type: 0 or 1 builds a normal request, 2 or
                // 3 builds a non-personalized one, and any other value matches no case, so no ad
                // is loaded.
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
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the counter is read again here rather than kept from
        // onCreate, so it reflects any change made during the visit.
        super.onBackPressed();
        SharedPreferences Show_Ad_Num = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        int AdNumber = Show_Ad_Num.getInt("Show Ad num", 1);
        // On an ad visit the counter is not advanced here; the ad's shown-callback does that, so
        // if no ad was ready the counter stays on the multiple of 5 and the next visit tries
        // again.
        if (AdNumber % 5 == 0) {
            showInterstitialAd();
        } else {
            // On a non-ad visit the counter moves one step, e.g. 4 becomes 5 so the next visit
            // loads an ad.
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen or app can restore the system bars, so immersive mode is
        // reapplied on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // دالة لإرجاع حالة الكائن الخاص بالجمهور الأوربي
    private int getAdMobEUConsentState() {
        SharedPreferences EuConsent = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Missing consent data reads as 0, which onCreate's switch treats as the personalized
        // case.
        return EuConsent.getInt("EU Consent", 0);
    }

    // دالة لتحديث رقم الإعلانات في التطبيق
    private void replaceAdsNum() {
        SharedPreferences Show_Ad_Num = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
        // Unlike the reads in onCreate and onBackPressed, this one defaults to 0, so a first write
        // stores 1.
        int AdNumber = Show_Ad_Num.getInt("Show Ad num", 0);
        // Keeps the counter in 1 to 99: e.g. 98 becomes 99, but 99 + 1 is not below 100, so it
        // wraps to 1 and the next ad visit is 5.
        if (AdNumber + 1 < 100) {
            AdNumber++;
        } else {
            AdNumber = 1;
        }
        SharedPreferences.Editor editor = Show_Ad_Num.edit();
        editor.putInt("Show Ad num", AdNumber);
        // apply writes to disk in the background, and the in-memory value is visible to later
        // reads straight away.
        editor.apply();
    }

    // دالة لحفظ خاصية عدم التخصيص من جوجل قبل ظهور الإعلان
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads "npa" = "1" as a request for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        // A plain request with no extras lets the ad network serve personalized ads.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        // Same request as the personalized one plus the extras bundle from getBundleAds.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAdForOne(adRequest);
    }

    // دالة لتحميل الإعلان الخاص بعمليات الإظهار
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous; the ad unit id comes from a string resource, and the result
        // reaches only the callbacks below, so MyInterstitialAd stays null until onAdLoaded runs.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Stored so showInterstitialAd can find it when the user presses back.
                MyInterstitialAd = interstitialAd;
                Log.i(SETTINGS_ACTIVITY_TAG, "Interstitial ad is loaded");
                // The full-screen callback is attached before any show call so the shown event
                // always advances the counter.
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An interstitial can be shown once, so the reference is dropped as soon
                        // as it is on screen.
                        MyInterstitialAd = null;
                        // Advancing the counter only after a successful show means a visit whose
                        // ad never appeared keeps its multiple of 5, e.g. 10 stays 10 until an ad
                        // is actually displayed and then becomes 11.
                        replaceAdsNum();
                        Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SETTINGS_ACTIVITY_TAG, loadAdError.getMessage());
                // Clearing the field makes a later back press log that no ad was ready instead of
                // showing a stale ad.
                MyInterstitialAd = null;
            }
        });
    }

    // دالة لإظهار الإعلان
    public void showInterstitialAd() {
        // Null when no load was started (non-ad visit or unknown consent value), when loading
        // failed or is still running, or after the ad was already shown.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    // ---------------------------------------
    // دالة لإظهار صفحة الإعمادات الخاصة بالإشعارات
    public void settingsNotifications(View v) {
        // Opens the notification settings screen without a connectivity check, since it needs no
        // network.
        startActivity(new Intent(CSettingsActivity.this, DNotificationSettingsActivity.class));
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعمادات الخاصة بالأصوات والنظام
    public void settingsSound(View v) {
        startActivity(new Intent(CSettingsActivity.this, ESoundSettingsActivity.class));
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعدادات الخاصة بالروابط
    public void settingsSocialMedia(View v) {
        // Screens and links that need the network are gated on the helper's connectivity check;
        // offline, only a short message is shown.
        if (base.isConnected()) {
            startActivity(new Intent(CSettingsActivity.this, FSocialMediaActivity.class));
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعدادات الخاصة بتقييم التطبيق
    public void settingsRateUs(View v) {
        if (base.isConnected()) {
            // A new dialog is built on each tap from the shared base layout; only the message text
            // differs between the handlers that use it.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            // Same immersive-mode restore as for the wait dialog, so cancelling through either
            // button or the back key hides the navigation bar again.
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            // The message is set before show so the dialog never appears with the layout's
            // placeholder text.
            messageView.setText(getString(R.string.dialog_rate));
            dialog.show();
            // Listeners are attached after show; they capture the dialog so each button can close
            // it.
            ok.setOnClickListener(v1 -> {
                // Builds the store listing URL from this app's own package name, so it follows
                // whatever package the app is installed under.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // The isShowing check avoids cancelling a dialog that has already been closed,
                // e.g. by a quick double tap.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The dialog is closed first so it is not left behind when the store or browser
                // returns to this screen.
                startActivity(i);
            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعدادات الخاصة بالتطبيقات الأخرى
    public void settingsMoreApps(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            messageView.setText(getString(R.string.dialog_more));
            dialog.show();
            ok.setOnClickListener(v1 -> {
                // Unlike the rating link, this target comes from a string resource.
                String url = getString(R.string.app_more);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                startActivity(i);
            });
            // Declining just closes the dialog; nothing else happens.
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإرسال طلب تطبيق من خلال الإيميل
    public void settingsOrderApp(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            messageView.setText(getString(R.string.dialog_email));
            dialog.show();
            ok.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The confirm dialog is closed before the wait dialog is shown, so only one dialog
                // is on screen during the database read.
                wait.show();
                DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                // Reads the recipient address stored under "Applications Links" and the public
                // mail key.
                DatabaseReference mailRef = db.child("Applications Links").child(FIRE_KID_MAIL);
                // A single-value listener fetches the node once and then detaches itself, so later
                // database changes do not open more email drafts.
                mailRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing node leads to the data-error message instead of an empty
                        // recipient.
                        if (snapshot.exists()) {
                            // The stored value is turned into text whatever its type, and that
                            // text becomes the recipient address.
                            String openMail = Objects.requireNonNull(snapshot.getValue()).toString();
                            String subject = getString(R.string.settings_want_app);
                            // The body is built from string resources in a fixed order with blank
                            // lines between sections, and ends with the app name between two
                            // divider lines.
                            String message = getString(R.string.settings_order_app_0) + "\n" +
                                    getString(R.string.settings_order_app_1) + "\n" +
                                    getString(R.string.settings_order_app_2) + "\n\n" +
                                    getString(R.string.settings_order_app_3) + "\n\n" +
                                    getString(R.string.settings_order_app_4) + "\n\n" +
                                    getString(R.string.settings_order_app_5) + "\n" +
                                    getString(R.string.base_divider) + "\n" +
                                    getString(R.string.settings_order_app_6) + "\n" +
                                    getString(R.string.settings_order_app_7) + "\n\n" +
                                    getString(R.string.settings_order_app_8) + "\n\n" +
                                    getString(R.string.settings_order_app_9) + "\n\n" +
                                    getString(R.string.base_divider) + "\n" +
                                    getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email
                            // apps; the recipient, subject and body travel as extras instead of in
                            // the URI.
                            Intent e = new Intent(Intent.ACTION_SENDTO);
                            e.setData(Uri.parse("mailto:"));
                            // EXTRA_EMAIL expects an array of addresses, here holding just the
                            // fetched one.
                            e.putExtra(Intent.EXTRA_EMAIL, new String[]{openMail});
                            e.putExtra(Intent.EXTRA_SUBJECT, subject);
                            e.putExtra(Intent.EXTRA_TEXT, message);
                            // The wait dialog is cancelled in every outcome (found, missing,
                            // cancelled) so it can never stay stuck on screen.
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // A chooser is shown each time, so the user picks the email app and no
                            // default is remembered.
                            startActivity(Intent.createChooser(e, getString(R.string.main_choose_mail)));
                        } else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // The wait dialog is closed before the message so the message is not
                            // hidden behind it.
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعدادات الخاصة بسياسية الخصوصية
    public void settingsPrivacy(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            messageView.setText(getString(R.string.dialog_privacy));
            dialog.show();
            ok.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                wait.show();
                DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                // Same single fetch as the email handlers, but from the privacy key, and the value
                // is opened as a URI.
                DatabaseReference privacyRef = db.child("Applications Links").child(FIRE_KID_PRIVACY);
                privacyRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // The stored text is passed straight to Uri.parse, so it must be a
                            // full URI that some app can handle with ACTION_VIEW.
                            String privacyLink = Objects.requireNonNull(snapshot.getValue()).toString();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(privacyLink));
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // Launched only after the wait dialog is closed, matching the email
                            // flows.
                            startActivity(i);
                        } else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإظهار صفحة الإعدادات الخاصة بإعطاء اراء عن الفكرة من خلال الإيميل
    public void settingsFeedback(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            // Uses the same confirm text as the app-request handler; only the draft built after
            // the fetch is different.
            messageView.setText(getString(R.string.dialog_email));
            dialog.show();
            ok.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                wait.show();
                DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                DatabaseReference mailRef = db.child("Applications Links").child(FIRE_KID_MAIL);
                mailRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String openMail = Objects.requireNonNull(snapshot.getValue()).toString();
                            String newApp = getString(R.string.app_name);
                            // The subject places the app name between two string-resource parts.
                            String subject = getString(R.string.settings_report_1) + newApp + getString(R.string.settings_report_2);
                            // The body has three message sections separated by blank lines, then
                            // the same divider and app name footer as the other drafts.
                            String message = getString(R.string.settings_report_message_1) + "\n\n" +
                                    getString(R.string.settings_report_message_2) + "\n\n" +
                                    getString(R.string.settings_report_message_3) + "\n\n" +
                                    getString(R.string.base_divider) + "\n" +
                                    getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            Intent e = new Intent(Intent.ACTION_SENDTO);
                            e.setData(Uri.parse("mailto:"));
                            e.putExtra(Intent.EXTRA_EMAIL, new String[]{openMail});
                            e.putExtra(Intent.EXTRA_SUBJECT, subject);
                            e.putExtra(Intent.EXTRA_TEXT, message);
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            startActivity(Intent.createChooser(e, getString(R.string.main_choose_mail)));
                        } else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // ----------------------------------------
    // دالة لإرجاع المستخدم للصفحة السابقة
    public void settingsBack(View v) {
        // Reuses the back-press logic so the on-screen back button also shows a pending ad or
        // advances the counter.
        onBackPressed();
    }

    // ----------------------------------------
    // دالة لإظهار  صفحة الإعدادات الخاصة بالرسالة التي سترسل عند خيار وفاة المستخدم
    public void settingsMercy(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView messageView = dialog.findViewById(R.id.dialog_base_message);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            // Shares the email confirm text with the other email handlers.
            messageView.setText(getString(R.string.dialog_email));
            dialog.show();
            ok.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                wait.show();
                DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                DatabaseReference mailRef = db.child("Applications Links").child(FIRE_KID_MAIL);
                mailRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Reads the same preferences file as the ad counter, here for the
                            // stored English and Arabic user names.
                            SharedPreferences pre = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE);
                            // Colons are replaced with spaces, so the fallback "Unknown User:"
                            // appears in the draft as "Unknown User ".
                            String userEng = pre.getString("English_Username", "Unknown User:").replace(":", " ");
                            String userArab = pre.getString("Arab_Username", "مستخدم غير معروف:").replace(":", " ");
                            // The device's ANDROID_ID from secure settings is put into the body so
                            // the draft can be linked to this device.
                            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            String openMail = Objects.requireNonNull(snapshot.getValue()).toString();
                            String newApp = getString(R.string.app_name);
                            // Subject uses its own title string but the same second part as the
                            // feedback subject, with the app name between them.
                            String subject = getString(R.string.settings_mercy_title) + newApp + getString(R.string.settings_report_2);
                            // Both user names go on their own lines after the second section and
                            // the device id after the third, followed by the fourth section and
                            // the shared footer.
                            String message = getString(R.string.settings_mercy_message_1) + "\n\n" +
                                    getString(R.string.settings_mercy_message_2) + "\n" + userArab + "\n" + userEng + "\n\n" +
                                    getString(R.string.settings_mercy_message_3) + "\n" + deviceId + "\n\n" +
                                    getString(R.string.settings_mercy_message_4) + "\n\n" +
                                    getString(R.string.base_divider) + "\n" +
                                    getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            Intent e = new Intent(Intent.ACTION_SENDTO);
                            e.setData(Uri.parse("mailto:"));
                            e.putExtra(Intent.EXTRA_EMAIL, new String[]{openMail});
                            e.putExtra(Intent.EXTRA_SUBJECT, subject);
                            e.putExtra(Intent.EXTRA_TEXT, message);
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            // The user still has to confirm sending in their email app; nothing is
                            // sent from here.
                            startActivity(Intent.createChooser(e, getString(R.string.main_choose_mail)));
                        } else {
                            if (wait.isShowing()) {
                                wait.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                        Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                    }
                });
            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            // Offline, no dialog is built and only the network message is shown.
            base.shortMessage(getString(R.string.base_net));
        }
    }
}
