// Stand-in for Google Mobile Ads' AdListener, which is not served: no ad loads, so no event comes.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The library's AdListener has more callbacks than this one.
     */
    public void onAdClosed() {
    }
}
