/*
 * Runs a multiple-choice exam for one section. onCreate reads six parallel column lists for the
 * table named in the SECTION_NAME extra, loadQuestion fills the question and four answer buttons
 * at index num, and the exam_* click handlers send a tap through checkAnswer. A right answer opens
 * the ok dialog, whose cancel advances num. A wrong answer opens the no dialog, and every ending
 * path shows the over dialog with an integer percentage, whose cancel finishes the activity. For
 * the S_Tests table only, the position and a lock flag persist in shared preferences, and a
 * rewarded ad clears the lock, while interstitial and rewarded AdMob ads load after SDK
 * initialisation according to a stored consent value.
 */
package com.elviren.learnenglish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Keeps all exam state in fields shared by dialog listeners and click handlers, so num, media and
 * the three dialogs must be set up in onCreate before any listener or handler can run.
 */
public class PExamActivity extends AppCompatActivity {

    /**
     * Preferences key for the tests table's resume index; onStop writes it through saveResult and
     * onCreate reads it back.
     */
    public static final String DATABASE_EXAM_NUM = "Test_Num";
    /**
     * Preferences key of the lock flag. The no dialog's show listener sets it after a wrong answer
     * on the tests table, and a granted reward clears it. While it is true, every answer button is
     * refused.
     */
    public static final String DATABASE_EXAM_STATE = "Exam_State";
    /**
     * Only the section with this table name saves its position and uses the lock. Every other
     * table starts at question 0 and is never locked.
     */
    public static final String SQLITE_TESTS_TABLE = "S_Tests";
    /**
     * Column names passed to getData; each yields one list. Index i in all six lists is treated as
     * the same question.
     */
    private static final String SQLITE_QUESTIONS = "ques";
    private static final String SQLITE_ANSWERS = "ans";
    private static final String SQLITE_ANSWER_A = "a";
    private static final String SQLITE_ANSWER_B = "b";
    private static final String SQLITE_ANSWER_C = "c";
    private static final String SQLITE_ANSWER_D = "d";
    /**
     * Shared preferences file holding the exam keys, the consent value and the ad counter.
     */
    private static final String APP_PREFERENCES = "LearnEnglishDatabase";
    private static final String DATABASE_EU_CONSENT = "EU Consent";
    private static final String DATABASE_AD_NUMBER = "Show Ad num";
    private ZipBaseClass base;
    private ArrayList<String> ques_array;
    private ArrayList<String> ans_array;
    private ArrayList<String> a_array;
    private ArrayList<String> b_array;
    private ArrayList<String> c_array;
    private ArrayList<String> d_array;
    /**
     * Zero-based index of the current question. It drives loadQuestion, is the numerator of every
     * score and is the value onStop saves.
     */
    private int num = 0;
    private TextView txt_num;
    private TextView txt_question;
    private Button btn_ans_a;
    private Button btn_ans_b;
    private Button btn_ans_c;
    private Button btn_ans_d;
    private FrameLayout btn_sound;
    private ImageView img_sound;
    private FrameLayout btn_video;
    /**
     * Right-answer dialog. Cancelling it, not dismissing it, is what moves to the next question.
     */
    private Dialog ok;
    private TextView ok_txt_ques;
    private TextView ok_txt_ans;
    private Button ok_btn_next;
    /**
     * Wrong-answer dialog. Cancelling it ends the exam with the score, while the reward path
     * dismisses it and leaves the exam on the same question.
     */
    private Dialog no;
    private TextView no_txt_ans;
    private Button no_btn_video;
    private Button no_btn_exit;
    /**
     * Result dialog reused by every ending path. Its cancel listener stops sound and finishes the
     * activity.
     */
    private Dialog over;
    private TextView over_result;
    private Button over_done;
    /**
     * Created empty in onCreate so isPlaying, stop and release can be called before any sound has
     * played.
     */
    private MediaPlayer media;
    /**
     * When false, the answer and ending paths skip creating a player, but the stop calls in the
     * cancel listeners still run.
     */
    private boolean soundState = true;
    private String tableName;
    /**
     * Null until a load succeeds and set to null again once the ad is shown, so each loaded ad is
     * played at most once.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Follows the same null-until-loaded, null-after-shown rule. Both watch-video paths test it
     * before showing.
     */
    private RewardedAd MyRewardedAd;
    private static final String EXAM_ACTIVITY_TAG = "EXAM_ACTIVITY_TAG";

