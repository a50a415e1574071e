/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): see MobileAds. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: once loaded it shows a plain grey "Ad" strip and tells its listener. */
public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.post(() -> {
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.LTGRAY);
                label.setTextColor(Color.BLACK);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 120));
            }
            if (listener != null) listener.onAdLoaded();
        });
    }
}
