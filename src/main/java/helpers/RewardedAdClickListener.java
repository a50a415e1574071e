package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** Shows the loaded rewarded ad; the screen gets the reward. An ad is shown once. */
public class RewardedAdClickListener implements View.OnClickListener {

    private final ChatScreen screen;
    private final Dialog dialog;

    public RewardedAdClickListener(ChatScreen screen, Dialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        RewardedAd ad = screen.rewardedAd();
        screen.setRewardedAd(null);
        if (ad != null) ad.show((Activity) screen, screen);
    }
}
