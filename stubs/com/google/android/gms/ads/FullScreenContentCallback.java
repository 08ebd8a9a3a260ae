// Stand-in for the Google Mobile Ads SDK, which is not served here: only what the app's ad wrappers call; it never serves an ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

}
