/*
 * Runs the home screen of an English-learning app. It seeds default settings on first launch,
 * prepares a local database and a text-to-speech engine, and sends button taps to lesson, chat,
 * exam, settings and archive screens. The DATABASE_BASE shared preferences file is the shared
 * state: Firebase callbacks, the AdMob consent flow and the click handlers all read and write it.
 * Remote parts (a rotating card of other apps, an image banner, a one-time message link, a
 * blacklist and AdMob banners) are fetched asynchronously, so their results arrive after the
 * lifecycle method that asked for them has returned. onCreate must run first, because it builds
 * the dialogs, views and speech engine that the later lifecycle methods and click handlers use.
 */
package com.elviren.learnenglish;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

// MAIN ACTIVITY
public class BMainActivity extends AppCompatActivity {
    /**
     * Built in onCreate. The code here uses it for connectivity checks, short and long toast
     * messages, and the locale given to the speech engine.
     */
    private ZipBaseClass baseClass;
    /**
     * onResume replaces this engine and onDestroy shuts it down. The dialog lambdas read this
     * field each time they run, so they always reach the engine that is current at that moment.
     */
    private TextToSpeech speech;
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";

    // NAMES
    private String english_username;
    /**
     * Filled, together with english_username, from preferences at the start of mainPublicChat and
     * mainTraining. They are compared against the same "Unknown User:" placeholders that
     * createDatabase and isUserBlocked write.
     */
    private String arab_username;
    /**
     * The address the OK button of moreAppsDialog opens. It starts as a store developer page, and
     * loadPersonalAd, loadMoreAd and the back and next handlers replace it with the link of the ad
     * on display.
     */
    private String my_ad_link = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    /**
     * Index of the ad shown, into all four my_ad_array lists. loadPersonalAd picks it at random,
     * and myAdBack and myAdNext move it by one while keeping it between 0 and the last index.
     */
    private int my_ad_num = 0;
    /**
     * These stay null until a loadMyBanner callback finds the "My Banner" node. myBannerClick
     * checks the base link for null before it touches the link state.
     */
    private String my_banner_link_img, my_banner_link_base, my_banner_state, my_banner_link_state;

    // DATABASE NAME
    public static final String DATABASE_FIRST = "LearnEnglishFirst";
    /**
     * DATABASE_FIRST names a preferences file that holds only the first-use flag. DATABASE_BASE
     * names the file that holds every other setting this class reads or writes.
     */
    public static final String DATABASE_BASE = "LearnEnglishDatabase";
    /**
     * Passed to speak as the utterance ID, not as a language. The language comes from
     * baseClass.getLocale when the engine finishes initialising.
     */
    public static final String BASE_SPEECH_CODE = "en";
    /**
     * Name of the top-level Firebase node under which the "Messages" and "My Banner" data are
     * read. "Blacklist" and "Applications Ads" are read from the database root instead.
     */
    public static final String FIRE_BASE = "Learn English Language";
    /**
     * Preference key for the consent outcome as an int: 0 outside the EEA, 1 personalized, 2
     * non-personalized, 3 unknown, as written by checkForConsent and requestConsent.
     */
    public static final String DATABASE_ADMOB_EU_CONSENT = "EU Consent";
    /**
     * Preference key that createDatabase seeds with 1.
     */
    public static final String DATABASE_SHOW_ADS = "Show Ad num";

    /**
     * All three dialogs are built once in onCreate and reused on every show. The share, rate, exit
     * and banner dialogs are instead created fresh each time they are needed.
     */
    private Dialog dialogWait, dialogSpeech, moreAppsDialog;
    private Button main_chat, main_training;
    private TextView block_message;
    private LinearLayout my_ad_layout;
    private TextView my_ad_name, my_ad_description;
    private ImageView my_ad_img, my_banner_img;
    /**
     * Parallel lists: the same index in all four describes one ad. loadPersonalAd clears and
     * refills them together in the same loop, so their sizes always match.
     */
    private ArrayList<String> my_ad_array_name, my_ad_array_desc, my_ad_array_img, my_ad_array_link;
    /**
     * Device IDs read from the "Blacklist" node, refilled on each onStart. It is empty until the
     * first fetch returns, so the chat checks find no match before then.
     */
    private ArrayList<String> blackList;
    /**
     * Replaced in onCreate with the device's ANDROID_ID, which is compared against the blacklist
     * entries.
     */
    private String userID = "default";
    private FirebaseAuth registerAuth;
    /**
     * Kept in a field because the form loads asynchronously, and onConsentFormLoaded needs this
     * reference to show it.
     */
    private ConsentForm form;

