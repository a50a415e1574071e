/*
 * Stores the rewarded ad that finishes loading on the chat screen, or null when the load fails.
 */
package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/** Keeps the loaded ad on the screen; a failed load leaves none. */
public class RewardedLoadListener extends RewardedAdLoadCallback {

    private final ChatScreen screen;

    public RewardedLoadListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd ad) {
        screen.setRewardedAd(ad);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("CHAT_ADS", loadAdError.getMessage());
        // Null after failure, so RewardedAdClickListener only dismisses its dialog without showing
        // anything.
        screen.setRewardedAd(null);
    }
}