    /**
     * Wires everything in a fixed order: views, database lists, the three dialogs and their
     * listeners, the saved position and lock, the first question, then ad loading. The lists must
     * exist before loadQuestion runs, and the dialogs must exist before any tap can reach
     * checkAnswer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Скрыть Status Bar / Hide Status Bar
        View decorView = getWindow().getDecorView();
        // Hides navigation in sticky immersive mode. The same flags are set again in onStart,
        // onResume and each dialog's cancel and dismiss listeners so the screen returns to this
        // state.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   // hide nav bar
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.p_exam_activity);

        //Имя таблицы раздела / Section table name
        Bundle arguments = getIntent().getExtras();
        // Throws immediately if the activity was started without extras. SECTION_NAME must also be
        // present, because tableName.equals is called later with no null check.
        Objects.requireNonNull(arguments);
        tableName = arguments.getString("SECTION_NAME");

        //Включаем плейсхолдер с номером вопроса / Enables Placeholder with a question number
        txt_num = findViewById(R.id.exam_num);

        //Включаем плейсхолдер с вопросом / Enables Placeholder with a question
        txt_question = findViewById(R.id.exam_question);

        //Включаем плейсхолдеры с кнопками / Enables Placeholders with a buttons
        btn_ans_a = findViewById(R.id.exam_ans_a);
        btn_ans_b = findViewById(R.id.exam_ans_b);
        btn_ans_c = findViewById(R.id.exam_ans_c);
        btn_ans_d = findViewById(R.id.exam_ans_d);

        //Включаем плейсхолдер с кнопкой звука / Enables Placeholder with a sound button
        btn_sound = findViewById(R.id.exam_sound);
        img_sound = findViewById(R.id.exam_sound_icon);

        //Включаем плейсхолдер с кнопкой видео / Turns on the placeholder with the video button
        btn_video = findViewById(R.id.exam_video);

        // Used in this activity only for longMessage, which shows text to the user.
        base = new ZipBaseClass(getApplicationContext());

        ZipDataBaseHelper Database = new ZipDataBaseHelper(getApplicationContext());
        try {
            // A failure here is only printed, and the getData calls below still run.
            Database.createDatabase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        //Воспроизведение звука / Play sound
        media = new MediaPlayer();

        //Распределение тестов / Distribution of tests
        ques_array = Database.getData(tableName, SQLITE_QUESTIONS);
        ans_array = Database.getData(tableName, SQLITE_ANSWERS);
        a_array = Database.getData(tableName, SQLITE_ANSWER_A);
        b_array = Database.getData(tableName, SQLITE_ANSWER_B);
        c_array = Database.getData(tableName, SQLITE_ANSWER_C);
        d_array = Database.getData(tableName, SQLITE_ANSWER_D);

        //Кнопка завершения / End of test
        over = new Dialog(this);
        over.setContentView(R.layout.zexam_over);
        //Нельзя закрыть нажатием вне окна / Cannot be closed by clicking outside the window
        over.setCanceledOnTouchOutside(false);
        over_result = over.findViewById(R.id.game_result);
        over_done = over.findViewById(R.id.game_done);
        // Default done action. onBackPressed and checkAnswer later replace it, and because the
        // dialog is reused, the last one set stays in force.
        over_done.setOnClickListener(v -> over.cancel());

        //Конец тестов / End of tests
        over.setOnCancelListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
            //Если воспроизводится звук, то завершаем / If the sound is playing, then finish
            if (media.isPlaying()) {
                media.stop();
            }
            finish();
        });

        // Runs after every close, including the dismiss that follows a cancel, so immersive mode
        // is restored either way.
        over.setOnDismissListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
        });

        //Выиграл / Win
        ok = new Dialog(this);
        ok.setContentView(R.layout.zexam_answer_ok);
        //Нельзя закрыть нажатием вне окна / Cannot be closed by clicking outside the window
        ok.setCanceledOnTouchOutside(false);
        ok_txt_ques = ok.findViewById(R.id.true_ques);
        ok_txt_ans = ok.findViewById(R.id.true_answer);
        ok_btn_next = ok.findViewById(R.id.true_continue);
        // Moves to the next question. The right-answer button only ever cancels this dialog, so
        // each correct answer raises num by exactly one.
        ok.setOnCancelListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
            //Если воспроизводится звук, то завершаем / If the sound is playing, then finish
            if (media.isPlaying()) {
                media.stop();
            }
            //Переходим к следующему тесту / Move on to the next test
            num = num + 1;
            // Reaching the size means every remaining question was answered correctly, so the
            // score is always 100. Example: with 8 questions, the eighth correct answer makes num
            // 8, and 8*100/8 = 100.
            if (num < ques_array.size()) {
                //Подгружаем новый тест / Load a new test
                try {
                    loadQuestion(num);
                } catch (Exception e) {
                    Objects.requireNonNull(e.getMessage());
                    Log.d("EXAM_TAG", "" + e.getMessage());
                }
            } else {
                int result = (num * 100) / ques_array.size();
                over_result.setText(getString(R.string.exam_dialog_result_is) + " " + result + "%");
                over.show();
                if (soundState) {
                    if (media.isPlaying()) {
                        media.stop();
                    }
                    // A new player is created for each sound, after the one before is released,
                    // and the field is replaced. isPlaying checks elsewhere always refer to the
                    // most recent one.
                    media.release();
                    media = MediaPlayer.create(PExamActivity.this, R.raw.unright);
                    media.start();
                }
            }
        });

        // A plain dismiss does not touch num; only the cancel path above advances it.
        ok.setOnDismissListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
        });

        //Проиграл / Lost
        no = new Dialog(this);
        no.setContentView(R.layout.zexam_false_answer);
        //Нельзя закрыть нажатием вне окна / Cannot be closed by clicking outside the window
        no.setCanceledOnTouchOutside(false);
        //Правильный ответ / Right answer
        no_txt_ans = no.findViewById(R.id.false_answer_right);
        //Показываем видео / Show videos
        no_btn_video = no.findViewById(R.id.false_continue);
        //Выходим из теста / Exit the test
        no_btn_exit = no.findViewById(R.id.false_stop);

        //Если таблица с Тестами / If you have a table with Tests
        no.setOnShowListener(dialog -> {
            if (tableName.equals(SQLITE_TESTS_TABLE)) {
                setExamState(true);
            }
        });

        // Ends the exam after a wrong answer. num is still the index of the missed question, so
        // the score counts only the questions before it. Example: a miss on the fourth of 10
        // questions leaves num at 3, and 3*100/10 = 30 percent.
        no.setOnCancelListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
            //Если воспроизводится звук, то завершаем / If the sound is playing, then finish
            if (media.isPlaying()) {
                media.stop();
            }
            int result = (num * 100) / ques_array.size();
            over_result.setText(getString(R.string.exam_dialog_result_is) + " " + result + "%");
            over.show();
            if (soundState) {
                if (media.isPlaying()) {
                    media.stop();
                }
                media.release();
                media = MediaPlayer.create(PExamActivity.this, R.raw.unright);
                media.start();
            }
        });

        // The reward path dismisses rather than cancels, so only this listener runs and the exam
        // stays on the same question.
        no.setOnDismissListener(dialog -> {
            //Спрятать панель / Hide the panel
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);   // hide nav bar
        });

        //Получаем нужный номер теста / We receive the desired test number
        if (tableName.equals(SQLITE_TESTS_TABLE)) {
            // Resumes the tests table at the index onStop saved. Other tables keep num at 0.
            SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
            num = database.getInt(DATABASE_EXAM_NUM, 0);
        }
        //Проверяем если условия не соблюдены, включаем окно с сообщением / Check if the conditions are not met, turn on the window with the message
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        // A lock left from an earlier session shows the watch-video button and the message at
        // start. The answer handlers check the same flag and refuse taps until it is cleared.
        boolean valueOfExam = database.getBoolean(DATABASE_EXAM_STATE, false);
        if (tableName.equals(SQLITE_TESTS_TABLE)) {
            if (valueOfExam) {
                //Включаем кнопку Смотреть видео / Turn on the Watch Video button
                btn_video.setVisibility(View.VISIBLE);
                base.longMessage(getString(R.string.exam_lose));
            }
        }
        // Any exception while filling the first question is logged under EXAM_TAG and not
        // rethrown.
        try {
            //Загружаем стартовый номер вопроса / Load the starting question number
            loadQuestion(num);
        } catch (Exception e) {
            Objects.requireNonNull(e.getMessage());
            Log.d("EXAM_TAG", "" + e.getMessage());
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {

            // Ads load only after the SDK reports initialisation. A stored consent of 0 or 1, or
            // no stored value, requests personalized ads; 2 or 3 requests non-personalized ones.
            // Any other value loads neither, so both ad fields stay null.
            int AdMobEUConsentState = getAdMobEUConsentState();
            switch (AdMobEUConsentState) {
                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    createPersonalizedRewardAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    createNonPersonalizedRewardAd();
                    break;
            }
        });
    }

    /**
     * Never calls super, so Back only opens a confirmation. The activity ends only through the
     * result dialog's cancel listener. A new prompt dialog is built on each press.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);

        //Нельзя закрыть нажатием вне окна / Cannot be closed by clicking outside the window
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = dialog.findViewById(R.id.dialog_base_message);
        Button ok = dialog.findViewById(R.id.dialog_base_ok);
        Button no = dialog.findViewById(R.id.dialog_base_no);
        // Only the wording depends on the table; both buttons behave the same for every section.
        if (tableName.equals(SQLITE_TESTS_TABLE)) {
            textView.setText(R.string.exam_exit_end);
        } else {
            textView.setText(R.string.exam_exit_message);
        }
        dialog.show();
        // Confirming ends the exam with the current score, which counts the questions before the
        // current one. Example: at index 6 of 20, 6*100/20 = 30 percent.
        ok.setOnClickListener(view -> {
            // The prompt closes so that its window is not left behind when the score ends the exam.
            dialog.dismiss();
            if (soundState) {
                if (media.isPlaying()) {
                    media.stop();
                }
                media.release();
                media = MediaPlayer.create(PExamActivity.this, R.raw.unright);
                media.start();
            }
            int result = (num * 100) / ques_array.size();
            over_result.setText(getString(R.string.exam_dialog_result_is) + " " + result + "%");
            over.show();

            // Replaces the shared done action with one that stops the ending sound before
            // cancelling. It stays in force until checkAnswer sets another.
            over_done.setOnClickListener(view1 -> {
                if (media.isPlaying()) {
                    media.stop();
                }
                over.cancel();
            });
        });
        // Cancelling only closes the prompt, and the exam continues on the same question.
        no.setOnClickListener(view -> dialog.cancel());
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Спрятать панель / Hide the panel
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   // hide nav bar
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (media.isPlaying()) {
            media.stop();
        }
        // The current index is stored on every stop so the tests table resumes from the same
        // question. Once every question is answered it starts again from the first.
        if (tableName.equals(SQLITE_TESTS_TABLE)) {
            // Example: with 10 questions, leaving after three correct answers saves 3. Finishing
            // all ten leaves num at 10, which saves 0.
            saveResult(num < ques_array.size() ? num : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here or just before it is replaced, so every other path can
        // safely call isPlaying on the field.
        media.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Спрятать панель / Hide the panel
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   // hide nav bar
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns the stored consent value, or 0 when none has been stored. The callers load ads only
     * for values 0 to 3.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return database.getInt(DATABASE_EU_CONSENT, 0);
    }

    /**
     * Increments the stored ad counter and wraps it. From the default 0 the first call stores 1,
     * and a stored 99 becomes 100, which is reset to 1, so the counter cycles through 1 to 99.
     */
    private void replaceAdsNum() {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        int AdNumber = (database.getInt(DATABASE_AD_NUMBER, 0));
        AdNumber = AdNumber + 1;
        if (AdNumber >= 100) {
            AdNumber = 1;
        }
        SharedPreferences.Editor writer = database.edit();
        writer.putInt(DATABASE_AD_NUMBER, AdNumber);
        writer.apply();
    }

