// Stand-in for the native-ad template view that goes with the Google Mobile Ads stand-in: an empty
// frame, since no native ad ever loads.
package com.quabelio.kidsabclearning;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignores the ad, which the real template view binds into its child views.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
