// Stand-in for the Mobile Ads SDK (an ad service, not rebuilt here): there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // This gives a fresh object on each call, unlike the SDK's single instance.
        return new RewardedVideoAd();
    }
}
