// Stand-in for Google Mobile Ads' UnifiedNativeAd, which is not served: no native ad ever loads.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
