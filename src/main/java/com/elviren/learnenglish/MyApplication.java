/*
 * Initializes the Mobile Ads SDK once at application start, then creates an AppOpenManager given
 * this application.
 */
package com.elviren.learnenglish;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    public static final int initialFlag = 0;

    @Override
    public final void onCreate(){
        super.onCreate();

        MobileAds.initialize(this, initializationStatus -> {
        });
        new AppOpenManager(this);

    }
}
