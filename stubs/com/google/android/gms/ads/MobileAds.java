/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. It serves no
 * real ads: every load answers later on the main thread with a placeholder ad; showing one starts
 * the ad screen intent (com.google.android.gms.ads.AdActivity) and reports it shown, then (for the
 * rewarded kinds) the reward, then dismissed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Calls back on the main thread after the caller returns, as the SDK does. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The full-screen showing shared by the interstitial, rewarded and app-open stand-ins. */
    public static void show(Activity activity, String adUnitId, FullScreenContentCallback callback, OnUserEarnedRewardListener reward) {
        activity.startActivity(new Intent().setClassName(activity, "com.google.android.gms.ads.AdActivity").putExtra("adUnitId", adUnitId));
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (reward != null) reward.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
