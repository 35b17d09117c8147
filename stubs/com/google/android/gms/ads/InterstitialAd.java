// Stand-in for Google Mobile Ads' InterstitialAd, which is not served: an ad service is not rebuilt
// here. No ad ever loads (isLoading and isLoaded stay false), so the app's no-ad path runs.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Shows nothing, where the library's show displays a loaded interstitial.
     */
    public void show() {
    }
}
