// Stand-in for the ad SDK, which no registry here serves: only the members this app calls; no ad service is reached.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
