package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** Leaves the chat once the exit is confirmed, showing the loaded interstitial on the way out. */
public class ExitConfirmClickListener implements View.OnClickListener {

    private final ChatScreen screen;
    private final Dialog dialog;

    public ExitConfirmClickListener(ChatScreen screen, Dialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        InterstitialAd ad = screen.interstitialAd();
        if (ad != null) {
            screen.setInterstitialAd(null);
            ad.show((Activity) screen);
        }
        ((Activity) screen).finish();
    }
}
