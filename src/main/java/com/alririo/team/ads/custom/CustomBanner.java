/*
 * Fills an ImageView with the banner from the config's custom_banner object and makes a tap open
 * its link, or hides the view when the config has no such object. The image loads on a worker
 * thread, so the view keeps its current image until the download arrives.
 */
package com.alririo.team.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alririo.team.network.HttpRequestWrapper;
import com.alririo.team.utils.AppConfigs;

import org.json.JSONObject;

/**
 * The app's own banner from the config's custom_banner: its image, and a tap opens its link.
 */
public class CustomBanner {

    public CustomBanner(Activity activity, ImageView bannerView) {
        JSONObject banner = AppConfigs.APP_DATA.optJSONObject("custom_banner");
        if (banner == null) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        // A missing image_url gives an empty string, and the loader then only logs its failure.
        HttpRequestWrapper.LoadImageFromURL(activity, banner.optString("image_url"), bannerView);
        bannerView.setOnClickListener(v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.optString("link")))));
    }

}
