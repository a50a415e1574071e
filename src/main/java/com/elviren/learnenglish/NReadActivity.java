/*
 * Shows one reading entry, looked up by title in a database, with English and Arabic
 * text-to-speech, copy to clipboard, a banner ad and an interstitial ad. onCreate reads the title
 * and section name from the intent extras, calls createDatabase, then chooses the story layout for
 * "S_Story" or a single-description layout for any other section. Two TextToSpeech engines, UK
 * English and Arabic, live in fields shared by the click handlers and the lifecycle methods. Their
 * speech rates come from the "LearnEnglishDatabase" preferences. ReadBannerListener and
 * ReadInterstitialCallback are handed this activity. Back stops speech and shows a loaded
 * interstitial, onStop stops speech, and onDestroy shuts both engines down.
 */
package com.elviren.learnenglish;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import common.ReadBannerListener;
import common.ReadInterstitialCallback;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public class NReadActivity extends AppCompatActivity {

    /**
     * Holds the adaptive AdView built in onCreate.
     */
    public FrameLayout bannerContainer;

    /**
     * Comes from the SECTION_NAME extra and is the first argument of every getOne lookup;
     * "S_Story" selects the two-language layout.
     */
    public String sectionName;
    /**
     * Comes from the DOUBLE_EXTRA_TITLE extra; it is the lookup key in the titles_oth or titles
     * column and is what the title sound button speaks.
     */
    public String title;
    /**
     * These three are filled only in the S_Story branch and stay null for other sections.
     */
    public String arabicDescription;
    public String englishDescription;
    public String englishTitle;

    public TextView titleView;
    public TextView otherDescriptionView;
    /**
     * Set by ReadInterstitialCallback once the ad has loaded. onBackPressed only uses it when it
     * is set.
     */
    public InterstitialAd interstitialAd;

    public static final int defaultFlag = 0;
    /**
     * Starts true and is set to false in onBackPressed before the interstitial is shown.
     */
    public boolean adEnabled = true;

    public ZipDataBaseHelper dbHelper;
    /**
     * English engine used by the title and description buttons.
     */
    public TextToSpeech otherTts;
    /**
     * Arabic engine used only by the Arabic description button.
     */
    public TextToSpeech arabicTts;


    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the navigation bar in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Must run before the findViewById calls below, which read views from this layout.
        setContentView(R.layout.n_read_activity);

        // TextViews shown in the reading screen
        title = Objects.requireNonNull(getIntent().getExtras()).getString("DOUBLE_EXTRA_TITLE");
        sectionName = getIntent().getExtras().getString("SECTION_NAME");
        titleView = findViewById(R.id.read_title);
        otherDescriptionView = findViewById(R.id.read_description_other);
        TextView arabicDescriptionView = findViewById(R.id.read_description_arabic);

        //Buttons set on the reading screen
        Button backGrammarButton = findViewById(R.id.read_back_grammar);

        /*If it is the grammar section and not the story section,
         *we use back Grammar button[backGrammarButton]*/
        LinearLayout storyLayout = findViewById(R.id.read_story_layout);
        TextView divider = findViewById(R.id.read_divider);

        // function calls
        dbHelper = new ZipDataBaseHelper(getApplicationContext());
        ZipDataBaseHelper db = new ZipDataBaseHelper(getApplicationContext());
        try {
            // Runs before any getOne query; an IOException is only logged and the queries still
            // run.
            db.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The init listener runs once the engine is ready; only on SUCCESS is the UK locale
        // applied, and missing or unsupported data is only logged.
        otherTts = new TextToSpeech(getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                @SuppressLint("ResourceType") int result = otherTts.setLanguage(Locale.UK);
                // Missing data or language not supported
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("[ N_Read Activity ]", "[ N_Read Activity - 1 ] - Error_language");
                }
            } else {
                Log.e("[ N_Read Activity ]", "[ N_Read Activity - 2 ] - Error_null");
            }
        });
        // Rate comes from Speech_Speed, defaulting to 0.8 when unset; 1.0 is normal speed, so 0.8
        // is 80% of it.
        otherTts.setSpeechRate(getSharedPreferences("LearnEnglishDatabase",
                MODE_PRIVATE).getFloat("Speech_Speed", 0.8f));
        arabicTts = new TextToSpeech(getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                @SuppressLint("ResourceType") int result = arabicTts.setLanguage(new Locale("ar"));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("[ N_Read Activity ]", "[ N_Read Activity - 3 ] - Error_language");
                }
            } else {
                Log.e("[ N_Read Activity ]", "[ N_Read Activity - 4 ] - Error_null");
            }
        });
        // Arabic rate comes from its own preference, Speech_Speed_Arabic, and defaults to normal
        // speed, 1.0.
        arabicTts.setSpeechRate(getSharedPreferences("LearnEnglishDatabase",
                MODE_PRIVATE).getFloat("Speech_Speed_Arabic", 1.0f));


        if (sectionName.equals("S_Story")) {
            // [title , other description , arabic description]
            arabicDescription = db.getOne(sectionName, "descriptions_oth", "titles_oth", title);
            englishDescription = db.getOne(sectionName, "descriptions_en", "titles_oth", title);
            englishTitle = db.getOne(sectionName, "titles_en", "titles_oth", title);
            String first = englishTitle + "\n";
            // The title view shows two lines, the English title first: "The Fox" and "X" give "The
            // Fox\nX".
            String newTitle = first + title;
            titleView.setText(newTitle);
            otherDescriptionView.setText(englishDescription);
            arabicDescriptionView.setText(arabicDescription);


        } else {
            // [title , description]
            backGrammarButton.setVisibility(View.VISIBLE);
            storyLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            arabicDescriptionView.setVisibility(View.GONE);
            // The description column is looked up by matching the titles column against title.
            String description = db.getOne(sectionName, "description", "titles", title);
            titleView.setText(title);
            otherDescriptionView.setText(description);
        }

        // The completion listener is empty, so the ad loads below do not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerContainer = findViewById(R.id.read_banner);
        // Starts hidden; ReadBannerListener shows it once the banner has loaded.
        bannerContainer.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        // Banner size from the screen width in dp
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this,
                (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density));
        adView.setAdSize(adSize);
        bannerContainer.addView(adView);
        adView.loadAd(adRequest);

        adView.setAdListener(new ReadBannerListener(this));

        //----Interstitial Ad----

        AdRequest interstitialRequest = new AdRequest.Builder().build();

        // Loads asynchronously; the result goes to ReadInterstitialCallback, which is given this
        // activity.
        InterstitialAd.load(
                this,getString(R.string.admob_interstitial),
                interstitialRequest,
                new ReadInterstitialCallback(this));


        // Read using the English voice
        FrameLayout titleButton = findViewById(R.id.read_sound);
        titleButton.setOnClickListener(v -> {
            CharSequence text = title;
            // QUEUE_FLUSH drops anything queued or playing on this engine before speaking the
            // title.
            otherTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        });

        // To Read the text using the other Language
        FrameLayout textButton = findViewById(R.id.read_speech_other);
        textButton.setOnClickListener(v -> {
            CharSequence text;
            // Stories speak the englishDescription field, which is the text shown in the other
            // view; other sections speak the view's current text. A null value is logged instead
            // of spoken.
            if (sectionName.equals("S_Story")) {
                text = englishDescription;
                if (text != null) {
                    otherTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    Log.e("NReadActivity", "englishDescription is null");
                }
            } else {
                text = otherDescriptionView.getText();
                if (text != null) {
                    otherTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    Log.e("NReadActivity", "otherDescriptionView is null");
                }
            }
        });


        // Copy Text
        FrameLayout copyButton = findViewById(R.id.read_copy);
        copyButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip is title, a blank line, the other description, a blank line, then the
            // Arabic view's text, which is appended even when that view is hidden.
            ClipData clip = ClipData.newPlainText("label", title + "\n\n" + otherDescriptionView.getText() + "\n\n" + arabicDescriptionView.getText());
            clipboard.setPrimaryClip(clip);
        });

        // To Read the text using the Arabic Language
        FrameLayout arabicTextButton = findViewById(R.id.read_speech_arabic);
        // Speaks whatever the Arabic view currently shows, using the Arabic engine's flush mode.
        arabicTextButton.setOnClickListener(v -> arabicTts.speak(
                arabicDescriptionView.getText(), TextToSpeech.QUEUE_FLUSH, null, null));


        // Back to the previous screen
        FrameLayout backButton = findViewById(R.id.read_back);
        backButton.setOnClickListener(v -> {
            finish();
        });


        // Back button shown for non-story sections
        backGrammarButton.setOnClickListener(v -> finish());

    }

    @Override
    public final void onBackPressed() {
        // Stopping speech and showing the ad run after the default back handling.
        super.onBackPressed();

        // Stop any ongoing speech when back button is pressed
        if (otherTts.isSpeaking() || arabicTts.isSpeaking()) {
            otherTts.stop();
            arabicTts.stop();
        }

        adEnabled = false;
        if (interstitialAd != null) {
            // Shown over this activity only when the callback has stored a loaded ad.
            interstitialAd.show(NReadActivity.this);
        } else {
            Log.d("READ_TAG", "Interstitial ad wasn't ready yet.");
        }
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Reapplied on every resume, so the navigation bar is hidden again when the screen comes
        // back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // onResume also runs right after onCreate, so this replaces the engines created there,
        // which are shut down first. All speak and stop calls go to the pair assigned last, and the
        // rate preferences are read again on every resume.
        otherTts.shutdown();
        arabicTts.shutdown();
        // Same setup as in onCreate; log codes 7 to 10 tell these engines apart from codes 1 to 4
        // there.
        otherTts = new TextToSpeech(getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = otherTts.setLanguage(Locale.UK);
                // Missing data or language not supported
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("[ N_Read Activity ]", "[ N_Read Activity - 7 ] - Error_language");
                }
            } else {
                Log.e("[ N_Read Activity ]", "[ N_Read Activity - 8 ] - Error_null");
            }
        });
        otherTts.setSpeechRate(getSharedPreferences("LearnEnglishDatabase",
                MODE_PRIVATE).getFloat("Speech_Speed", 0.8f));
        arabicTts = new TextToSpeech(getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = arabicTts.setLanguage(new Locale("ar"));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("[ N_Read Activity ]", "[ N_Read Activity - 9 ] - Error_language");
                }
            } else {
                Log.e("[ N_Read Activity ]", "[ N_Read Activity - 10 ] - Error_null");
            }
        });
        arabicTts.setSpeechRate(getSharedPreferences("LearnEnglishDatabase",
                MODE_PRIVATE).getFloat("Speech_Speed_Arabic", 1.0f));

    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stop any ongoing speech when activity is stopped
        if (otherTts.isSpeaking() || arabicTts.isSpeaking()) {
            otherTts.stop();
            arabicTts.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases both engines' resources; nothing uses them after this point.
        otherTts.shutdown();
        arabicTts.shutdown();
    }

}
