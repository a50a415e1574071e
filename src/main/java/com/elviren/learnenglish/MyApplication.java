package com.elviren.learnenglish;

import android.app.Application;

public class MyApplication extends Application {

    public static final int initialFlag = 0;

    /**
     * Runs once per process, before any activity is created.
     */
    @Override
    public final void onCreate(){
        super.onCreate();

        d.b_2.c(this, initializationStatus -> {
        });
        new AppOpenManager(this);

    }
}