    /**
     * Builds the screen in a fixed order. First the default settings and the local database, then
     * the views, then baseClass (the speech init callback needs it), then the dialogs and the
     * speech engine. Only after that come the network loads and the consent check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            View view = getWindow().getDecorView();
            // IMMERSIVE_STICKY together with HIDE_NAVIGATION hides the navigation bar, which comes
            // back only temporarily when the user swipes from the edge.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // CREATE ACTIVITY
        setContentView(R.layout.b_main_activity);
        // SETUP THE TOOLBAR
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        Objects.requireNonNull(bar).setTitle(getString(R.string.app_name));

        // CREATE DATABASE FIRST
        SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_FIRST, MODE_PRIVATE);
        // The flag lives in its own preferences file and defaults to true, so createDatabase seeds
        // the defaults only on the very first launch. Clearing app data brings the seeding back.
        if (sharedPreferences.getBoolean("IsFirstUse", true)) {
            createDatabase();
            // The flag is cleared only after createDatabase has queued its writes. apply updates
            // the in-memory values at once, so reads later in this onCreate already see the
            // defaults.
            SharedPreferences.Editor first_editor = sharedPreferences.edit();
            first_editor.putBoolean("IsFirstUse", false);
            first_editor.apply();
        }

        // DATABASE EXIST OR CREATE WITH IT
        {
            // Runs on every launch, not just the first. An IOException is only printed, and
            // startup goes on without it.
            ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(getApplicationContext());
            try {
                myDbHelper.createDatabase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // ANDROID_ID is a per-device value, and it is the key that the "idd" entries of the
        // Firebase blacklist are matched against.
        userID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        blackList = new ArrayList<>();

        // INITIALIZATION THE VIEWS
        my_ad_layout = findViewById(R.id.my_ad_layout);
        my_ad_name = findViewById(R.id.my_ad_name);
        my_ad_description = findViewById(R.id.my_ad_description);
        my_ad_img = findViewById(R.id.my_ad_image);
        my_ad_array_name = new ArrayList<>();
        my_ad_array_desc = new ArrayList<>();
        my_ad_array_img = new ArrayList<>();
        my_ad_array_link = new ArrayList<>();
        main_chat = findViewById(R.id.main_chat);
        main_training = findViewById(R.id.main_training);
        block_message = findViewById(R.id.main_block_message);

        // Must be assigned before the TextToSpeech below, because that engine's init callback
        // calls getLocale and shortMessage on it.
        baseClass = new ZipBaseClass(getApplicationContext());

        // CREATE A DIALOG
        dialogWait = new Dialog(this);
        dialogWait.setContentView(R.layout.private_dialog_wait);
        // Touches outside the dialog do not close it. The back key can still cancel it, which
        // fires the listener below.
        dialogWait.setCanceledOnTouchOutside(false);
        // RE-FULL SCREEN BUG
        dialogWait.setOnCancelListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        dialogWait.setOnDismissListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // CREATE A SPEECH TYPE
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                // The language is set only after a successful init. Before that, the engine cannot
                // take a language, so speak calls made too early are not in the chosen locale.
                speech.setLanguage(baseClass.getLocale());
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error));
            }
        });
        // Database Get To Know The Speed
        SharedPreferences speedPref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        // Reads the stored rate, which defaults to 0.8. A rate of 1.0 is normal speed, so the
        // default speaks a little slower.
        speech.setSpeechRate(speedPref.getFloat("Speech_Speed", 0.8F));

        dialogSpeech = new Dialog(this);
        dialogSpeech.setContentView(R.layout.private_dialog_speech);
        dialogSpeech.setCanceledOnTouchOutside(false);
        // INITIALIZATION THE VIEWS
        EditText speechText = dialogSpeech.findViewById(R.id.dialog_speech_edit);
        Button speechSpeak = dialogSpeech.findViewById(R.id.dialog_speech_speech);
        Button speechClose = dialogSpeech.findViewById(R.id.dialog_speech_close);
        dialogSpeech.setOnShowListener(dialog -> {
            // The rate is read again on each show, so a speed changed on the settings screen
            // applies without rebuilding the dialog. The text box is also emptied.
            speech.setSpeechRate(getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getFloat("Speech_Speed", 0.8F));
            speechText.setText("");
        });
        speechClose.setOnClickListener(v -> dialogSpeech.cancel());
        speechSpeak.setOnClickListener(v -> {
            // Stops the current utterance first. QUEUE_FLUSH also drops anything still queued, so
            // only the new text is spoken.
            if (speech.isSpeaking())
                speech.stop();
            String speechString = speechText.getText().toString();
            // An empty field passes an empty string, and nothing is heard.
            speech.speak(speechString, TextToSpeech.QUEUE_FLUSH, null, BASE_SPEECH_CODE);
        });
        // RE-FULL SCREEN BUG
        dialogSpeech.setOnCancelListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        dialogSpeech.setOnDismissListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });

        // MY PERSONAL APPLICATIONS
        moreAppsDialog = new Dialog(this);
        moreAppsDialog.setContentView(R.layout.private_dialog_base);
        moreAppsDialog.setCanceledOnTouchOutside(false);
        // INITIALIZE VIEWS
        Button more_ok = moreAppsDialog.findViewById(R.id.dialog_base_ok);
        Button more_cancel = moreAppsDialog.findViewById(R.id.dialog_base_no);
        TextView more_text = moreAppsDialog.findViewById(R.id.dialog_base_message);
        // RE-FULL SCREEN BUG
        moreAppsDialog.setOnCancelListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        moreAppsDialog.setOnDismissListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        // SET THE NAME MESSAGE
        moreAppsDialog.setOnShowListener(dialog -> more_text.setText(getResources().getString(R.string.my_ad_more_want)));
        // Cancels first, so the cancel and dismiss listeners restore immersive mode, then opens
        // my_ad_link. That link is the selected ad's link if loadPersonalAd succeeded, and the
        // developer page otherwise.
        more_ok.setOnClickListener(v -> {
            moreAppsDialog.cancel();
            // OPEN THE LINK
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(my_ad_link));
            startActivity(browser);
        });
        more_cancel.setOnClickListener(v -> moreAppsDialog.cancel());
        // CHECK ABOUT CONNECTION TO THE NETWORK
        if (baseClass.isConnected()) {
            // The ad card is fetched only when online. Offline it is hidden and stays hidden for
            // this activity instance, since onResume does not reload it.
            loadPersonalAd();
        } else {
            my_ad_layout.setVisibility(View.GONE);
        }

        /*==============MY BANNER=================*/
        registerAuth = FirebaseAuth.getInstance();
        // The banner is loaded here and again on every onResume, so a change to the remote banner
        // shows up when the user comes back to this screen.
        my_banner_img = findViewById(R.id.my_banner_ad);
        if (baseClass.isConnected()) {
            loadMyBanner();
        } else {
            my_banner_img.setVisibility(View.GONE);
        }

