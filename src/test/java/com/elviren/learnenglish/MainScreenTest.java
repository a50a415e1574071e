/*
 * Checks the main screen's startup and actions. These cover first-run defaults and consent,
 * server-driven personal ads, the banner and message, blacklist blocking of chat, the speech
 * dialog, the menu, exit, and the conditions for entering chat. Server values are seeded with
 * server() before main() launches the activity, so each launch reads what is present at that
 * moment. Reseeding and launching again shows the changed behaviour. Results are read from
 * preferences, view visibility, toasts, dialog text and the intents the activity starts.
 */
package com.elviren.learnenglish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private static BMainActivity main() {
        return start(BMainActivity.class);
    }

    @Test
    public void firstStartWritesDefaultsCopiesContentAndRecordsConsent() {
        // The first launch clears IsFirstUse and writes the default username and a message count
        // of 50. It also copies the bundled database into the app's databases folder.
        BMainActivity main = main();
        assertFalse(app().getSharedPreferences("LearnEnglishFirst", Context.MODE_PRIVATE).getBoolean("IsFirstUse", true));
        assertEquals("Unknown User:", prefs().getString("English_Username", null));
        assertEquals(50, prefs().getInt("MessagesCount", 0));
        assertTrue(new File(app().getApplicationInfo().dataDir, "databases/brainiacs_english_database.db").exists());
        // unknown location and UNKNOWN status: the form opens and closes, state 3, consent recorded
        assertEquals(3, prefs().getInt("EU Consent", -1));
        assertTrue(prefs().getBoolean("Admob_Consent", false));
        assertFalse(dialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_chat).getVisibility());
    }

    @Test
    public void personalAdsStepThroughAndOpenTheShownLink() {
        // Two ads are seeded under keys 1 and 2, with name, text, image and link in fields A to D.
        // Going back from the first ad or next past the last stays on the same ad and toasts a
        // start or end message. The personal-ad button then opens, after confirmation, the link of
        // the ad being shown.
        server("Applications Ads/1", Map.of("A", "First", "B", "one", "C", "https://example.com/1.png", "D", "https://example.com/first"));
        server("Applications Ads/2", Map.of("A", "Second", "B", "two", "C", "https://example.com/2.png", "D", "https://example.com/second"));
        BMainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_ad_layout).getVisibility());
        main.myAdBack(null);
        main.myAdBack(null);
        idle();
        assertEquals(string(R.string.my_ad_in_start), toast());
        assertEquals("First", text(main, R.id.my_ad_name));
        main.myAdNext(null);
        main.myAdNext(null);
        assertEquals(string(R.string.my_ad_in_end), toast());
        assertEquals("Second", text(main, R.id.my_ad_name));
        main.myPersonalAd(null);
        dialogClick(R.id.dialog_base_ok);
        assertEquals("https://example.com/second", nextStarted(main).getDataString());
    }

    @Test
    public void bannerShowsAndOpensItsLinkOnlyWhenEnabled() {
        BMainActivity main = main();
        // Without banner data the banner is gone and a click only toasts my_ad_no_link.
        assertEquals(View.GONE, main.findViewById(R.id.my_banner_ad).getVisibility());
        main.myBannerClick(null);
        assertEquals(string(R.string.my_ad_no_link), toast());

        // With State Banner and State Link set to yes, a fresh launch shows the banner, and a
        // click opens Link Base after a confirm dialog. Setting State Banner alone to no hides it
        // again on the next launch.
        server("Learn English Language/My Banner", Map.of("State Banner", "yes", "Link Image", "https://example.com/b.png",
                "Link Base", "https://example.com/banner", "State Link", "yes"));
        main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_banner_ad).getVisibility());
        main.myBannerClick(null);
        assertEquals(string(R.string.dialog_banner), dialogText(R.id.dialog_base_message));
        dialogClick(R.id.dialog_base_ok);
        assertEquals("https://example.com/banner", nextStarted(main).getDataString());

        server("Learn English Language/My Banner/State Banner", "no");
        main = main();
        assertEquals(View.GONE, main.findViewById(R.id.my_banner_ad).getVisibility());
    }

    @Test
    public void serverMessageOpensItsLinkOnceAfterConsent() {
        // During the first launch consent is recorded only after the message check, so the link is
        // neither opened nor stored. The second launch opens it and saves it as Old_Link. The
        // third finds Old_Link equal to the link and does not open it again.
        server("Learn English Language/Messages", Map.of("Link", "https://example.com/news", "State", "yes"));
        main(); // consent is recorded during this start, after its own check
        assertNotEquals("https://example.com/news", prefs().getString("Old_Link", null));
        BMainActivity second = main();
        Intent opened = null;
        // Scans every intent this launch started, since the message link need not be the first
        // one.
        for (Intent next = nextStarted(second); next != null; next = nextStarted(second)) if ("https://example.com/news".equals(next.getDataString())) opened = next;
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", prefs().getString("Old_Link", null));
        BMainActivity third = main();
        for (Intent next = nextStarted(third); next != null; next = nextStarted(third)) assertFalse("https://example.com/news".equals(next.getDataString()));
    }

    @Test
    public void blacklistedDeviceLosesTheChatButtons() {
        // The device id matches the idd listed under Blacklist, so launching stores Chat BLOCKED.
        // The chat and training buttons disappear only after pause and resume, and the username
        // keeps its default.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server("Blacklist/x", Map.of("idd", "device-1"));
        ActivityController<BMainActivity> controller = open(BMainActivity.class, Collections.emptyMap());
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        controller.pause().resume();
        BMainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.main_chat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_training).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_block_message).getVisibility());
        assertEquals("Unknown User:", prefs().getString("English_Username", null));
    }

    @Test
    public void speechDialogSpeaksTheTypedTextAtTheSavedRate() {
        BMainActivity main = main();
        // A saved Speech_Speed of 0.4 is expected to reach the engine as rate 40, read by
        // reflection from the engine's private mParams bundle.
        prefs().edit().putFloat("Speech_Speed", 0.4f).apply();
        main.mainSpeech(null);
        ((EditText) dialog().findViewById(R.id.dialog_speech_edit)).setText("Nice to meet you");
        dialogClick(R.id.dialog_speech_speech);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Nice to meet you", shadowOf(speech).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(speech, "mParams");
        assertEquals(40, params.getInt("rate"));
    }

    @Test
    public void speechEngineIsShutDownWhenReplacedAndWhenClosed() throws Exception {
        assertSpeechShutDown(BMainActivity.class);
    }

    @Test
    public void menuSharesTheStoreLinkAndRateOpensTheAppLink() {
        BMainActivity main = main();
        while (nextStarted(main) != null) ;
        // Share asks first, then starts a chooser whose wrapped intent's text begins with
        // main_share_text_1 and contains the store listing link. Rate asks first and opens the
        // app_link string.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_share));
        dialogClick(R.id.dialog_base_ok);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(string(R.string.main_share_text_1)));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.elviren.learnenglish"));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_rate));
        dialogClick(R.id.dialog_base_ok);
        assertEquals(string(R.string.app_link), nextStarted(main).getDataString());
    }

    @Test
    public void exitDialogYesFinishesTheApp() {
        BMainActivity main = main();
        main.mainExit(null);
        assertEquals(string(R.string.register_exit), dialogText(R.id.dialog_base_message));
        SecurityManager previous = System.getSecurityManager();
        // Confirming exit calls System.exit. This manager turns the exit into a SecurityException
        // carrying the status, which is caught below, so the test process survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Permits every other check, including the setSecurityManager call in finally that
            // restores the previous manager.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            dialog().findViewById(R.id.dialog_base_ok).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatEntryNeedsConnectionRegistrationAndSignIn() {
        BMainActivity main = main();
        while (nextStarted(main) != null) ;
        // With no registered names, public chat opens registration with EXTRA_CHAT_INT 1, and
        // training opens it with 2. Saved usernames still lead to registration until a user is
        // signed in. After sign-in, public chat opens the Arabic chat and training opens the
        // other-language chat. Offline, public chat only toasts base_net and starts nothing.
        main.mainPublicChat(null);
        Intent register = nextStarted(main);
        assertEquals(GRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(1, register.getIntExtra("EXTRA_CHAT_INT", 0));
        main.mainTraining(null);
        assertEquals(2, nextStarted(main).getIntExtra("EXTRA_CHAT_INT", 0));

        prefs().edit().putString("English_Username", "Sam:").putString("Arab_Username", "سامي احمد:").apply();
        main.mainTraining(null);
        assertEquals(GRegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName()); // no signed-in user yet
        com.google.firebase.auth.FirebaseAuth.getInstance().createUserWithEmailAndPassword("sam@example.com", "password1");
        main.mainPublicChat(null);
        assertEquals(HChatArabicActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.mainTraining(null);
        assertEquals(IChatOtherActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        offline();
        main.mainPublicChat(null);
        assertEquals(string(R.string.base_net), toast());
        assertNull(nextStarted(main));
    }
}
