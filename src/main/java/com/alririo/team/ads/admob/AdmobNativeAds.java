/*
 * Requests a native ad for a placement and renders it as a headline-only ad view inside a holder
 * layout. The constructor starts the load and keeps the loaded ad in nativeAd so destroy can
 * release it later. The instance render method uses the size fixed at construction, and the static
 * one lets callers without an instance, such as DisconnectDialog, render an ad they hold.
 */
package com.alririo.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads the native ad of the config's ad unit for a placement. The listener is always called
 * later than the constructor returns. A large ad shows a larger headline.
 */
public class AdmobNativeAds {

    public interface NativeAdListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd ad);
    }

    /**
     * Fixed at construction; only the two-argument populateUnifiedNativeAdView reads it.
     */
    private final boolean isLarge;
    /**
     * Null until the ad loads, so destroy before then releases nothing.
     */
    private NativeAd nativeAd;

    public AdmobNativeAds(Activity activity, Context context, String placement, boolean isLarge,
                          NativeAdListener listener) {
        this.isLarge = isLarge;
        new AdLoader.Builder(context, AdmobInterstitialAds.adUnit(placement))
                .forNativeAd(ad -> {
                    // Stored before the listener runs so a listener that calls destroy at once
                    // releases this ad.
                    nativeAd = ad;
                    listener.onNativeAdLoaded(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        Log.e("AdmobNativeAds", placement + ": " + error.getMessage());
                        // Called with null, so listeners must check isLoaded.
                        listener.onNativeAdLoaded(false, null);
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    public void populateUnifiedNativeAdView(NativeAd ad, FrameLayout holder) {
        populateUnifiedNativeAdView(ad, holder, isLarge);
    }

    /**
     * Puts the ad, its headline at least, into the holder in place of what it held.
     */
    public static void populateUnifiedNativeAdView(NativeAd ad, FrameLayout holder, boolean isLarge) {
        // Built in code, not inflated; only the headline is registered, so no other asset of the
        // ad is shown.
        NativeAdView adView = new NativeAdView(holder.getContext());
        TextView headline = new TextView(holder.getContext());
        headline.setText(ad.getHeadline());
        // Size in sp: 20 for a large ad, 14 otherwise.
        headline.setTextSize(isLarge ? 20 : 14);
        adView.addView(headline);
        adView.setHeadlineView(headline);
        adView.setNativeAd(ad);
        // Clearing first makes repeated calls replace the ad instead of stacking views.
        holder.removeAllViews();
        holder.addView(adView);
    }

    public void destroy(FrameLayout holder) {
        // Releases the ad before clearing the holder that displays it.
        destroy();
        holder.removeAllViews();
    }

    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
    }

}
