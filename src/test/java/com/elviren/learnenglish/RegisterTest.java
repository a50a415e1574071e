/*
 * Robolectric tests for GRegisterActivity call its click handlers directly with a null view, then
 * check the toasts, the saved preferences and the next screen it starts. The EXTRA_CHAT_INT extra
 * picks the chat screen opened after sign-up: in these tests 2 leads to IChatOtherActivity and 1
 * to HChatArabicActivity. Name rules run on registerGoogleDone and mail rules on registerMailDone.
 * The later name rules and both sign-up paths are reached only after the terms are accepted
 * through their dialog. The helpers at the top fill in the form in the order the screen needs.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

    /**
     * Passes the chat choice under EXTRA_CHAT_INT, the key whose value decides which chat screen
     * opens after sign-up.
     */
    private static GRegisterActivity register(int chat) {
        return start(GRegisterActivity.class, "EXTRA_CHAT_INT", chat);
    }

    /**
     * Sets the text straight on the field, so no key events or focus changes take part; the cast
     * throws ClassCastException if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opening the terms dialog and pressing its accept button is how these tests reach the
     * accepted state, which both sign-up paths and the second group of name rules need.
     */
    private static void acceptTerms(GRegisterActivity register) {
        register.registerTerms(null);
        dialogClick(R.id.dialog_terms_accept);
    }

    @Test
    public void termsDialogShowsTheTermsAndAcceptingChecksTheRow() {
        GRegisterActivity register = register(1);
        register.registerTerms(null);
        // Only the opening words of the terms text are checked, so edits further into the text
        // keep this passing.
        assertTrue(dialogText(R.id.dialog_terms_text).startsWith("Terms of use"));
        dialogClick(R.id.dialog_terms_accept);
        assertEquals(string(R.string.register_accept_terms), text(register, R.id.register_text_terms));
        // After accepting, the terms checkbox is disabled, and the test takes that as the mark
        // that the row is checked.
        assertTrue(!register.findViewById(R.id.register_check_terms).isEnabled());
    }

    @Test
    public void nameRulesEachGiveTheirMessage() {
        GRegisterActivity register = register(1);
        // These rows fail before the terms are accepted. A one-word Arabic name gives
        // register_error_arab_two, and a two-word one whose second word has two letters gives
        // register_error_arab_less. The last row has valid names, so only the missing terms
        // remain.
        String[][] cases = {
                {"Sam", "", "register_error_arab_enter"},
                {"Sam", "سامياحمد", "register_error_arab_two"},
                {"Sam", "سام اح", "register_error_arab_less"},
                {"", "سامي احمد", "register_error_english_enter"},
                {"Sam", "سامي احمد", "register_error_terms"},
        };
        assertMessages(register, cases);
        acceptTerms(register);
        // With the terms accepted, the word rules are reached: Latin letters in the Arabic field,
        // Arabic letters in the English field, listed bad words and rejected words each give their
        // message. Fully valid names with no Google sign-in done give register_google_error.
        String[][] accepted = {
                {"Sam", "سامي ahmed", "register_error_english_word"},
                {"سام", "سامي احمد", "register_error_arab_word"},
                {"Sam", "سامي كلب احمد", "register_error_bad_words"},
                {"Sam", "سامي مطور التطبيق", "register_error_arab_illegal"},
                {"Sam developer", "سامي احمد", "register_error_english_illegal"},
                {"Sam", "سامي احمد", "register_google_error"},
        };
        assertMessages(register, accepted);
    }

    /** Each case is an English name, an Arabic name and the name of the message they must give. */
    private static void assertMessages(GRegisterActivity register, String[][] cases) {
        // Every row shares one activity, so each row overwrites both fields before pressing done;
        // the message key is resolved by name at run time so the table can hold plain strings.
        for (String[] c : cases) {
            type(register, R.id.register_english, c[0]);
            type(register, R.id.register_arab, c[1]);
            register.registerGoogleDone(null);
            int message = app().getResources().getIdentifier(c[2], "string", app().getPackageName());
            // showedToast matches any toast shown so far in the test, not just the latest. The key
            // is passed as the assertion message so a failure names its row.
            assertTrue(c[2], org.robolectric.shadows.ShadowToast.showedToast(string(message)));
        }
    }

    /** Fills in valid names, accepts the terms and signs up with this mail. */
    private static void signUpByMail(GRegisterActivity register, String mail) {
        type(register, R.id.register_english, "Sam");
        type(register, R.id.register_arab, "سامي احمد");
        acceptTerms(register);
        type(register, R.id.register_mail, mail);
        type(register, R.id.register_password, "password1");
        // Results are read only after idle(), so work queued by registerMailDone has run before
        // the caller asserts.
        register.registerMailDone(null);
        idle();
    }

    @Test
    public void mailRulesEachGiveTheirMessage() {
        GRegisterActivity register = register(2);
        // The mail has no @ and gives register_error_mail even though the password is valid.
        signUpByMail(register, "sam.example.com");
        assertEquals(string(R.string.register_error_mail), toast());
        type(register, R.id.register_mail, "sam@example.com");
        // The names and accepted terms stay from the first attempt; with a valid mail, a
        // five-letter password gives register_error_password.
        type(register, R.id.register_password, "short");
        register.registerMailDone(null);
        idle();
        assertEquals(string(R.string.register_error_password), toast());
    }

    @Test
    public void mailSignUpSavesTheNamesAndOpensTheChosenChatOnce() {
        GRegisterActivity register = register(2);
        signUpByMail(register, "sam@example.com");
        // Both names are saved with a trailing colon; the mail is stored as typed.
        assertEquals("Sam:", prefs().getString("English_Username", null));
        assertEquals("سامي احمد:", prefs().getString("Arab_Username", null));
        assertEquals("sam@example.com", prefs().getString("user_mail", null));
        assertEquals(IChatOtherActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());

        // A fresh screen signing up with the same mail is refused with register_mail_password and
        // starts nothing, so the first account is still there within the test.
        GRegisterActivity again = register(1);
        signUpByMail(again, "sam@example.com");
        assertEquals(string(R.string.register_mail_password), toast());
        assertNull(nextStarted(again));
    }

    @Test
    public void googleSignInChecksTheRowThenDoneOpensTheChat() {
        GRegisterActivity register = register(1);
        register.registerGoogle(null);
        // The sign-in request goes out as an activity-for-result with the Google sign-in action.
        Intent signIn = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // The account comes back as extras; request code 123 is the one this screen treats as the
        // Google sign-in result.
        Intent account = new Intent().putExtra("email", "sam@example.com").putExtra("displayName", "Sam").putExtra("idToken", "token-1");
        register.onActivityResult(123, Activity.RESULT_OK, account);
        idle();
        // After idling, FirebaseAuth holds a current user and the Google row reads
        // register_check_done.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(string(R.string.register_check_done), text(register, R.id.register_text));
        type(register, R.id.register_english, "Sam");
        type(register, R.id.register_arab, "سامي احمد");
        acceptTerms(register);
        // With sign-in done and valid names, done saves the names and chat choice 1 opens
        // HChatArabicActivity.
        register.registerGoogleDone(null);
        assertEquals("Sam:", prefs().getString("English_Username", null));
        assertEquals(HChatArabicActivity.class.getName(), nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void failedGoogleSignInSwitchesToMail() {
        GRegisterActivity register = register(1);
        // A cancelled result with no data counts as a failed Google sign-in: the Google layout is
        // hidden, the mail layout is shown and the description switches to the mail text.
        register.onActivityResult(123, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(View.GONE, register.findViewById(R.id.register_layout_google).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_layout_mail).getVisibility());
        assertEquals(string(R.string.register_mail_description), text(register, R.id.register_descriptions));
        assertEquals(BMainActivity.class.getName(), up(register));
    }
}
