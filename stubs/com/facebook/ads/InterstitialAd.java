// Stand-in for Facebook Audience Network's InterstitialAd (the SDK is not on Maven Central).
// There is no ad network here: every load fails a moment later on the main thread through
// the listener's onError, so nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** No ad is ever loaded, so there is nothing to show. */
    public void show() {
    }

    /** Drops the listener, so a load still pending tells no one. */
    public void destroy() {
        listener = null;
    }
}
