/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which no registry serves.
 * It hands out a rewarded video ad that never has an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    /** The error code the service gives when it has no ad to fill a request with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static RewardedVideoAd rewardedVideoAd;

    /** One instance for the whole app, as the service gives. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new NoFillRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /**
     * Every load fails as an unfilled request does, answered on the main thread; it never grants
     * a reward by itself.
     */
    static class NoFillRewardedVideoAd implements RewardedVideoAd {

        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            // The failure is posted rather than called inside loadAd, so it arrives later on the
            // main thread, as the real SDK's callbacks do, and callers see it only after the main
            // looper runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }

        /** Nothing was loaded, so there is nothing to show. */
        @Override
        public void show() {
        }
    }
}
