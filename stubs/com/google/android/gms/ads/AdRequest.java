// Stand-in for Google Mobile Ads' AdRequest, which is not served: a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
