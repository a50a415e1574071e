/*
 * Stores the rewarded interstitial that finishes loading on the chat screen, or null when the load
 * fails.
 */
package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/** Keeps the loaded ad on the screen; a failed load leaves none. */
public class RewardedInterstitialLoadListener extends RewardedInterstitialAdLoadCallback {

    private final ChatScreen screen;

    public RewardedInterstitialLoadListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
        screen.setRewardedInterstitialAd(ad);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("CHAT_ADS", loadAdError.getMessage());
        // Null after failure, so RewardedInterstitialClickListener finds no ad and shows nothing
        // once its dialog is dismissed.
        screen.setRewardedInterstitialAd(null);
    }
}
