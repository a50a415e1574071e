/* Stand-in for the Google consent SDK (part of the ad service, not rebuilt): see ConsentInformation. */
package com.google.ads.consent;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import java.net.URL;

/** The form loads, opens, and closes with the status held, as a user who picks nothing. */
public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public void load() {
        MobileAds.post(listener::onConsentFormLoaded);
    }

    public void show() {
        MobileAds.post(() -> {
            listener.onConsentFormOpened();
            listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
        });
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener formListener) {
            listener = formListener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
