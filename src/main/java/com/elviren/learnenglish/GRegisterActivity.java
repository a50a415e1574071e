/*
 * Registers a user for the chat screens in one of two ways: Google sign-in passed to Firebase, or
 * a Firebase email/password account. The mail path is shown when the device brand is Huawei or
 * when Google sign-in fails. onCreate binds the views, loads a terms text from assets into a
 * dialog and builds the Google sign-in client; accepting that dialog sets termsState, which every
 * registration attempt requires. The public View handlers drive the flow: names are checked by
 * isRegister, stored with a trailing ":" in the "LearnEnglishDatabase" preferences, and goToChat
 * then opens the chat screen chosen by the EXTRA_CHAT_MODE extra. A device-id blacklist read from
 * Firebase and a connectivity check can close the activity.
 */
package com.elviren.learnenglish;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class GRegisterActivity extends AppCompatActivity {

    public static final String REGISTER_ACTIVITY_TAG = "REGISTER_ACTIVITY_TAG";

    private TextView googleText,registerDescriptions;
    private ImageView googleCheckImage;
    private LinearLayout googleCheckLayout,googleLayout,mailLayout;
    private TextView termsText,termsTextMail;
    private ImageView termsCheckImage,termsCheckImageMail;
    private LinearLayout termsCheckLayout,termsCheckLayoutMail;

    /**
     * Set to true only by the terms dialog's accept button and never reset here. It is passed to
     * isRegister as its terms flag, so neither registration path can pass validation before the
     * dialog has been accepted.
     */
    private boolean termsState = false;
    /**
     * Built once in onCreate and shown again by registerTerms each time, so its loaded text and
     * listeners are kept for the activity's lifetime.
     */
    private Dialog terms_dialog;

    private EditText edit_arab;
    private EditText edit_english;
    private EditText edit_mail;
    private EditText edit_password;

    /**
     * Read once from the launching intent in onCreate and compared by goToChat to pick the chat
     * activity.
     */
    private int extraChat;
    public static final String EXTRA_CHAT_MODE = "EXTRA_CHAT_INT";
    public static final int EXTRA_CHAT_ARAB = 1;
    public static final int EXTRA_CHAT_ENGLISH = 2;

    /**
     * Preference key under which saveUserDataWithMail stores the registered address, in the same
     * "LearnEnglishDatabase" file as the names.
     */
    public static final String DATABASE_REGISTER_MAIL = "user_mail";
    public static final String DATABASE_DEFAULT_MAIL = "default@gmail.com";

    /**
     * Supplies the shortMessage and longMessage calls used for all user feedback here, and the
     * isConnected check in isUserBlocked.
     */
    private ZipBaseClass base;

    /**
     * Shared by onStart, firebaseAuthWithGoogle, registerUserWithMail and registerGoogleDone; a
     * non-null current user is what counts as the Google step being done.
     */
    private FirebaseAuth registerAuth;
    private GoogleSignInClient registerGoogleSignInClient;
    /**
     * Request code that pairs the startActivityForResult call in signIn with the branch in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;

    /**
     * Replaced in onCreate by the device's ANDROID_ID, and then compared with the "idd" values
     * read from the remote blacklist.
     */
    private String userID = "default";
    /**
     * Filled from the blacklist snapshot in onStart; it is cleared before each refill, so ids from
     * an earlier read do not pile up.
     */
    private ArrayList<String> blackList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode. The same flags are set again in
        // onResume and whenever any dialog here is cancelled or dismissed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.g_register_activity);

        Toolbar toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.register_register));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // base must exist before isUserBlocked runs, because that method calls base.isConnected.
        base = new ZipBaseClass(getApplicationContext());
        userID = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        blackList = new ArrayList<>();
        // finish() only schedules the activity to close, so the rest of onCreate still runs even
        // when the device is blocked or offline.
        isUserBlocked();

        Bundle currentBundle = getIntent().getExtras();
        // getInt returns 0 when the key is absent, and goToChat treats 0 like any value other than
        // EXTRA_CHAT_ARAB.
        extraChat = currentBundle.getInt(EXTRA_CHAT_MODE);

        edit_arab = findViewById(R.id.register_arab);
        edit_english = findViewById(R.id.register_english);
        edit_mail = findViewById(R.id.register_mail);
        edit_password = findViewById(R.id.register_password);
        registerDescriptions = findViewById(R.id.register_descriptions);

        googleText = findViewById(R.id.register_text);
        googleCheckLayout = findViewById(R.id.register_check_google);
        googleCheckImage = findViewById(R.id.register_img);
        googleLayout = findViewById(R.id.register_layout_google);
        mailLayout = findViewById(R.id.register_layout_mail);

        // Huawei devices have no Google services, so only mail registration is offered
        if(Build.BRAND.toLowerCase().equals("huawei")){
            googleLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.VISIBLE);
            registerDescriptions.setText(getString(R.string.register_mail_description));
        }

        termsText = findViewById(R.id.register_text_terms);
        termsCheckLayout = findViewById(R.id.register_check_terms);
        termsCheckImage = findViewById(R.id.register_img_terms);

        termsTextMail = findViewById(R.id.register_text_terms_mail);
        termsCheckLayoutMail = findViewById(R.id.register_check_terms_mail);
        termsCheckImageMail = findViewById(R.id.register_img_terms_mail);

        // The terms dialog cannot be closed by tapping outside it, so it closes only through its
        // accept button or the back key.
        terms_dialog = new Dialog(this);
        terms_dialog.setContentView(R.layout.private_dialog_terms);
        terms_dialog.setCanceledOnTouchOutside(false);
        terms_dialog.setOnCancelListener(di -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        terms_dialog.setOnDismissListener(di -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        TextView terms_text = terms_dialog.findViewById(R.id.dialog_terms_text);
        Button terms_accept = terms_dialog.findViewById(R.id.dialog_terms_accept);

        // getDisplayLanguage names the language in the current default locale, so only a locale
        // whose language displays as "English" gets english_terms.txt. A French locale, for
        // example, displays its language under a French name and falls through to
        // arabic_terms.txt.
        String LANGUAGE = getResources().getConfiguration().locale.getDisplayLanguage();

        try {
            InputStream input;

            if(LANGUAGE.equals("English")){
                input = getAssets().open("english_terms.txt");
            }else{
                input = getAssets().open("arabic_terms.txt");
            }
            // The buffer is sized from available() and filled by a single read. The byte count
            // that read returns is only logged, and new String(buffer) decodes with the platform
            // default charset. On an IOException the dialog keeps whatever text its layout gives
            // it.
            int size = input.available();
            byte[] buffer = new byte[size];
            int read = input.read(buffer);
            input.close();
            terms_text.setText(new String(buffer));
            Log.d(REGISTER_ACTIVITY_TAG,String.valueOf(read));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // cancel() fires the cancel listener set above, which restores the immersive flags. Only
        // the terms row of the visible path is marked accepted: the Google row when the Google
        // layout is showing, otherwise the mail row. The row is then disabled so it cannot be
        // tapped again.
        terms_accept.setOnClickListener(v -> {
            terms_dialog.cancel();

            if (googleLayout.getVisibility() == View.VISIBLE) {
                termsText.setText(R.string.register_accept_terms);
                termsCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
                termsCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

                termsText.setEnabled(false);
                termsCheckImage.setEnabled(false);
                termsCheckLayout.setEnabled(false);
            } else {
                termsTextMail.setText(R.string.register_accept_terms);
                termsCheckImageMail.setBackgroundResource(R.drawable.vector_check_box_checked);
                termsCheckLayoutMail.setBackgroundResource(R.drawable.design_button_gray);

                termsTextMail.setEnabled(false);
                termsCheckImageMail.setEnabled(false);
                termsCheckLayoutMail.setEnabled(false);
            }

            // This flag is shared by both paths, so accepting on the Google layout also satisfies
            // the terms check if the screen later switches to mail.
            termsState = true;
        });

        // registerAuth is assigned at the end of onCreate and read first in onStart, which the
        // lifecycle runs after onCreate.
        registerAuth = FirebaseAuth.getInstance();
        createRequest();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog; registerBack routes here
        // as well.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.dialog_base_message);
        Button ok = dialog.findViewById(R.id.dialog_base_ok);
        Button no = dialog.findViewById(R.id.dialog_base_no);

        title.setText(R.string.register_exit);

        dialog.show();

        ok.setOnClickListener((view)->{
            dialog.cancel();
            // After finish(), System.exit(0) ends the whole process, so leaving this screen by
            // back closes the app rather than returning to an earlier screen.
            finish();
            System.exit(0);
        });

        no.setOnClickListener((view)->dialog.cancel());

        // These listeners are attached after show() but are still in place before either button
        // can close the dialog.
        dialog.setOnCancelListener(di -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialog.setOnDismissListener(di -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A Firebase user left from an earlier session, or created during this one, marks the
        // Google step done and disables its row. The user then only needs valid names and accepted
        // terms.
        if (registerAuth.getCurrentUser() != null) {
            googleText.setText(R.string.register_check_done);
            googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
            googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

            googleText.setEnabled(false);
            googleCheckImage.setEnabled(false);
            googleCheckLayout.setEnabled(false);
        }
        // Mark this device as blocked if its id is in the remote blacklist
        FirebaseDatabase.getInstance()
                .getReference()
                .child("Blacklist")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // With no "Blacklist" node nothing changes and no flag is written. Every
                        // child must have an "idd" value, or requireNonNull throws inside this
                        // callback.
                        if(snapshot.exists()){
                            blackList.clear();

                            for (DataSnapshot data : snapshot.getChildren()){
                                String idd = Objects.requireNonNull(data.child("idd").getValue()).toString();
                                blackList.add(idd);
                            }
                            if(blackList.contains(userID)) {
                                // Writes the same file and key that isUserBlocked reads. The flag
                                // is only ever set to true here, so a block persists after the id
                                // leaves the list.
                                SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
                                editor.putBoolean("Chat BLOCKED", true);
                                editor.apply();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(REGISTER_ACTIVITY_TAG,error.getMessage());
                    }
                });
        // This call does not wait for the single-value listener above, so it sees the flag as
        // stored before this read. A device newly found in the list is closed on a later check,
        // such as the next onStart.
        isUserBlocked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the immersive flags every time the activity returns to the foreground, for
        // example after the Google account picker closes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in result is handled. Success hands the account to firebaseAuthWithGoogle.
        // An ApiException shows its message and switches to the mail layout; any other throwable
        // also switches the layout, but shows no message.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                base.shortMessage(e.getMessage());
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                registerDescriptions.setText(getString(R.string.register_mail_description));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                registerDescriptions.setText(getString(R.string.register_mail_description));
            }
        }
    }

    private void createRequest(){
        // An ID token is requested with the default web client id because firebaseAuthWithGoogle
        // builds its Firebase credential from account.getIdToken().
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        registerGoogleSignInClient = GoogleSignIn.getClient(this,signInOptions);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential auth = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        registerAuth.signInWithCredential(auth)
                .addOnCompleteListener(this,task -> {
                    // Success marks the Google row done exactly as onStart does. Failure moves the
                    // user to the mail path and explains why with a message.
                    if (task.isSuccessful()) {
                        googleText.setText(R.string.register_check_done);
                        googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
                        googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

                        googleText.setEnabled(false);
                        googleCheckImage.setEnabled(false);
                        googleCheckLayout.setEnabled(false);
                    } else {
                        googleLayout.setVisibility(View.GONE);
                        mailLayout.setVisibility(View.VISIBLE);
                        registerDescriptions.setText(getString(R.string.register_mail_description));
                        base.longMessage(getString(R.string.register_failed));
                    }
                });
    }

    private void signIn(){
        // The picker's result comes back through onActivityResult under RC_SIGN_IN.
        Intent signIntent = registerGoogleSignInClient.getSignInIntent();
        startActivityForResult(signIntent,RC_SIGN_IN);
    }

    private void registerUserWithMail(String mail,String password,String username_english,String username_arab,String userMail){
        // registerMailDone passes the same address as mail and userMail. The names are saved only
        // after the account is created, and goToChat then reads them back. On failure a single
        // message is shown and no field is cleared.
        registerAuth.createUserWithEmailAndPassword(mail,password)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        saveUserDataWithMail(username_english,username_arab,userMail);
                        base.longMessage(getString(R.string.register_done));
                        goToChat();
                    }else{
                        base.longMessage(getString(R.string.register_mail_password));
                    }
                });
    }

    private void isUserBlocked(){
        // Either a stored block flag or a lost connection ends the activity; both checks run, so
        // finish may be requested twice.
        SharedPreferences sharedPreferences = getSharedPreferences("LearnEnglishDatabase",MODE_PRIVATE);
        boolean blocked = sharedPreferences.getBoolean("Chat BLOCKED",false);
        if(blocked) finish();
        if(!base.isConnected()) finish();
    }

    private void saveUserData(String English_Username,String Arab_Username) {
        // Values are stored as given, with ":" appended. isRegister trims only its own copies, so
        // " Sam" typed with a leading space is saved as " Sam:".
        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putString("English_Username", English_Username+":");
        editor.putString("Arab_Username", Arab_Username+":");
        editor.apply();
    }

    /**
     * Same as saveUserData, with the address added under DATABASE_REGISTER_MAIL. apply() updates
     * the in-memory preferences at once, so goToChat can read the names right after this call.
     */
    private void saveUserDataWithMail(String English_Username,String Arab_Username,String Mail) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).edit();
        editor.putString("English_Username", English_Username+":");
        editor.putString("Arab_Username", Arab_Username+":");
        editor.putString(DATABASE_REGISTER_MAIL,Mail);
        editor.apply();
    }

    // Validates both user names: the Arabic one must have two words and no Latin letters,
    // the English one no Arabic letters, and neither may contain bad or reserved words
    private boolean isRegister(String username_english,String username_arab,EditText english,EditText arab,boolean terms) {
        // Only local copies are trimmed and lowercased. The Arabic name is lowercased so that the
        // Latin-letter test below needs only lowercase letters.
        username_english = username_english.trim();
        username_arab = username_arab.trim().toLowerCase(Locale.ROOT);

        // The length counts characters after trimming, the space included. A four-letter word, a
        // space and a three-letter word give 8 and pass; two three-letter words give 7 and fail.
        // Any failure here goes to the branch that reports the first unmet condition.
        if (!username_arab.isEmpty() && username_arab.contains(" ") && username_arab.length()>=8 && !username_english.isEmpty() && terms) {

            // All 26 Latin letters are tested in lowercase, on the name lowercased above.
            if(!username_arab.contains("q") && !username_arab.contains("w") && !username_arab.contains("e") && !username_arab.contains("r") &&
                    !username_arab.contains("t") && !username_arab.contains("c") && !username_arab.contains("v") && !username_arab.contains("y") &&
                    !username_arab.contains("x") && !username_arab.contains("b") && !username_arab.contains("u") && !username_arab.contains("z") &&
                    !username_arab.contains("n") && !username_arab.contains("i") && !username_arab.contains("l") && !username_arab.contains("m") &&
                    !username_arab.contains("p") && !username_arab.contains("j") && !username_arab.contains("a") && !username_arab.contains("h") &&
                    !username_arab.contains("s") && !username_arab.contains("g") && !username_arab.contains("d") && !username_arab.contains("f") &&
                    !username_arab.contains("o") && !username_arab.contains("k") ){

                // Any listed Arabic letter anywhere in the English name rejects it, so a mixed
                // name such as a Latin word followed by one Arabic letter clears the English
                // field.
                if(!username_english.contains("ذ") && !username_english.contains("ض") && !username_english.contains("ص") && !username_english.contains("ث") &&
                        !username_english.contains("ق") && !username_english.contains("إ") && !username_english.contains("ر") && !username_english.contains("ف") &&
                        !username_english.contains("ؤ") && !username_english.contains("لا") && !username_english.contains("غ") && !username_english.contains("ء") &&
                        !username_english.contains("ى") && !username_english.contains("ع") && !username_english.contains("ئ") && !username_english.contains("آ") &&
                        !username_english.contains("ه") && !username_english.contains("ط") && !username_english.contains("ة") && !username_english.contains("خ") &&
                        !username_english.contains("ك") && !username_english.contains("و") && !username_english.contains("ح") && !username_english.contains("م") &&
                        !username_english.contains("ز") && !username_english.contains("ج") && !username_english.contains("ن") && !username_english.contains("ظ") &&
                        !username_english.contains("د") && !username_english.contains("ت") && !username_english.contains("إ") && !username_english.contains("ش") &&
                        !username_english.contains("ا") && !username_english.contains("أ") && !username_english.contains("س") && !username_english.contains("ل") &&
                        !username_english.contains("ي") && !username_english.contains("ب")){

                    // These are plain substring tests on the Arabic name, so a listed sequence
                    // inside a longer, unrelated word also rejects the name and clears the Arabic
                    // field.
                    if (
                            !username_arab.contains("كس") && !username_arab.contains("كسها") && !username_arab.contains("كسك") && !username_arab.contains("كسي") &&
                                    !username_arab.contains("زب") && !username_arab.contains("زبي") && !username_arab.contains("زبو") && !username_arab.contains("طيظ") &&
                                    !username_arab.contains("طيظي") && !username_arab.contains("طيظك") && !username_arab.contains("إيري") && !username_arab.contains("ايري") &&
                                    !username_arab.contains("أيرك") && !username_arab.contains("إيرك") && !username_arab.contains("ايرك") && !username_arab.contains("أيرو") &&
                                    !username_arab.contains("ايرو") && !username_arab.contains("إيرو") && !username_arab.contains("طيظو") &&
                                    !username_arab.contains("يلعن") && !username_arab.contains("بكس") && !username_arab.contains("تلحس") &&
                                    !username_arab.contains("تمصو") && !username_arab.contains("مصو") && !username_arab.contains("نيك") &&
                                    !username_arab.contains("نياكة") && !username_arab.contains("نيكك") && !username_arab.contains("نيكو") &&
                                    !username_arab.contains("طيظها") && !username_arab.contains("نيكها") && !username_arab.contains("بخشي") && !username_arab.contains("يخشك") &&
                                    !username_arab.contains("بخشه") && !username_arab.contains("عير") && !username_arab.contains("عيري") &&
                                    !username_arab.contains("زبر") && !username_arab.contains("زبري") && !username_arab.contains("لحاس") &&
                                    !username_arab.contains("لحسو") && !username_arab.contains("أبوك") && !username_arab.contains("أمك") && !username_arab.contains("أختك") &&
                                    !username_arab.contains("شرفك") && !username_arab.contains("إلعن") && !username_arab.contains("العن") && !username_arab.contains("زبرو") &&
                                    !username_arab.contains("مصمص") && !username_arab.contains("شرفها") && !username_arab.contains("كلب") && !username_arab.contains("كلبي") &&
                                    !username_arab.contains("حمار") && !username_arab.contains("حمارة") && !username_arab.contains("ثور") && !username_arab.contains("بقرة") &&
                                    !username_arab.contains("جبان") && !username_arab.contains("بغل") && !username_arab.contains("غبي") && !username_arab.contains("غبية") &&
                                    !username_arab.contains("نايك") && !username_arab.contains("مريحهم") && !username_arab.contains("أغبياء") && !username_arab.contains("حمير") &&
                                    !username_arab.contains("بقر") && !username_arab.contains("جحاش") && !username_arab.contains("خواتكم") && !username_arab.contains("أمهاتكم") &&
                                    !username_arab.contains("نسونكم") && !username_arab.contains("شرموطة") && !username_arab.contains("شرموط") && !username_arab.contains("منيوكة") &&
                                    !username_arab.contains("عاهرة") && !username_arab.contains("عرص") && !username_arab.contains("عرصة") && !username_arab.contains("شلكة") &&
                                    !username_arab.contains("قحبة") && !username_arab.contains("كلسونك") && !username_arab.contains("ستيانة") && !username_arab.contains("كلسون") &&
                                    !username_arab.contains("بدي بنت") && !username_arab.contains("بدي شب") && !username_arab.contains("بدي بنوتة") &&
                                    !username_arab.contains("ريحها") && !username_arab.contains("نيكها") && !username_arab.contains("بكسها") && !username_arab.contains("عرضك") &&
                                    !username_arab.contains("عضو") && !username_arab.contains("مرتك") &&
                                    !username_arab.contains("خرى") && !username_arab.contains("خراي") && !username_arab.contains("خرية") && !username_arab.contains("خرا") &&
                                    !username_arab.contains("يلعنك") && !username_arab.contains("خضو") && !username_arab.contains("احلبو") &&
                                    !username_arab.contains("خضوا") && !username_arab.contains("احلبوا") && !username_arab.contains("ممحونة") && !username_arab.contains("ممحون") && !username_arab.contains("نياك") &&
                                    !username_arab.contains("أحطو") && !username_arab.contains("أدخله") && !username_arab.contains("ادخله") && !username_arab.contains("احطو") &&
                                    !username_arab.contains("لوط") && !username_arab.contains("لوطي") && !username_arab.contains("سالب")
                    ) {

                        // The last entry is the default Arabic name that goToChat reads as "not
                        // registered", without the ":" that saving adds, so a user cannot enter it.
                        if (
                                !username_arab.contains("مبرمج") && !username_arab.contains("تطبيق") && !username_arab.contains("برمجة") && !username_arab.contains("التطبيق") && !username_arab.contains("برنامج") && !username_arab.contains("مبرمجة") &&
                                        !username_arab.contains("مطور") && !username_arab.contains("مطورة") && !username_arab.contains("مصمم") && !username_arab.contains("مصممة") && !username_arab.contains("مستخدم غير معروف")
                        ) {

                            // These checks are case-sensitive substrings. For example, "Apple" is
                            // refused because it contains "App", while a lowercase "app" is not
                            // matched. "Unknown User", with the ":" that saving adds, is the English
                            // default that goToChat reads as "not registered".
                            if (
                                    !username_english.contains("programmer") && !username_english.contains("developer") && !username_english.contains("designer") &&
                                            !username_english.contains("App") && !username_english.contains("Application") && !username_english.contains("Unknown User")
                            ) {
                                // Reached only when every check has passed; both fields keep their
                                // text as typed.
                                return true;
                            } else {
                                // Only the English field is cleared, so the Arabic name already
                                // entered stays in place.
                                base.longMessage(getString(R.string.register_error_english_illegal));
                                english.setText("");
                                english.requestFocus();
                                return false;
                            }
                        } else {
                            // Reserved Arabic words clear only the Arabic field and show the
                            // illegal-name message instead of the bad-words one.
                            arab.setText("");
                            arab.requestFocus();
                            base.longMessage(getString(R.string.register_error_arab_illegal));
                            return false;
                        }
                    } else {
                        arab.setText("");
                        arab.requestFocus();
                        base.longMessage(getString(R.string.register_error_bad_words));
                        return false;
                    }
                }else {
                    // Arabic letters in the English name clear the English field and show
                    // register_error_arab_word.
                    english.setText("");
                    english.requestFocus();
                    base.longMessage(getString(R.string.register_error_arab_word));
                    return false;
                }
            }else {
                // Latin letters in the Arabic name clear the Arabic field and show
                // register_error_english_word.
                arab.setText("");
                arab.requestFocus();
                base.longMessage(getString(R.string.register_error_english_word));
                return false;
            }
        }else {
            // Checks run in the same order as the gate above, and only the first failing one is
            // reported: empty Arabic name, no space, fewer than 8 characters, empty English name,
            // then terms not accepted.
            if (username_arab.isEmpty()) {
                arab.setText("");
                arab.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_enter));
                return false;
            }
            else if(!username_arab.contains(" ")){
                arab.setText("");
                arab.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_two));
                return false;
            }
            else if(username_arab.length()<8){
                arab.setText("");
                arab.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_less));
                return false;
            }
            else if (username_english.isEmpty()) {
                english.setText("");
                english.requestFocus();
                base.longMessage(getString(R.string.register_error_english_enter));
                return false;
            }
            else if (!terms) {
                // A missing terms acceptance clears no field, because neither name is at fault.
                base.longMessage(getString(R.string.register_error_terms));
                return false;
            }
            else{
                arab.setText("");
                english.setText("");
                arab.requestFocus();
                base.longMessage(getString(R.string.register_error_unknown));
                return false;
            }
        }
    }

    private boolean isMailRegister(String mail,String password,EditText edit_mail,EditText edit_password){
        if (!mail.isEmpty() && mail.contains("@") && mail.endsWith(".com") && !password.isEmpty() && password.length() >= 8) {
            return true;
        }
        else if(!mail.isEmpty() && mail.contains("@") && mail.endsWith(".com")) {
            if(!password.isEmpty() && password.length() >= 8) {
                edit_mail.setText("");
                edit_password.setText("");
                edit_mail.requestFocus();
                base.longMessage(getString(R.string.base_error));
                return false;
            }else{
                // A short or empty password clears only the password field and keeps the address.
                edit_password.setText("");
                edit_password.requestFocus();
                base.longMessage(getString(R.string.register_error_password));
                return false;
            }
        }else{
            // A bad address clears only the mail field and leaves the password as typed.
            edit_mail.setText("");
            edit_mail.requestFocus();
            base.longMessage(getString(R.string.register_error_mail));
            return false;
        }
    }

    private void goToChat() {
        // The fallbacks are the placeholder names with ":" appended. Since every save also appends
        // ":" and isRegister rejects names containing the placeholders, a match here means nothing
        // has been saved yet.
        String english_user_name = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("English_Username", "Unknown User:");
        String arab_user_name = getSharedPreferences("LearnEnglishDatabase", MODE_PRIVATE).getString("Arab_Username", "مستخدم غير معروف:");

        // Both names must still be placeholders for the error to show; one saved name is enough to
        // proceed.
        if (english_user_name.equals("Unknown User:") && arab_user_name.equals("مستخدم غير معروف:")) {
            base.longMessage(getString(R.string.register_error));
        }else{
            Intent chatIntent;
            // Only EXTRA_CHAT_ARAB (1) opens HChatArabicActivity. Any other value, including 0 from a
            // missing extra, opens IChatOtherActivity.
            if(extraChat == EXTRA_CHAT_ARAB){
                chatIntent = new Intent(this,HChatArabicActivity.class);
            }else{
                chatIntent = new Intent(this,IChatOtherActivity.class);
            }
            startActivity(chatIntent);
            // Finishing removes this screen from the back stack, so going back from the chat does
            // not return to registration.
            finish();
        }
    }

    public void registerGoogle(View view) {
        // Starts the Google account picker without checking the terms or the names; those are
        // checked later by registerGoogleDone.
        signIn();
    }

    public void registerGoogleDone(View view) {
        String username_english = edit_english.getText().toString();
        String username_arab = edit_arab.getText().toString();

        // On failure isRegister has already shown its own message, and register_error is queued
        // after it. Success still needs a Firebase user, which may come from this sign-in or from
        // an earlier session seen in onStart.
        if(isRegister(username_english,username_arab,edit_english,edit_arab,termsState)){
            if (registerAuth.getCurrentUser() != null) {
                // The untrimmed field text is saved, not the trimmed copies isRegister checked.
                saveUserData(username_english, username_arab);
                base.longMessage(getString(R.string.register_done));
                goToChat();
            } else {
                base.longMessage(getString(R.string.register_google_error));
            }
        }else{
            base.longMessage(getString(R.string.register_error));
        }
    }

    public void registerMailDone(View view) {
        // Names are read untrimmed, as in registerGoogleDone, while the address and password are
        // trimmed before both validation and account creation.
        String username_english = edit_english.getText().toString();
        String username_arab = edit_arab.getText().toString();
        String mail = edit_mail.getText().toString().trim();
        String password = edit_password.getText().toString().trim();

        // && short-circuits, so the mail fields are checked only after the names pass, and the
        // user sees one error at a time. No extra message is added on failure.
        if(isRegister(username_english,username_arab,edit_english,edit_arab,termsState) && isMailRegister(mail,password,edit_mail,edit_password)){
            registerUserWithMail(mail,password,username_english ,username_arab,mail);
        }
    }

    public void registerBack(View view) {
        // Shows the same exit confirmation as the system back key.
        onBackPressed();
    }

    public void registerTerms(View view) {
        // Reuses the dialog built in onCreate; its accept button sets termsState and marks the
        // terms row of the visible path.
        terms_dialog.show();
    }
}
