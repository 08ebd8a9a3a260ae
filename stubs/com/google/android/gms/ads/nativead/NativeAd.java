// Stand-in for the Google Mobile Ads SDK, which is not served here: only what the app's ad wrappers call; it never serves an ad.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract String getHeadline();

    public abstract void destroy();

}
