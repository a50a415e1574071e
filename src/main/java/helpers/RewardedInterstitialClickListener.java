package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/** Shows the loaded rewarded interstitial ad; the screen gets the reward. An ad is shown once. */
public class RewardedInterstitialClickListener implements View.OnClickListener {

    private final ChatScreen screen;
    private final Dialog dialog;

    public RewardedInterstitialClickListener(ChatScreen screen, Dialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        RewardedInterstitialAd ad = screen.rewardedInterstitialAd();
        screen.setRewardedInterstitialAd(null);
        if (ad != null) ad.show((Activity) screen, screen);
    }
}
