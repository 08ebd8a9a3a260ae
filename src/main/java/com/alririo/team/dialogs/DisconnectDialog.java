/*
 * Shows a confirmation alert and calls the listener only from the positive button; Cancel just
 * closes it. disconnectNativeAds is static, so any code may set it beforehand, and each new dialog
 * renders it small into its own holder.
 */
package com.alririo.team.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.FrameLayout;

import com.alririo.team.ads.admob.AdmobNativeAds;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Asks to confirm a disconnect, showing disconnectNativeAds when one has loaded.
 */
public class DisconnectDialog {

    /**
     * Read only when a dialog is built, so an ad set later appears in the next dialog, not the
     * open one.
     */
    public static NativeAd disconnectNativeAds;

    public interface DisconnectListener {
        void onDisconnect();
    }

    public DisconnectDialog(Activity activity, DisconnectListener listener) {
        // An empty holder is still set as the dialog's view when no ad is stored.
        FrameLayout adHolder = new FrameLayout(activity);
        if (disconnectNativeAds != null)
            AdmobNativeAds.populateUnifiedNativeAdView(disconnectNativeAds, adHolder, false);
        new AlertDialog.Builder(activity)
                .setTitle("Disconnect")
                .setMessage("Do you want to disconnect from the VPN?")
                .setView(adHolder)
                .setPositiveButton("Disconnect", (dialog, which) -> listener.onDisconnect())
                .setNegativeButton("Cancel", null)
                .show();
    }

}
