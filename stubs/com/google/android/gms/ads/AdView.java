// Stand-in for the ad SDK, which no registry here serves: only the members this app calls; no ad service is reached.
// It shows an empty ad: loadAd tells the listener onAdLoaded() later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private final Runnable loaded = () -> {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        post(loaded);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeCallbacks(loaded);
        adListener = null;
    }
}
