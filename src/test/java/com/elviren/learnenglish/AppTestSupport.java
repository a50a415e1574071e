/*
 * Gives the Robolectric tests shared helpers: the application context and its preferences file,
 * reads and writes of server data, and opening screens with intent extras. They also find dialogs,
 * toasts and started intents, and check speech engines and button contrast. Most helpers idle
 * after acting, so posted work and database callbacks run before the test asserts.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app context, its preferences, server data, screens and dialogs. */
abstract class AppTestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same preferences file AppOpenManager reads consent from, so tests see and set what
        // the app stores.
        return app().getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
    }

    /** Writes server data through the database replacement, as the server would hold it. */
    static void server(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    static Object serverValue(String path) {
        // A one-element array lets the anonymous listener hand the value out; it stays null if the
        // node is empty or the read never answers.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // The listener runs on the main thread, so the value is only there after idling.
        idle();
        return value[0];
    }

    static void idle() {
        // Runs every main-looper task due within one simulated second, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void offline() {
        // Clears the active network, so screens see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent intent(Class<? extends Activity> type, Map<String, Object> extras) {
        Intent intent = new Intent(app(), type);
        extras.forEach((k, v) -> {
            // Only Integer and String values are supported; any other type fails the String cast.
            if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else intent.putExtra(k, (String) v);
        });
        return intent;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Map<String, Object> extras) {
        // setup drives create, start, post-create, resume and visible in one call.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent(type, extras)).setup();
        idle();
        return controller;
    }

    static Map<String, Object> extras(Object... keyValues) {
        java.util.LinkedHashMap<String, Object> extras = new java.util.LinkedHashMap<>();
        // Arguments alternate key and value: extras("EXTRA_CHAT_INT", 1) gives one entry, and an
        // odd count fails on the missing value. LinkedHashMap keeps their order.
        for (int i = 0; i < keyValues.length; i += 2) extras.put((String) keyValues[i], keyValues[i + 1]);
        return extras;
    }

    static <T extends Activity> T start(Class<T> type, Object... keyValues) {
        return open(type, extras(keyValues)).get();
    }

    /** The speech engines that a screen holds now. */
    static List<TextToSpeech> engines(Activity screen) throws IllegalAccessException {
        List<TextToSpeech> engines = new ArrayList<>();
        // Reads, by reflection, the TextToSpeech fields declared on the screen's own class;
        // superclass fields are not searched.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() != TextToSpeech.class) continue;
            field.setAccessible(true);
            engines.add((TextToSpeech) field.get(screen));
        }
        return engines;
    }

    /**
     * Opens and closes a screen: the speech engines made on create are shut down when the resume
     * replaces them, and the resume's own when the screen is destroyed.
     */
    static void assertSpeechShutDown(Class<? extends Activity> type, Object... keyValues) throws IllegalAccessException {
        // Only create runs here, so the engines made in onCreate can be taken before resume
        // replaces them.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent(type, extras(keyValues))).create();
        List<TextToSpeech> created = engines(screen.get());
        screen.start().postCreate(null).resume().visible();
        idle();
        List<TextToSpeech> resumed = engines(screen.get());
        // Different lists prove that resume made new engines.
        assertNotEquals(created, resumed);
        for (TextToSpeech engine : created) assertTrue(shadowOf(engine).isShutdown());
        for (TextToSpeech engine : resumed) assertFalse(shadowOf(engine).isShutdown());
        // Each engine left after resume must be shut down by destroy.
        screen.pause().stop().destroy();
        for (TextToSpeech engine : resumed) assertTrue(shadowOf(engine).isShutdown());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // The most recently shown dialog, so the dialog helpers act on whichever one opened last.
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void dialogClick(int id) {
        ((Button) dialog().findViewById(id)).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the action bar's Up arrow: the screen that it goes up to, or null when the tap is lost. */
    static String up(AppCompatActivity activity) {
        // clickMenuItem returns false when nothing handled the tap; otherwise the parent activity
        // is named.
        if (!shadowOf(activity).clickMenuItem(android.R.id.home)) return null;
        return activity.getSupportParentActivityIntent().getComponent().getClassName();
    }

    static int colour(View button) {
        // Works only for buttons whose background is a GradientDrawable with a solid colour.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    /** Whether a label can be read on its button's solid colour: WCAG's 3:1 for controls. */
    static boolean readable(TextView label, View button) {
        // Contrast runs from 1 to 21, with black on white at 21, so a label passes at 3 or more.
        return ColorUtils.calculateContrast(label.getCurrentTextColor(), colour(button)) >= 3;
    }

    static String string(int id) {
        return app().getString(id);
    }
}
