// Stand-in for the V2Ray core library and Android's VPN tunnel (a device), which can't be had here:
// it keeps and broadcasts the connection state and measures the outbound's delay for real, but no
// traffic goes through it.
package com.alririo.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class V2rayController {

    public enum ConnectionStates { V2RAY_CONNECTED, V2RAY_CONNECTING, V2RAY_DISCONNECTED }

    public interface LatencyListener {
        void onLatencyReceived(String delay);
    }

    private static ConnectionStates state = ConnectionStates.V2RAY_DISCONNECTED;
    private static JSONObject config;

    public static ConnectionStates getConnectionState() {
        return state;
    }

    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        Log.i("V2rayController", "starting " + remark + ", blocked apps: " + blockedApps);
        setState(context, ConnectionStates.V2RAY_CONNECTING);
        try {
            V2rayController.config = new JSONObject(config);
            // The tunnel comes up a moment later, unless it is stopped first.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (state == ConnectionStates.V2RAY_CONNECTING) setState(context, ConnectionStates.V2RAY_CONNECTED);
            });
        } catch (JSONException e) {
            Log.e("V2rayController", "bad config: " + e);
            setState(context, ConnectionStates.V2RAY_DISCONNECTED);
        }
    }

    public static void StopV2ray(Context context) {
        config = null;
        setState(context, ConnectionStates.V2RAY_DISCONNECTED);
    }

    /** Broadcasts only a change: stopping a tunnel that isn't running says nothing. */
    private static void setState(Context context, ConnectionStates newState) {
        if (state == newState) return;
        state = newState;
        context.sendBroadcast(new Intent("CONNECTION_INFO").putExtra("STATE", newState)
                .putExtra("UPLOAD_SPEED", "0 B/s").putExtra("DOWNLOAD_SPEED", "0 B/s"));
    }

    /**
     * Times a TCP connect to the running config's first outbound server on a worker thread, and
     * answers on the main thread with the milliseconds, or "-1" when it can't connect.
     */
    public static void getConnectedV2rayServerDelay(Context context, LatencyListener listener) {
        JSONObject running = config;
        new Thread(() -> {
            String delay;
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                JSONObject server = running.getJSONArray("outbounds").getJSONObject(0)
                        .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
                socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 3000);
                delay = String.valueOf(System.currentTimeMillis() - start);
            } catch (Exception e) {
                delay = "-1";
            }
            String result = delay;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLatencyReceived(result));
        }).start();
    }

}
