package com.alririo.team.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.alririo.team.fragments.LogFragment;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message and appends the error to the stored log, with the message as its tag.
     */
    public static void showToastError(Activity activity, String message, String error) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        LogFragment.setLog(message, error);
    }

}
