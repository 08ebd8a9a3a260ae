/*
 * Loads one full-screen ad from the ad unit configured for a placement and reports the outcome
 * through the listener. The constructor only starts the load; onAdLoaded or onAdFailedToLoad
 * arrives later from the ads SDK. A loaded ad gets a dismissal callback that calls
 * onInterstitialAdShowDone, whoever shows it.
 */
package com.alririo.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alririo.team.utils.AppConfigs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * Loads the interstitial of the config's ad unit for a placement (ad_units). With showOnLoad the
 * loaded ad is shown here; else the listener gets it to show.
 */
public class AdmobInterstitialAds {

    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd ad);

        void onInterstitialAdShowDone();
    }

    public AdmobInterstitialAds(Context context, Activity activity, String placement, boolean showOnLoad,
                                InterstitialAdListener listener) {
        InterstitialAd.load(context, adUnit(placement), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // Set before show so the dismissal of an ad shown right away is not missed.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onInterstitialAdShowDone();
                    }
                });
                // The listener is told after this either way, so with showOnLoad it receives an ad
                // that is already on screen.
                if (showOnLoad) ad.show(activity);
                listener.onInterstitialAdLoaded(true, ad);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                Log.e("AdmobInterstitialAds", placement + ": " + error.getMessage());
                // A null ad marks the failure, so the listener must check isLoaded before using
                // it.
                listener.onInterstitialAdLoaded(false, null);
            }
        });
    }

    /**
     * Shared with AdmobNativeAds. Returns ad_units[placement]; with no ad_units object or no such
     * key it returns an empty string.
     */
    static String adUnit(String placement) {
        JSONObject units = AppConfigs.APP_DATA.optJSONObject("ad_units");
        return units == null ? "" : units.optString(placement);
    }

}
