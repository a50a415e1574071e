/*
 * Keeps one app-open ad ready and shows it when the app returns to the foreground. It counts the
 * application's activities between start and stop. The start that lifts the count from zero calls
 * showAdIfAvailable, which hands over the held ad or asks loadAd for one, and each dismissal
 * starts the next load.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad and shows it when the app comes to the foreground, that is when its first
 * activity starts again after all of them had stopped.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private static final String APP_OPEN_TAG = "APP_OPEN_TAG";
    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * isShowingAd changes only in the full-screen callback below.
     */
    private boolean isLoading, isShowingAd;
    /**
     * Activities started and not yet stopped; zero means no screen of the app is visible.
     */
    private int startedActivities;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        // At most one pending request and one held ad.
        if (isLoading || appOpenAd != null) return;
        isLoading = true;
        AdRequest.Builder request = new AdRequest.Builder();
        // Consent states 2 and 3 get non-personalized ads, as on every other screen.
        int consent = application.getSharedPreferences("LearnEnglishDatabase", Context.MODE_PRIVATE).getInt("EU Consent", 0);
        // A missing key reads as 0 and gets a personalized request.
        if (consent == 2 || consent == 3) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        // Asynchronous: isLoading stays true until one of the two callbacks clears it.
        AppOpenAd.load(application, application.getString(R.string.admob_app_open), request.build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                isLoading = false;
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                isLoading = false;
                Log.d(APP_OPEN_TAG, loadAdError.getMessage());
            }
        });
    }

    private void showAdIfAvailable(Activity activity) {
        // An ad already on screen, or no ad ready, only triggers a load; loadAd skips even that
        // while a request is pending.
        if (isShowingAd || appOpenAd == null) {
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                loadAd();
            }
        });
        AppOpenAd ad = appOpenAd;
        // Cleared before show, so one ad object is never shown twice and the next foreground start
        // requests another.
        appOpenAd = null;
        ad.show(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Post-increment tests the old count: A starts (0 to 1) and shows, B starts (1 to 2) and
        // doesn't; after both stop, the next start shows again.
        if (startedActivities++ == 0) showAdIfAvailable(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
