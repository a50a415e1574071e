/*
 * Launches one activity under Robolectric, chosen by system properties, then lets two seconds of
 * looper time pass so delayed work can run. It then prints every visible text on the screen and in
 * any open dialog, and renders the screen to a PNG.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host, Robolectric, does: `mvn test -Dtest=StartApp`. It opens the
 * launcher screen, or the one named by -Dactivity=ClassName with -Dextras=key=value,... (whole
 * numbers are passed as ints), prints the texts on the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric's device has no ANDROID_ID; the app matches it against the blacklist and marks messages with it.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        // The name is resolved inside this test's package, so only the simple class name is given.
        String name = System.getProperty("activity", "BMainActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(getClass().getPackage().getName() + "." + name));
        // Extras are split on commas, then at the first =, so a value may itself contain =. For
        // example count=3,mode=Widget gives an int 3 and a string Widget. Pairs with no = are
        // skipped, so an empty property adds nothing.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        // The class is looked up again from the intent's component and must be an Activity;
        // setup() runs it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // idleFor moves the main looper's clock forward two seconds, running the tasks posted or
        // delayed up to then.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; a dismissed one may still be the latest.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // The decor view is measured and laid out at a fixed 480 × 1600, and the bitmap uses the
        // same size, so the picture does not depend on the default display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there or
        // FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView with text is printed, buttons included, before its children; groups are
        // walked in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
