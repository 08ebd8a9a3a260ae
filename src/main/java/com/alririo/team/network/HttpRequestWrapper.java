package com.alririo.team.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class HttpRequestWrapper {

    /**
     * Fetches the image on a worker thread and sets it on the UI thread. On any failure the view
     * keeps its placeholder; nothing is thrown to the caller.
     */
    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null) activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.e("LoadImageFromURL", url + ": " + e);
            }
        }).start();
    }

}