    /**
     * Extras bundle attached through AdMobAdapter to the non-personalized requests. The
     * personalized requests are built without it.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        //Create Ad request
        Log.d(EXAM_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        //Create Ad request
        Log.d(EXAM_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    /**
     * On success the callback stores the ad and attaches its lifecycle callbacks; on failure it
     * clears the field. A failed load is not retried here, so no interstitial is shown until some
     * later load succeeds.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        //Load Ad from Admob
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(EXAM_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears, so the same ad object is
                                // never shown twice.
                                MyInterstitialAd = null;
                                Log.d(EXAM_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(EXAM_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(EXAM_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Reloads after each dismissal using the consent value stored at
                                // that moment, so a consent change applies to the next ad.
                                int AdMobEUConsentState = getAdMobEUConsentState();
                                switch (AdMobEUConsentState) {
                                    case 0:
                                    case 1:
                                        createPersonalizedInterstitialAd();
                                        break;
                                    case 2:
                                    case 3:
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(EXAM_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(EXAM_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Called from loadQuestion and from the sound toggle. When no ad is loaded it only logs, and
     * the exam carries on unchanged.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(PExamActivity.this);
        } else {
            Log.d(EXAM_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    private void createPersonalizedRewardAd() {
        //Create Ad request
        Log.d(EXAM_ACTIVITY_TAG, "Create Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadRewardAd(adRequest);
    }

    private void createNonPersonalizedRewardAd() {
        //Create Ad request
        Log.d(EXAM_ACTIVITY_TAG, "Create Non Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadRewardAd(adRequest);
    }

    /**
     * Same lifecycle as the interstitial: the field is set on load, cleared on show or on a failed
     * load, and a new ad is requested after dismissal.
     */
    private void loadRewardAd(AdRequest adRequest) {
        //Load Ad from Admob
        RewardedAd.load(this, getString(R.string.admob_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(EXAM_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(EXAM_ACTIVITY_TAG, loadAdError.getMessage());
                MyRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                MyRewardedAd = rewardedAd;
                Log.d(EXAM_ACTIVITY_TAG, "Reward ad is loaded");

                //Действия при закрытии рекламы / Actions when closing ads
                MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        MyRewardedAd = null;
                        Log.d(EXAM_ACTIVITY_TAG, "Reward Ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(EXAM_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(EXAM_ACTIVITY_TAG, "Reward Ad was dismissed.");
                        int AdMobEUConsentState = getAdMobEUConsentState();
                        switch (AdMobEUConsentState) {
                            case 0:
                            case 1:
                                createPersonalizedRewardAd();
                                break;
                            case 2:
                            case 3:
                                createNonPersonalizedRewardAd();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the tests table writes the lock, so the show listener and the reward handlers change
     * nothing in other sections.
     */
    private void setExamState(boolean state) {
        if (tableName.equals(SQLITE_TESTS_TABLE)) {
            SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = database.edit();
            editor.putBoolean(DATABASE_EXAM_STATE, state);
            editor.apply();
        }
    }

    /**
     * Fills the screen for index i and resets all four buttons to the neutral look, undoing the
     * colour checkAnswer put on the tapped one. An index outside the lists throws from get, and
     * the callers catch and log that.
     */
    private void loadQuestion(int i) {
        //Подсчет количества вопросов / Calculation of the number of questions
        int p = i + 1;
        String question = p + "/" + ques_array.size();
        txt_num.setText(question);
        txt_question.setText(ques_array.get(i));
        btn_ans_a.setText(a_array.get(i));
        btn_ans_b.setText(b_array.get(i));
        btn_ans_c.setText(c_array.get(i));
        btn_ans_d.setText(d_array.get(i));

        btn_ans_a.setBackgroundResource(R.drawable.design_button_one);
        btn_ans_b.setBackgroundResource(R.drawable.design_button_one);
        btn_ans_c.setBackgroundResource(R.drawable.design_button_one);
        btn_ans_d.setBackgroundResource(R.drawable.design_button_one);
        btn_ans_a.setTextColor(getResources().getColor(R.color.TextColorBlack));
        btn_ans_b.setTextColor(getResources().getColor(R.color.TextColorBlack));
        btn_ans_c.setTextColor(getResources().getColor(R.color.TextColorBlack));
        btn_ans_d.setTextColor(getResources().getColor(R.color.TextColorBlack));

        // Offers an interstitial at indices 0, 5, 10 and so on, that is before questions 1, 6 and
        // 11. It appears only if one has finished loading by then.
        if ((i % 5) == 0) {
            showInterstitialAd();
        }
    }

    @SuppressLint("SetTextI18n")
    private void checkAnswer(Button button, int i) {
        if (button.getText().toString().equals(ans_array.get(i))) {
            if (soundState) {
                if (media.isPlaying()) {
                    media.stop();
                }
                media.release();
                media = MediaPlayer.create(PExamActivity.this, R.raw.untrue);
                media.start();
            }
            button.setBackgroundResource(R.drawable.design_button_three);
            button.setTextColor(getResources().getColor(R.color.TextColorWhite));
            ok_txt_ques.setText(ques_array.get(i));
            ok_txt_ans.setText(ans_array.get(i));
            ok.show();
            // Rebound on every correct answer. It only cancels the dialog and leaves the advance
            // to the ok dialog's cancel listener.
            ok_btn_next.setOnClickListener(v -> ok.cancel());
        } else {
            if (soundState) {
                if (media.isPlaying()) {
                    media.stop();
                }
                media.release();
                media = MediaPlayer.create(PExamActivity.this, R.raw.unfalse);
                media.start();
            }
            button.setBackgroundResource(R.drawable.design_button_two);
            button.setTextColor(getResources().getColor(R.color.TextColorWhite));

            // The wrong-answer dialog shows the correct option, so the user sees it whichever
            // button they press next.
            no_txt_ans.setText(this.getString(R.string.exam_dialog_right_answer) + " " + ans_array.get(i));

            no.show();

            //Кнопка просмотра видео / Video viewing button
            no_btn_video.setOnClickListener(view -> {
                //Проверяем загрузку рекламы / Check ad loading
                if (MyRewardedAd != null) {
                    MyRewardedAd.show(PExamActivity.this, rewardItem -> {
                        Log.d(EXAM_ACTIVITY_TAG, "The user earned the reward.");
                        //Закрываем диалог окно / Close the dialog window
                        no.dismiss();
                        //Показываем правильный ответ / Show correct answer
                        base.longMessage(ans_array.get(num));
                        //Меняем состояние экзамена / Change the state of the exam
                        setExamState(false);
                        btn_video.setVisibility(View.INVISIBLE);
                    });
                } else {
                    //Если нет рекламы / If there is no ad
                    String message = getString(R.string.exam_no_video) + "\n" + getString(R.string.exam_try_again);
                    base.longMessage(message);
                    //Закрываем тест / Close the test
                    no.cancel();
                    int result = (num * 100) / ques_array.size();
                    over_result.setText(getString(R.string.exam_dialog_result_is) + " " + result + "%");
                    over.show();
                    over_done.setOnClickListener(v -> over.cancel());
                }
            });
            //Кнопки выхода из Теста / Exit Test buttons
            no_btn_exit.setOnClickListener(v -> {
                // Same ending as the no-ad branch: the cancel listener shows the result, and the
                // done action becomes a plain cancel.
                no.cancel();
                int result = (num * 100) / ques_array.size();
                over_result.setText(getString(R.string.exam_dialog_result_is) + " " + result + "%");
                over.show();
                over_done.setOnClickListener(v1 -> over.cancel());
            });
        }
    }

    /**
     * Stores the index to resume from. The parameter shadows the field, and onStop passes 0 once
     * every question is done.
     */
    private void saveResult(int num) {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = database.edit();
        editor.putInt(DATABASE_EXAM_NUM, num);
        editor.apply();
    }

    /**
     * Handler for the watch-video button. The reward clears the lock and shows the answer for the
     * current index. With no loaded ad it only shows a message, and the lock stays.
     */
    @SuppressLint("SetTextI18n")
    public void exam_ads(View view) {
        if (MyRewardedAd != null) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_notice);

            //Нельзя закрыть нажатием вне окна / Cannot be closed by clicking outside the window
            dialog.setCanceledOnTouchOutside(false);

            TextView title = dialog.findViewById(R.id.dialog_notice_title);
            TextView textView = dialog.findViewById(R.id.dialog_notice_message);
            Button ok = dialog.findViewById(R.id.dialog_notice_button);

            title.setText(getString(R.string.chat_no_messages_button));
            textView.setText(getString(R.string.exam_lose));
            ok.setText(getString(R.string.base_okey));

            dialog.show();

            ok.setOnClickListener(v -> {
                dialog.cancel();
                MyRewardedAd.show(PExamActivity.this, rewardItem -> {
                    Log.d(EXAM_ACTIVITY_TAG, "The user earned the reward.");
                    //Показываем правильный ответ / Show correct answer
                    base.longMessage(ans_array.get(num));
                    //Меняем состояние экзамена / Change the state of the exam
                    setExamState(false);
                    btn_video.setVisibility(View.INVISIBLE);
                });
            });
        } else {
            //Если нет рекламы / If there is no ad
            String message = getString(R.string.exam_no_video) + "\n" + getString(R.string.base_try);
            base.longMessage(message);
        }
    }

    /**
     * Affects only later sounds; a sound already playing is not stopped. Each toggle also tries to
     * show an interstitial.
     */
    public void exam_sound(View view) {
        if (soundState) {
            btn_sound.setBackgroundResource(R.drawable.design_button_two);
            img_sound.setBackgroundResource(R.drawable.vector_no_speech);
            soundState = false;
        } else {
            btn_sound.setBackgroundResource(R.drawable.design_button_one);
            img_sound.setBackgroundResource(R.drawable.icon_speech_left);
            soundState = true;
        }
        showInterstitialAd();
    }

    /**
     * Reads the lock from preferences, not from a field, so a lock set by the no dialog or cleared
     * by a reward applies from the next tap. While the tests table is locked, the tap is refused
     * and the watch-video button is shown.
     */
    public void exam_ans_a(View view) {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        boolean valueOfExam = database.getBoolean(DATABASE_EXAM_STATE, false);
        if (tableName.equals(SQLITE_TESTS_TABLE) && valueOfExam) {
            //Включаем кнопку Смотреть видео / Turn on the Watch Video button
            btn_video.setVisibility(View.VISIBLE);
            base.longMessage(getResources().getString(R.string.exam_lose));
        } else {
            try {
                checkAnswer(btn_ans_a, num);
            } catch (Exception e) {
                Objects.requireNonNull(e.getMessage());
                Log.d("EXAM_TAG", "" + e.getMessage());
            }
        }
    }

    /**
     * Same check and flow as exam_ans_a, applied to option B.
     */
    public void exam_ans_b(View view) {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        boolean valueOfExam = database.getBoolean(DATABASE_EXAM_STATE, false);
        if (tableName.equals(SQLITE_TESTS_TABLE) && valueOfExam) {
            //Включаем кнопку Смотреть видео / Turn on the Watch Video button
            btn_video.setVisibility(View.VISIBLE);
            base.longMessage(getString(R.string.exam_lose));
        } else {
            try {
                checkAnswer(btn_ans_b, num);
            } catch (Exception e) {
                Objects.requireNonNull(e.getMessage());
                Log.d("EXAM_TAG", "" + e.getMessage());
            }
        }
    }

    /**
     * Same check and flow as exam_ans_a, applied to option C.
     */
    public void exam_ans_c(View view) {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        boolean valueOfExam = database.getBoolean(DATABASE_EXAM_STATE, false);
        if (tableName.equals(SQLITE_TESTS_TABLE) && valueOfExam) {
            //Включаем кнопку Смотреть видео / Turn on the Watch Video button
            btn_video.setVisibility(View.VISIBLE);
            base.longMessage(getString(R.string.exam_lose));
        } else {
            try {
                checkAnswer(btn_ans_c, num);
            } catch (Exception e) {
                Objects.requireNonNull(e.getMessage());
                Log.d("EXAM_TAG", "" + e.getMessage());
            }
        }
    }

    /**
     * Same check and flow as exam_ans_a, applied to option D.
     */
    public void exam_ans_d(View view) {
        SharedPreferences database = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        boolean valueOfExam = database.getBoolean(DATABASE_EXAM_STATE, false);
        if (tableName.equals(SQLITE_TESTS_TABLE) && valueOfExam) {
            //Включаем кнопку Смотреть видео / Turn on the Watch Video button
            btn_video.setVisibility(View.VISIBLE);
            base.longMessage(getString(R.string.exam_lose));
        } else {
            try {
                checkAnswer(btn_ans_d, num);
            } catch (Exception e) {
                Objects.requireNonNull(e.getMessage());
                Log.d("EXAM_TAG", "" + e.getMessage());
            }
        }
    }

    /**
     * Plays the wrong-answer sound and then opens the same confirmation as Back. Confirming there
     * releases this player and replaces it with the ending sound.
     */
    public void exam_exit(View view) {
        if (soundState) {
            if (media.isPlaying()) {
                media.stop();
            }
            media.release();
            media = MediaPlayer.create(PExamActivity.this, R.raw.unfalse);
            media.start();
        }
        onBackPressed();
    }
}
