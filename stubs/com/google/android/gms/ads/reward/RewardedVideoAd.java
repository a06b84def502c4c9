/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which no registry serves.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * The real interface also has isLoaded.
 */
public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    RewardedVideoAdListener getRewardedVideoAdListener();

    void loadAd(String adUnitId, AdRequest adRequest);

    void show();
}
