package common;

import android.view.View;

import com.elviren.learnenglish.NReadActivity;
import com.google.android.gms.ads.AdListener;

/** Shows the reading screen's hidden banner frame once its ad has loaded. */
public class ReadBannerListener extends AdListener {

    private final NReadActivity activity;

    public ReadBannerListener(NReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.bannerContainer.setVisibility(View.VISIBLE);
    }
}
