/*
 * Stores the interstitial that finishes loading in the reading screen's public field, replacing
 * any earlier one.
 */
package common;

import android.util.Log;

import androidx.annotation.NonNull;

import com.elviren.learnenglish.NReadActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Keeps the reading screen's loaded interstitial for its back press. */
public class ReadInterstitialCallback extends InterstitialAdLoadCallback {

    private final NReadActivity activity;

    public ReadInterstitialCallback(NReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("READ_TAG", loadAdError.getMessage());
        // Set to null on failure, so after a failed load the screen holds no ad, not an earlier
        // one.
        activity.interstitialAd = null;
    }
}
