/*
 * Checks that returning the app to the foreground launches the ad activity for the app-open ad
 * unit.
 */
package com.elviren.learnenglish;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        ActivityController<JArchivesActivity> controller = open(JArchivesActivity.class, Collections.emptyMap());
        JArchivesActivity screen = controller.get();
        while (nextStarted(screen) != null) ;
        controller.pause().stop(); // the app goes to the background
        // The restart takes the started count from zero to one, which makes AppOpenManager show
        // the ad it holds.
        controller.restart().start().resume();
        idle();
        Intent ad = nextStarted(screen);
        assertNotNull(ad);
        assertEquals("com.google.android.gms.ads.AdActivity", ad.getComponent().getClassName());
        // The ad unit id in the intent ties the launch to the app-open ad rather than another
        // format.
        assertEquals(string(R.string.admob_app_open), ad.getStringExtra("adUnitId"));
    }
}
