/* Stand-in for the Google consent SDK (part of the ad service, not rebuilt): see ConsentInformation. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