        // IF THE USER IS BLOCKED
        isUserBlocked();

        /* ADMOB ADS*/
        boolean consent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // The wait dialog is shown only when online and before consent has ever been stored. Each
        // consent outcome below, and each error, dismisses it.
        if (baseClass.isConnected() && !consent) { // NO CONSENT YET MEANS FIRST TIME
            dialogWait.show();
        }
        // Runs even when offline. In that case the update most likely fails, and
        // onFailedToUpdateConsentInfo dismisses the wait dialog and logs the error.
        checkForConsent();
    }

    /**
     * On each start, fetches the blacklist, applies any stored block, and checks for a remote
     * message once consent exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        {
            // A single-value listener reads the node once and does not watch it. Because the
            // result arrives later, the isUserBlocked call below sees only what was stored
            // earlier, and a new block takes effect on a later call.
            FirebaseDatabase.getInstance().getReference().child("Blacklist")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                blackList.clear();
                                for (DataSnapshot shot : snapshot.getChildren()) {
                                    // Each blacklist child must have an "idd" value. If one is
                                    // missing, requireNonNull throws a NullPointerException inside
                                    // the callback.
                                    String newUser = Objects.requireNonNull(shot.child("idd").getValue()).toString();
                                    blackList.add(newUser);
                                }
                                // The block is kept as a preference flag, so it outlives the
                                // in-memory list. Nothing in this class ever sets it back to
                                // false.
                                if (blackList.contains(userID)) {
                                    // INITIALIZATION THE SHARED PREFERENCES
                                    SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                                    SharedPreferences.Editor baseEditor = baseSettings.edit();
                                    baseEditor.putBoolean("Chat BLOCKED", true);
                                    baseEditor.apply();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
                        }
                    });
        }
        // IF THE USER IS BLOCKED
        isUserBlocked();
        // MESSAGES
        boolean consent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // On a first launch this flag is still false at this point, so the message check waits
        // until consent has been stored and a later onStart or onResume runs.
        if (consent) {
            isMessage();
        }
    }

    @Override
    protected void onResume() {
        // Restores immersive mode, rebuilds the speech engine, re-applies any block, and reloads
        // the banner and the message check when online.
        super.onResume();
        {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // CREATE A SPEECH TYPE (the engine made before is shut down first)
        speech.shutdown();
        // The dialogSpeech handlers read the speech field at click time, so they use this new
        // engine.
        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    speech.setLanguage(baseClass.getLocale());
                } else {
                    baseClass.shortMessage(getString(R.string.base_speech_error));
                }
            }
        });
        // GET TO KNOW THE SPEED
        SharedPreferences speedPref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        // Set on the new engine right away. dialogSpeech reads the stored rate again each time it
        // opens.
        speech.setSpeechRate(speedPref.getFloat("Speech_Speed", 0.8F));
        // IF THE USER IS BLOCKED
        isUserBlocked();
        boolean consent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // MESSAGES
        if (baseClass.isConnected()) {
            // Both onStart and onResume can call isMessage on the same start. Old_Link is saved
            // before the second callback runs on the main thread, so a given link opens only once.
            loadMyBanner();
            if (consent) {
                isMessage();
            }
        } else {
            // Offline, only the banner is hidden. The ad card and any stored block stay as they
            // were.
            my_banner_img.setVisibility(View.GONE);
        }
    }

    /**
     * super is not called, so the back key never closes the activity by itself. It only shows a
     * confirmation dialog built from the shared base layout.
     */
    @Override
    public void onBackPressed() {
        // CREATE DIALOG
        Dialog callIntro = new Dialog(this);
        callIntro.setContentView(R.layout.private_dialog_base);
        callIntro.setCanceledOnTouchOutside(false);
        // INITIALIZE VIEWS
        Button exitYes = callIntro.findViewById(R.id.dialog_base_ok);
        Button exitNo = callIntro.findViewById(R.id.dialog_base_no);
        callIntro.show();
        // EXIT
        exitYes.setOnClickListener(v -> {
            // "Yes" cancels the dialog, finishes the activity and then ends the whole process with
            // System.exit(0), so other activities in the task go as well.
            callIntro.cancel();
            finish();
            System.exit(0);
        });
        // "No" only cancels, and the listeners below restore immersive mode.
        exitNo.setOnClickListener(v -> callIntro.cancel());
        // RE-FULL SCREEN BUG
        callIntro.setOnCancelListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
        callIntro.setOnDismissListener(dialog -> {
            View view = getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
    }


    @Override
    protected void onStop() {
        // Stops any speech in progress when the screen goes to the background. The engine is kept,
        // and onResume replaces it anyway.
        super.onStop();
        {
            if (speech.isSpeaking()) {
                speech.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the engine's resources. Speaking after this point would need a new
        // TextToSpeech.
        super.onDestroy();
        speech.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the share and rate entries that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not, so an item with another ID is treated as
        // consumed with no action.
        super.onOptionsItemSelected(item);
        // Share builds its dialog fresh each time, with the same immersive-restoring listeners as
        // the other dialogs.
        if (item.getItemId() == R.id.menu_main_share) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            // RE-FULL SCREEN BUG
            dialog.setOnCancelListener(dialog1 -> {
                View view = getWindow().getDecorView();
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            dialog.setOnDismissListener(dialog1 -> {
                View view = getWindow().getDecorView();
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            // INITIALIZE VIEWS
            TextView share_message = dialog.findViewById(R.id.dialog_base_message);
            Button share_ok = dialog.findViewById(R.id.dialog_base_ok);
            Button share_no = dialog.findViewById(R.id.dialog_base_no);
            // SET THE MESSAGE
            String dialog_share_msg = this.getString(R.string.dialog_share);
            share_message.setText(dialog_share_msg);
            dialog.show();
            share_ok.setOnClickListener(v -> {
                String text_1 = getString(R.string.main_share_text_1);
                String text_2 = getString(R.string.main_share_text_2);
                // The store link is built from the running package name, so it follows the
                // installed application ID.
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String rate = getString(R.string.main_share_rate);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the two intro lines, a blank line, the store link, a blank
                // line and the rating line.
                String sendString = text_1 + "\n" + text_2;
                sendString = sendString + "\n\n" + link;
                sendString = sendString + "\n\n" + rate;
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendString);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
                // The dialog is closed after the chooser has been started.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.main_share_by)));
                // DISMISS THE DIALOG
                if (dialog.isShowing())
                    dialog.cancel();
            });
            share_no.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();
            });
        } else if (item.getItemId() == R.id.menu_main_rate) {
            // Rating needs a connection. Offline, only a toast is shown.
            if (baseClass.isConnected()) {
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);
                // RE-FULL SCREEN BUG
                dialog.setOnCancelListener(dialog1 -> {
                    View view = getWindow().getDecorView();
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                });
                dialog.setOnDismissListener(dialog1 -> {
                    View view = getWindow().getDecorView();
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                });
                // INITIALIZE VIEWS
                TextView rate_message = dialog.findViewById(R.id.dialog_base_message);
                Button rate_ok = dialog.findViewById(R.id.dialog_base_ok);
                Button rate_no = dialog.findViewById(R.id.dialog_base_no);
                // SET THE MESSAGE
                String dialog_rate_msg = this.getString(R.string.dialog_rate);
                rate_message.setText(dialog_rate_msg);
                dialog.show();
                rate_ok.setOnClickListener(v -> {
                    // Opens the app_link string resource with ACTION_VIEW. The dialog is cancelled
                    // before the activity starts.
                    String link = getString(R.string.app_link);
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(link));
                    // DISMISS THE DIALOG
                    if (dialog.isShowing())
                        dialog.cancel();
                    startActivity(browser);

                });
                // DISMISS THE NO BUTTON
                rate_no.setOnClickListener(v -> {
                    if (dialog.isShowing())
                        dialog.cancel();
                });
            } else {
                baseClass.shortMessage(getString(R.string.base_net));
            }
        }
        return true;
    }

    // =========================================== HELPER METHOD(S) ===============================================  //
    private void createDatabase() {
        // INITIALIZATION THE SHARED PREFERENCES
        SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        // Writes the starting value of every setting in one editor and one apply. Of these keys,
        // this class reads Speech_Speed, Admob_Consent, Old_Link, the usernames and "Chat BLOCKED"
        // (which defaults to false when absent); the rest are read elsewhere.
        SharedPreferences.Editor baseEditor = baseSettings.edit();
        // These placeholders mark a user who has not registered. mainPublicChat and mainTraining
        // send such a user to GRegisterActivity.
        baseEditor.putString("English_Username", "Unknown User:");
        baseEditor.putString("Arab_Username", "مستخدم غير معروف:");
        baseEditor.putInt("MessagesCount", 50);
        baseEditor.putInt("Chat Randoms", 100);
        baseEditor.putFloat("Speech_Speed", 0.8F);
        baseEditor.putBoolean("Notifications_State", false);
        baseEditor.putBoolean("Notification_One_Hour", false);
        baseEditor.putBoolean("Notification_Six_Hour", false);
        baseEditor.putBoolean("Notification_Twelve_Hour", false);
        baseEditor.putBoolean("Notification_Per_Day", false);
        baseEditor.putBoolean("Notifications_Sound", false);
        baseEditor.putBoolean("Exam_State", false);
        /*ADMOB ADS*/
        baseEditor.putInt(DATABASE_ADMOB_EU_CONSENT, 0);
        /*LOCALE*/
        baseEditor.putInt("Locale_Mode", 0);
        /*TO KNOW IF THE USER FIRST TIME IN TESTS SECTION*/
        baseEditor.putInt("Test_Num", 0);
        /*TO SHOW ADS*/
        baseEditor.putInt(DATABASE_SHOW_ADS, 1); // YES
        /* ADMOB*/
        baseEditor.putBoolean("Admob_Consent", false);
        /* ADMOB*/
        baseEditor.putBoolean("Admob_European", true);
        /* MESSAGES*/
        baseEditor.putString("Old_Link", getString(R.string.app_more));

        // apply writes to disk in the background but updates the in-memory values at once. A crash
        // before the write finishes could leave the defaults missing while IsFirstUse has already
        // been cleared.
        baseEditor.apply();
    }

    /**
     * When the block flag is set, hides the chat and training buttons, shows the block message,
     * and resets both usernames to the placeholders. Any later registration check then treats the
     * user as unregistered.
     */
    private void isUserBlocked() {
        SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean isUserBlocked = baseSettings.getBoolean("Chat BLOCKED", false);
        if (isUserBlocked) {
            main_chat.setVisibility(View.GONE);
            main_training.setVisibility(View.GONE);
            block_message.setVisibility(View.VISIBLE);
            // ===============================================
            // INITIALIZATION THE SHARED PREFERENCES
            SharedPreferences settings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("English_Username", "Unknown User:");
            editor.putString("Arab_Username", "مستخدم غير معروف:");
            editor.apply();
        }
    }

    /**
     * Online only. Reads the "Messages" node once and opens its link in a browser at most once per
     * distinct link.
     */
    private void isMessage() {
        if (baseClass.isConnected()) {
            FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("Messages")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                // Both "Link" and "State" must exist. If either is missing,
                                // requireNonNull throws inside the callback.
                                String link = Objects.requireNonNull(snapshot.child("Link").getValue()).toString();
                                String state = Objects.requireNonNull(snapshot.child("State").getValue()).toString();
                                String old_link = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getString("Old_Link", getString(R.string.app_more));
                                // Opens only when the link differs from the last one opened and
                                // the state is exactly "yes". For example, a stored Old_Link of X
                                // and a remote link of X with state "yes" does nothing.
                                if (!link.equals(old_link) && state.equals("yes")) {
                                    // OPEN THE LINK
                                    Intent browser = new Intent(Intent.ACTION_VIEW);
                                    browser.setData(Uri.parse(link));
                                    startActivity(browser);
                                    // INITIALIZATION THE SHARED PREFERENCES
                                    SharedPreferences settings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Saving the link means the same message does not open again
                                    // on the next onStart or onResume.
                                    editor.putString("Old_Link", link);
                                    editor.apply();
                                }
                            } else {
                                // A missing "Messages" node shows a long toast instead.
                                baseClass.longMessage(getString(R.string.base_data));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
                        }
                    });
        }
    }

    // =========================================== CLICK METHOD(S) ===============================================  //
    private void goToSections(String title) {
        // Opens the single-list section screen with a section code, such as "A1_A" or "Q" from the
        // click handlers below.
        Intent main_intent = new Intent(getApplicationContext(), KSectionsActivity.class);
        main_intent.putExtra("SECTION_NAME", title);
        startActivity(main_intent);
    }

    private void goToSections2(String title) {
        // Same as goToSections, but opens MSectionsDoubleActivity. The grammar and story buttons
        // use this one.
        Intent main_intent = new Intent(getApplicationContext(), MSectionsDoubleActivity.class);
        main_intent.putExtra("SECTION_NAME", title);
        startActivity(main_intent);
    }

    /**
     * Reads every child of "Applications Ads" once into the four parallel lists, then shows a
     * randomly chosen ad. It runs only from onCreate.
     */
    private void loadPersonalAd() {
        FirebaseDatabase.getInstance().getReference().child("Applications Ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    my_ad_array_name.clear();
                    my_ad_array_desc.clear();
                    my_ad_array_img.clear();
                    my_ad_array_link.clear();
                    for (DataSnapshot shot : snapshot.getChildren()) {
                        // Each child must have all four keys A to D. Their values go, in order, to
                        // the name, description, image and link lists, and a missing key makes
                        // requireNonNull throw.
                        my_ad_array_name.add(Objects.requireNonNull(shot.child("A").getValue()).toString());
                        my_ad_array_desc.add(Objects.requireNonNull(shot.child("B").getValue()).toString());
                        my_ad_array_img.add(Objects.requireNonNull(shot.child("C").getValue()).toString());
                        my_ad_array_link.add(Objects.requireNonNull(shot.child("D").getValue()).toString());
                    }
                    // If the node exists but has no children, the lists stay empty and the card's
                    // visibility is left unchanged.
                    if (my_ad_array_name.size() != 0) {
                        Random random = new Random();
                        // nextInt(size) returns a value from 0 to size minus 1. With 3 ads, for
                        // example, the index is 0, 1 or 2.
                        my_ad_num = random.nextInt(my_ad_array_name.size());
                        my_ad_layout.setVisibility(View.VISIBLE);
                        my_ad_name.setText(my_ad_array_name.get(my_ad_num));
                        my_ad_description.setText(my_ad_array_desc.get(my_ad_num));
                        Uri uri = Uri.parse(my_ad_array_img.get(my_ad_num));
                        // Picasso shows the placeholder drawable until the remote image loads into
                        // my_ad_img.
                        Picasso.with(BMainActivity.this).load(uri).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
                        my_ad_link = my_ad_array_link.get(my_ad_num);
                    }
                } else {
                    // A missing node hides the card.
                    my_ad_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
            }
        });
    }

    /**
     * Shows the ad at the given index in the card and makes its link the target of moreAppsDialog.
     * Callers keep num within the list bounds.
     */
    private void loadMoreAd(int num) {
        if (my_ad_array_name.size() != 0) {
            my_ad_name.setText(my_ad_array_name.get(num));
            my_ad_description.setText(my_ad_array_desc.get(num));
            Uri uri = Uri.parse(my_ad_array_img.get(num));
            Picasso.with(BMainActivity.this).load(uri).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
            my_ad_link = my_ad_array_link.get(num);
        } else {
            // With no ads loaded, the card is left as it is and a short "no data" toast is shown.
            baseClass.shortMessage(getString(R.string.base_data));
        }
    }

    /**
     * Stores whether a consent outcome has been reached. onCreate, onStart and onResume read this
     * flag to decide on the wait dialog and the message check.
     */
    private void setConsent(boolean value) {
        SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor baseEditor = baseSettings.edit();
        baseEditor.putBoolean("Admob_Consent", value);
        baseEditor.apply();
    }

    /**
     * Stores whether the request location was in the EEA or unknown, according to the consent SDK.
     */
    private void setEuropean(boolean value) {
        SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor baseEditor = baseSettings.edit();
        baseEditor.putBoolean("Admob_European", value);
        baseEditor.apply();
    }

    /**
     * Stores the consent outcome code described at DATABASE_ADMOB_EU_CONSENT.
     */
    private void setAdMobEUConsentState(int value) {
        SharedPreferences baseSettings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor baseEditor = baseSettings.edit();
        baseEditor.putInt(DATABASE_ADMOB_EU_CONSENT, value);
        baseEditor.apply();
    }

    /**
     * Asks the consent SDK for the current status under the publisher ID. The callback stores the
     * outcome, dismisses the wait dialog and loads a matching banner, or falls through to
     * requestConsent when the status is unknown.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.admob_publisher)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // isRequestLocationInEeaOrUnknown also counts an unknown location as EEA, so such
                // users go through the consent branch.
                boolean inEeaGeography = ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown();
                if (inEeaGeography) {
                    setEuropean(true);
                    switch (consentStatus) {
                        case PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(1);
                            // The wait dialog is dismissed only when showing, because it was shown
                            // only on a first, online launch.
                            if (dialogWait.isShowing())
                                dialogWait.dismiss();
                            createPersonalizedBannerAd();
                            break;
                        case NON_PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(2);
                            if (dialogWait.isShowing())
                                dialogWait.dismiss();
                            createNonPersonalizedBannerAd();
                            break;
                        // With no answer yet, consent is stored as false and the code set to 3.
                        // The consent form then takes over and dismisses the wait dialog itself.
                        case UNKNOWN:
                            setConsent(false);
                            setAdMobEUConsentState(3);
                            requestConsent();
                            break;
                    }
                } else {
                    // Outside the EEA no form is shown: consent is stored as true with code 0, and
                    // a personalized banner loads.
                    setEuropean(false);
                    setConsent(true);
                    setAdMobEUConsentState(0);
                    if (dialogWait.isShowing())
                        dialogWait.dismiss();
                    createPersonalizedBannerAd();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure nothing is stored, so Admob_Consent keeps its earlier value and the
                // check runs again on the next onCreate.
                if (dialogWait.isShowing())
                    dialogWait.dismiss();
                Log.d(MAIN_ACTIVITY_TAG, errorDescription);
            }
        });
    }

    private void requestConsent() {
        // If the privacy URL resource cannot be parsed, privacyUrl stays null and is still passed
        // to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.admob_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Builds a form that offers both personalized and non-personalized ads. Loading is
        // asynchronous, and the listener shows the form once it is ready.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (form != null)
                            form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Once the form is visible, the wait dialog is no longer needed, and a
                        // long toast is shown alongside the form.
                        if (dialogWait.isShowing())
                            dialogWait.dismiss();
                        baseClass.longMessage(getString(R.string.main_admob_first));
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Closing the form always counts as consent reached. The outcome is
                        // written back to the SDK so the next checkForConsent returns it.
                        setConsent(true);
                        switch (consentStatus) {
                            case PERSONALIZED:
                                setAdMobEUConsentState(1);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                                createPersonalizedBannerAd();
                                break;
                            case NON_PERSONALIZED:
                                setAdMobEUConsentState(2);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                            // An unknown result from the form is stored as code 3, but the SDK is
                            // told non-personalized and a non-personalized banner loads.
                            case UNKNOWN:
                                setAdMobEUConsentState(3);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error leaves consent false, so the wait dialog and the consent
                        // check come back on the next launch.
                        setConsent(false);
                        if (dialogWait.isShowing())
                            dialogWait.dismiss();
                        Log.d(MAIN_ACTIVITY_TAG, errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load must follow build. onConsentFormLoaded fires after this call and shows the form.
        form.load();
    }

    /**
     * The AdMob network extra "npa" set to "1" asks for non-personalized ads. Only
     * createNonPersonalizedBannerAd attaches it.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd() {
        // The banner request is made inside the initialization callback, so it is sent only after
        // the Mobile Ads SDK has started.
        MobileAds.initialize(this, initializationStatus -> {
            AdView adView = findViewById(R.id.main_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        });
    }

    /**
     * Same as the personalized banner, but the request carries the non-personalized extras bundle.
     */
    private void createNonPersonalizedBannerAd() {
        MobileAds.initialize(this, initializationStatus -> {
            AdView adView = findViewById(R.id.main_banner);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                    .build();
            adView.loadAd(adRequest);
        });
    }

    /**
     * Online only. An unregistered user goes to registration, a blacklisted device gets a toast
     * and the block applied, and anyone else goes to the Arabic chat screen.
     */
    public void mainPublicChat(View view) {
        if (baseClass.isConnected()) {
            {
                SharedPreferences settings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                english_username = settings.getString("English_Username", "Unknown User:");
                arab_username = settings.getString("Arab_Username", "مستخدم غير معروف:");
            }
            FirebaseUser firebaseUser_1 = registerAuth.getCurrentUser();
            // Either placeholder username, or no signed-in Firebase user, counts as not
            // registered.
            if (english_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || firebaseUser_1 == null) {
                Intent intent_public = new Intent(this, GRegisterActivity.class);
                intent_public.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ARAB);
                startActivity(intent_public);
            } else {
                // Relies on the blacklist list filled in onStart. Before that fetch returns the
                // list is empty, so this branch is not taken.
                if (blackList.contains(userID)) {
                    Toast.makeText(this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent intent_public = new Intent(this, HChatArabicActivity.class);
                    intent_public.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ARAB);
                    startActivity(intent_public);
                }
            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same checks as mainPublicChat, but passes EXTRA_CHAT_ENGLISH and opens IChatOtherActivity.
     */
    public void mainTraining(View view) {
        if (baseClass.isConnected()) {
            {
                SharedPreferences settings = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                english_username = settings.getString("English_Username", "Unknown User:");
                arab_username = settings.getString("Arab_Username", "مستخدم غير معروف:");
            }
            FirebaseUser firebaseUser_1 = registerAuth.getCurrentUser();
            if (english_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || firebaseUser_1 == null) {
                Intent intent_public = new Intent(this, GRegisterActivity.class);
                intent_public.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ENGLISH); // TO TRAINING
                startActivity(intent_public);
            } else {
                if (blackList.contains(userID)) {
                    Toast.makeText(this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent intent_public = new Intent(this, IChatOtherActivity.class);
                    intent_public.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ENGLISH); // TO TRAINING
                    startActivity(intent_public);
                }
            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    public void mainGrammar(View view) {
        // The grammar section opens the double-list screen, as does the stories section below.
        goToSections2("S_Grammar");
    }

    public void mainA1(View view) {
        // The level buttons from A1 to C2 pass codes of the form level plus "_A" to the
        // single-list section screen.
        goToSections("A1_A");
    }

    public void mainA2(View view) {
        goToSections("A2_A");
    }

    public void mainB1(View view) {
        goToSections("B1_A");
    }

    public void mainB2(View view) {
        goToSections("B2_A");
    }

    public void mainC1(View view) {
        goToSections("C1_A");
    }

    public void mainC2(View view) {
        goToSections("C2_A");
    }

    public void mainBook(View view) {
        goToSections("Q");
    }

    public void mainConversations(View view) {
        goToSections("S_C");
    }

    public void mainStories(View view) {
        goToSections2("S_Story");
    }

    public void mainSpeech(View view) {
        // Opening the dialog re-reads the stored speech rate and clears the text box through its
        // show listener.
        dialogSpeech.show();
    }

    public void mainExams(View view) {
        // TO TEST SECTION
        Intent main_intent = new Intent(getApplicationContext(), PExamActivity.class);
        main_intent.putExtra("SECTION_NAME", "S_Tests");
        startActivity(main_intent);
    }

    public void mainSettings(View view) {
        startActivity(new Intent(BMainActivity.this, CSettingsActivity.class));
    }

    public void mainArchive(View view) {
        startActivity(new Intent(BMainActivity.this, JArchivesActivity.class));
    }

    public void myPersonalAd(View view) {
        // The "more apps" dialog opens only when online, because its OK button leads to a web
        // link.
        if (baseClass.isConnected()) {
            moreAppsDialog.show();
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Steps to the previous ad and stops at index 0 with a "start" toast. For example, going back
     * from index 1 shows index 0.
     */
    public void myAdBack(View view) {
        if (baseClass.isConnected()) {
            if (my_ad_num != 0) {
                my_ad_num--;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_start));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    public void myAdNext(View view) {
        if (baseClass.isConnected()) {
            // Stops at the last index, which is size minus 1. With 3 ads, a press at index 2 shows
            // the "end" toast.
            if (my_ad_num != my_ad_array_name.size() - 1) {
                my_ad_num++;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_end));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    public void mainExit(View view) {
        // Uses the same confirmation dialog as the back key.
        onBackPressed();
    }


    /*======================== MY BANNER ===========================*/
    private void loadMyBanner() {
        // Reads the "My Banner" node once. The image is shown unless its link is a single space or
        // the state is "no", and the four values are kept for myBannerClick.
        FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("My Banner")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // All four children must exist. If any is missing, requireNonNull
                            // throws inside the callback and the fields keep their earlier values.
                            my_banner_state = Objects.requireNonNull(snapshot.child("State Banner").getValue()).toString();
                            my_banner_link_img = Objects.requireNonNull(snapshot.child("Link Image").getValue()).toString();
                            my_banner_link_base = Objects.requireNonNull(snapshot.child("Link Base").getValue()).toString();
                            my_banner_link_state = Objects.requireNonNull(snapshot.child("State Link").getValue()).toString();
                            // A single-space image link or a "no" state hides the banner. For
                            // example, a state of "yes" with a real link loads the image into
                            // my_banner_img.
                            if (my_banner_link_img == null || my_banner_link_img.equals(" ") || my_banner_state.equals("no")) {
                                my_banner_img.setVisibility(View.GONE);
                            } else {
                                Uri uri = Uri.parse(my_banner_link_img);
                                Picasso.with(BMainActivity.this).load(uri).into(my_banner_img);
                                my_banner_img.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(MAIN_ACTIVITY_TAG, error.getMessage());
                    }
                });
    }

    /**
     * Shows a toast if no banner has been loaded, if the base link is a single space, or if the
     * link state is "no". Otherwise it asks for confirmation before opening the base link.
     */
    public void myBannerClick(View view) {
        if (my_banner_link_base == null || my_banner_link_base.equals(" ") || my_banner_link_state.equals("no")) {
            Toast.makeText(BMainActivity.this, R.string.my_ad_no_link, Toast.LENGTH_SHORT).show();
        } else {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            // RE-FULL SCREEN BUG
            dialog.setOnCancelListener(dialog1 -> {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            dialog.setOnDismissListener(dialog1 -> {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            });
            // INITIALIZE VIEWS
            TextView banner_message = dialog.findViewById(R.id.dialog_base_message);
            Button banner_ok = dialog.findViewById(R.id.dialog_base_ok);
            Button banner_no = dialog.findViewById(R.id.dialog_base_no);
            String dialog_banner_msg = this.getString(R.string.dialog_banner);
            banner_message.setText(dialog_banner_msg);
            dialog.show();
            // Cancels the dialog before starting the browser, so the immersive-restoring listeners
            // run first.
            banner_ok.setOnClickListener(v -> {
                // DISMISS THE DIALOG
                if (dialog.isShowing()) dialog.cancel();
                // OPEN THE LINK
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(my_banner_link_base));
                startActivity(browser);
            });
            banner_no.setOnClickListener(v -> {
                if (dialog.isShowing())
                    dialog.cancel();
            });
        }
    }


}
