/* Stand-in for the Google consent SDK (part of the ad service, not rebuilt): see ConsentInformation. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
