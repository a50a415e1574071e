/*
 * Passes the chat screen's interstitial load result to its setter: the ad on success, null on
 * failure.
 */
package helpers;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Keeps the loaded ad on the screen; a failed load leaves none. */
public class InterstitialLoadListener extends InterstitialAdLoadCallback {

    private final ChatScreen screen;

    public InterstitialLoadListener(ChatScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        screen.setInterstitialAd(ad);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("CHAT_ADS", loadAdError.getMessage());
        // Null on failure, so ExitConfirmClickListener finds no ad and simply finishes the screen.
        screen.setInterstitialAd(null);
    }
}
