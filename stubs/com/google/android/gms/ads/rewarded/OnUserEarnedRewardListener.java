/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): see MobileAds. */
package com.google.android.gms.ads.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
