/*
 * Stand-in for the Google consent SDK, part of the ad service that is not rebuilt here. The
 * request location is unknown, which counts as in the EEA; the consent status is UNKNOWN until
 * the app sets one, and is kept in the app's preferences as the SDK keeps it.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;

public class ConsentInformation {

    private final SharedPreferences store;

    private ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        MobileAds.post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        store.edit().putString("status", status.name()).apply();
    }

    ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
    }
}
