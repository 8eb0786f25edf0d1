// Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads is not on Maven Central).
// There is no ad network here: every load fails a moment later on the main thread through the
// listener's onRewardedVideoAdFailedToLoad, so no video is ever shown.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** Error code reported for every load: the network had no ad to give. */
    private static final int NO_FILL = 3;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** No video is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
