package com.elviren.learnenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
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

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app context, its preferences, server data, screens and dialogs. */
abstract class AppTestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE);
    }

    /** Writes server data through the database replacement, as the server would hold it. */
    static void server(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    static Object serverValue(String path) {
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
        idle();
        return value[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Map<String, Object> extras) {
        Intent intent = new Intent(app(), type);
        extras.forEach((k, v) -> {
            if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else intent.putExtra(k, (String) v);
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> type, Object... keyValues) {
        java.util.LinkedHashMap<String, Object> extras = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) extras.put((String) keyValues[i], keyValues[i + 1]);
        return open(type, extras).get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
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
        if (!shadowOf(activity).clickMenuItem(android.R.id.home)) return null;
        return activity.getSupportParentActivityIntent().getComponent().getClassName();
    }

    static int colour(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    /** Whether a label can be read on its button's solid colour: WCAG's 3:1 for controls. */
    static boolean readable(TextView label, View button) {
        return ColorUtils.calculateContrast(label.getCurrentTextColor(), colour(button)) >= 3;
    }

    static String string(int id) {
        return app().getString(id);
    }
}
