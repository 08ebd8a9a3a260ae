/*
 * Drives the home screen of a VPN client: it shows the selected server, starts and stops the
 * tunnel through V2rayController, and mirrors the tunnel's state in the connect button, status
 * text and speed readouts. A tap runs prepareConnection, which checks the network and VPN consent
 * before startConnection builds the excluded-app list and starts the tunnel. The tunnel's progress
 * then arrives as "CONNECTION_INFO" broadcasts. On a connected broadcast, testConnection may
 * measure the server delay and switch servers on failure, and loadAfterConnectAds shows an
 * interstitial before setFragmentState reports the connection as up. Static state fields and
 * several instance flags coordinate these asynchronous steps, so their resets in setFragmentState
 * matter.
 */
package com.alririo.team.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alririo.lib.v2ray.V2rayController;
import com.alririo.team.R;
import com.alririo.team.ads.admob.AdmobInterstitialAds;
import com.alririo.team.ads.admob.AdmobNativeAds;
import com.alririo.team.ads.custom.CustomBanner;
import com.alririo.team.dialogs.DisconnectDialog;
import com.alririo.team.dialogs.GoogleReviewDialog;
import com.alririo.team.dialogs.ProcessDialog;
import com.alririo.team.dialogs.UpdateDialog;
import com.alririo.team.interfaces.ChangeFragmentListener;
import com.alririo.team.network.HttpRequestWrapper;
import com.alririo.team.network.NetworkUtils;
import com.alririo.team.utils.AppConfigs;
import com.alririo.team.utils.BlockedAppsUtils;
import com.alririo.team.utils.CryptoUtils;
import com.alririo.team.utils.ServersUtils;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Map;

public class HomeFragment extends Fragment {

    public static final String FRAGMENT_NAME = "HomeFragment";

    /**
     * Distinct state codes, compared by setFragmentState, the click handlers and the server-change
     * listener.
     */
    public static final int VPN_CONNECTED = 101;
    public static final int VPN_DISCONNECTED = 100;
    public static final int VPN_CONNECTING = 102;
    /**
     * These are static, so the state outlives a single view and is shared by every instance.
     * LAST_VPN_CONNECTION_STATE records the state whose entry work (flag reset, toast) has already
     * run, so setFragmentState does that work once per transition.
     */
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    private ChangeFragmentListener changeFragmentListener;
    private BroadcastReceiver mainBroadcastReceiver;
    /**
     * Static, and reassigned each time the view is built.
     */
    public static DrawerLayout drawer;
    private View HomeFragmentView;
    private ProcessDialog processDialog;
    private AdmobNativeAds homeNativeAd;
    /**
     * Set when the user cancels while connecting and cleared on the next connect tap. The receiver
     * and the delay-test callback check it, so a late connected event stops the tunnel instead of
     * showing it as up.
     */
    private boolean isStopConnectionRequested = false;
    /**
     * Holds the native ad preloaded for the disconnect dialog. stopConnection and onDestroy
     * release it together with the copy handed to DisconnectDialog.
     */
    private AdmobNativeAds disconnectNativeAd;

    //connection elements
    private ImageView ivToggle, btnConnected, btnConnect, btnConnecting;
    private TextView tvConnectionStatus, tvServerName, tvUpload, tvDownload;
    private ImageView ivServerFlag;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must exist before initVariables runs, because every child view is looked up
        // from it.
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        initVariables();
        return HomeFragmentView;
    }

    private void initVariables() {
        // The cast fails unless the hosting activity implements ChangeFragmentListener, and every
        // screen switch below goes through it.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        //left menu
        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(requireActivity(), drawer, null,
                R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(mDrawerToggle);
        initLeftNavigationMenuViews();

        //home
        ivToggle = HomeFragmentView.findViewById(R.id.fh_iv_connection_toggle);
        btnConnect = HomeFragmentView.findViewById(R.id.fh_iv_connect);
        btnConnecting = HomeFragmentView.findViewById(R.id.fh_iv_connecting);
        btnConnected = HomeFragmentView.findViewById(R.id.fh_iv_connected);
        tvConnectionStatus = HomeFragmentView.findViewById(R.id.fh_tv_connection_status);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvUpload = HomeFragmentView.findViewById(R.id.fh_tv_upload);
        tvDownload = HomeFragmentView.findViewById(R.id.fh_tv_download);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);
        // Brings the UI into line with a tunnel that may already be running when the view is
        // rebuilt. The connected case marks the ads and the delay test as done, so the next
        // connected broadcast goes straight to "Connection Secure" without another interstitial.
        // Any other state name leaves the layout's initial look.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_CONNECTED":
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                break;
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
            default:
                break;
        }


        //on will click to connect we run this
        HomeFragmentView.findViewById(R.id.fh_rl_connection).setOnClickListener(v -> {
            // When connected, an ad and then a confirm dialog come before stopping. When
            // connecting, a confirm dialog cancels the attempt. Otherwise a fresh attempt starts
            // with the cancel flag cleared.
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                new DisconnectDialog(requireActivity(), () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            } else {
                isStopConnectionRequested = false;
                prepareConnection();
            }
        });

        // on will servers list click run this
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(v -> {
            // While connected, an interstitial is tried first. The servers list opens after the ad
            // is dismissed, or at once if none loaded, and the progress dialog covers the wait.
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                processDialog.show();
                new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd ad) {
                        processDialog.dismiss();
                        if (isLoaded)
                            ad.show(requireActivity());
                        else
                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                    }
                });
            } else
                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
        });

        //update selected server's info
        updateServerInfo();
        // After a new server is picked, a live or pending connection is stopped and the status
        // shows disconnected 200 ms later, so the user must connect again to reach the new server.
        ServersFragment.setChangeServerListener(() -> {
            //on server changed
            updateServerInfo(); //load new selected server info
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                // if a connection is active or in progress we disconnect it
                stopConnection();
                try {
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED, "Not Connected"), 200);
                } catch (Exception ignored) {
                }
            }
        });

        //init main page elements
        processDialog = new ProcessDialog(requireContext());

        // A home native ad is requested on every view creation, and the holder is filled only when
        // loading succeeds.
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, ad) -> {
            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(ad, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });

        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));

        new GoogleReviewDialog(requireContext(), requireActivity());

        // Each STATE value drives the flow. CONNECTED starts the delay test on a worker thread, or
        // stops again if the user cancelled while connecting. CONNECTING is ignored after a cancel
        // so the UI does not flip back. A missing extra throws and is swallowed, which drops the
        // rest of that broadcast. A receiver of an earlier view of this fragment is unregistered.
        if (mainBroadcastReceiver != null) requireActivity().unregisterReceiver(mainBroadcastReceiver);
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    tvUpload.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                    tvDownload.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));
                    // STATE is a Serializable matched by its toString name. Any other value only
                    // updates the speed text.
                    switch (intent.getExtras().getSerializable("STATE").toString()) {
                        case "V2RAY_CONNECTED":
                            if (isStopConnectionRequested) stopConnection();
                            else new Thread(() -> testConnection()).start(); //test connection and then...
                            break;

                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;

                        case "V2RAY_CONNECTING":
                            if (isStopConnectionRequested) break;
                            setFragmentState(VPN_CONNECTING, "Connecting...");
                            break;

                    }
                } catch (Exception ignored) {

                }
            }
        };
        // The action must match the one the tunnel side broadcasts. The receiver is unregistered
        // when the view is rebuilt, and in onDestroy.
        requireActivity().registerReceiver(mainBroadcastReceiver, new IntentFilter("CONNECTION_INFO"));

    }

    //left navigation menu
    private void initLeftNavigationMenuViews() {
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(v -> {
            // The menu button toggles the left drawer open or closed.
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        });

        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(v -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text reads "Download <app name> : <update link>". If no app can take
                // the share, the failure is shown as a toast.
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(v -> {
            try {
                // The rate link uses the store's market scheme. If nothing handles it, the failure
                // is shown as a toast.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.vpnapp")));
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });

        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(v -> {
            // The URL comes from the remote app config. Any failure reading it or opening a viewer
            // ends in a toast.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(
                        AppConfigs.APP_DATA.getString("privacy_policies_url")
                ));
                startActivity(intent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });

        HomeFragmentView.findViewById(R.id.cnl_ll_logs).setOnClickListener(v -> {
            drawer.closeDrawer(Gravity.LEFT);
            changeFragmentListener.changeFragment(HomeFragment.this, new LogFragment(), LogFragment.FRAGMENT_NAME, false);
        });
    }

    //step 1
    private void prepareConnection() {
        // The status switches to connecting first so the button shows progress during the checks.
        // stopConnection clears any earlier tunnel and its ads before a new one starts.
        setFragmentState(VPN_CONNECTING, "Checking Network...");
        stopConnection();
        //Network checking
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            // VpnService.prepare returns null once the app holds VPN consent, and otherwise an
            // intent for the system consent dialog.
            Intent intent = VpnService.prepare(requireContext());
            if (intent != null) {
                //try to ask for VPN permission
                activityResultLauncher.launch(intent);
            } else {
                //VPN permission already granted
                startConnection();
            }
        } else {
            // Without a network no tunnel is attempted, and the state returns to disconnected with
            // its own status text.
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");
        }
    }

    //step 1.5
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                    setFragmentState(VPN_DISCONNECTED, "Tap To Connect");
                } else {
                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                    setFragmentState(VPN_DISCONNECTED, "Permission Error");
                }
            });

    //step 2
    private void startConnection() {
        try {
            //default blocked apps from shared preferences
            SharedPreferences blockedApps = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedPackageList = new ArrayList<>();
            try {
                Map<String, ?> blockedAppPackages = blockedApps.getAll();
                for (int i = 0; i < blockedAppPackages.size(); i++)
                    blockedPackageList.add(
                            String.valueOf(
                                    blockedAppPackages.get(
                                            String.valueOf(i)
                                    )
                            )
                    );

                //adding remote blocked apps to blocked packages
                blockedPackageList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }

            //step 3 : connect
            String vpnConfig = CryptoUtils.Base64Decode(
                    ServersUtils.SELECTED_SERVER.getString("vpn_server_config")
            );
            // The config is stored Base64-encoded under vpn_server_config. Any failure in this
            // method, including a missing selected server, is shown and logged, no tunnel starts
            // and the state goes back to disconnected.
            V2rayController.StartV2ray(requireContext().getApplicationContext(),
                    ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), vpnConfig, blockedPackageList);
        } catch (Exception e) {
            NetworkUtils.showToastError(requireActivity(), "Can`t connect to this server.", e.toString());
            setFragmentState(VPN_DISCONNECTED, "Server Error");
        }
    }

    /**
     * Only stops the tunnel and frees ads. The displayed state changes through the callers or the
     * receiver's disconnected case.
     */
    private void stopConnection() {
        //let's disconnect from vpn
        V2rayController.StopV2ray(requireContext().getApplicationContext());
        //clear native ads
        if (homeNativeAd != null) homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the server name and flag on return, since another screen may have changed the
        // selection.
        updateServerInfo();
        super.onResume();
    }

    /**
     * isConnectionUnderTest blocks a second concurrent test. isConnectionTestFinished, reset on
     * disconnect, lets later connected broadcasts skip the test.
     */
    private boolean isConnectionUnderTest = false, isConnectionTestFinished = false;

    /**
     * Runs on the worker thread started by the receiver. With auto-select on, the first call
     * measures the server delay. A result containing "-1" counts as failed and triggers a server
     * change, and any other result moves on to the after-connect ads. Any exception stops the
     * tunnel and shows a toast on the UI thread.
     */
    private void testConnection() {
        try {
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                if (isConnectionUnderTest) return;
                else {
                    if (!(isConnectionTestFinished)) {
                        isConnectionUnderTest = true;
                        setFragmentState(VPN_CONNECTING, "Testing Connection...");
                        V2rayController.getConnectedV2rayServerDelay(requireContext(), delay -> {
                            // A cancel during the test ends it without reconnecting or showing
                            // ads, but still marks it finished.
                            if (isStopConnectionRequested) {
                                isConnectionUnderTest = false;
                                isConnectionTestFinished = true;
                                return;
                            }
                            if (delay != null && delay.contains("-1")) {
                                stopConnection();
                                changeServerAndReconnect();
                            } else {
                                loadAfterConnectAds();
                            }
                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                        });
                    } else {
                        loadAfterConnectAds();
                    }
                }
            } else {
                // With auto-select off, the test is skipped, and the ad step is posted to the UI
                // thread because this method runs on a worker thread.
                requireActivity().runOnUiThread(this::loadAfterConnectAds);
            }
        } catch (Exception e) {
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(requireContext(), "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    /**
     * Changes the selection and refreshes the server views now and again 200 ms later. After 1200
     * ms it runs prepareConnection, which repeats the network and consent checks. On failure the
     * tunnel is stopped and a toast is shown.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(requireContext(), "Changing server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");
            ServersUtils.ChangeSelectedServer();
            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e) {
            stopConnection();
            Toast.makeText(requireContext(), "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            // A placeholder is set first so the old flag does not linger while the new one loads.
            // Any failure, such as no selected server, silently ends the update.
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
        } catch (Exception ignored) {
        }
    }

    /**
     * The state field is written at once on the calling thread, and the view changes are posted to
     * the UI thread, so worker threads may call this. If the fragment is detached, requireActivity
     * throws and only the field changes.
     */
    private void setFragmentState(int state, String text) {
        VPN_CONNECTION_STATE = state;
        try {
            requireActivity().runOnUiThread(() -> {
                switch (state) {
                    case VPN_DISCONNECTED:
                        // Entering disconnected from another state clears the ad and test flags,
                        // so the next connection gets a fresh delay test and interstitial.
                        // Re-showing disconnected only changes the text.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }
                        tvConnectionStatus.setText(text);
                        btnConnect.setVisibility(View.VISIBLE);
                        btnConnecting.setVisibility(View.INVISIBLE);
                        btnConnected.setVisibility(View.INVISIBLE);
                        ivToggle.setVisibility(View.VISIBLE);
                        ivToggle.setImageResource(R.drawable.bg_off);
                        HomeFragmentView.findViewById(R.id.fh_ll_upload_download).setVisibility(View.INVISIBLE);
                        break;
                    case VPN_CONNECTED:
                        // The toast appears once per entry into the connected state, not on every
                        // connected refresh.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            Toast.makeText(requireContext(),"Your Connection charge for 45 minute.",Toast.LENGTH_LONG).show();
                        }
                        tvConnectionStatus.setText(text);
                        btnConnect.setVisibility(View.INVISIBLE);
                        btnConnecting.setVisibility(View.INVISIBLE);
                        btnConnected.setVisibility(View.VISIBLE);
                        ivToggle.setVisibility(View.VISIBLE);
                        ivToggle.setImageResource(R.drawable.bg_on);
                        HomeFragmentView.findViewById(R.id.fh_ll_upload_download).setVisibility(View.VISIBLE);
                        break;
                    case VPN_CONNECTING:
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING)
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                        tvConnectionStatus.setText(text);
                        btnConnect.setVisibility(View.INVISIBLE);
                        btnConnecting.setVisibility(View.VISIBLE);
                        btnConnected.setVisibility(View.INVISIBLE);
                        // Connecting hides the toggle image and leaves the speed row as it was.
                        ivToggle.setVisibility(View.INVISIBLE);
                        break;
                }
            });
        } catch (Exception ignored) {
        }
    }

    private boolean isAfterConnectAdsOnRun = false, isAfterConnectAdsLoaded = false;

    /**
     * The connected UI appears only after the interstitial has been shown or
     * has failed to load. isAfterConnectAdsOnRun keeps repeated calls from starting a second round
     * of loads, and isAfterConnectAdsLoaded sends later calls straight to the connected state.
     */
    private void loadAfterConnectAds() {
        if (isAfterConnectAdsLoaded) setFragmentState(VPN_CONNECTED, "Connection Secure");
        else if (!isAfterConnectAdsOnRun) {
            Log.e("loadAfterConnectAds", "step 1");
            isAfterConnectAdsOnRun = true;
            processDialog.show();
            // The home native ad is reloaded, and a second native ad is preloaded into
            // DisconnectDialog's static field for that dialog to show.
            homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isNativeAdLoaded, nativeAds) -> {
                if (isNativeAdLoaded) {
                    homeNativeAd.populateUnifiedNativeAdView(nativeAds, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                }
            });
            disconnectNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "disconnect_dialog_native_ads", false, (isLoaded, disconnectNativeAds) -> {
                if (isLoaded)
                    DisconnectDialog.disconnectNativeAds = disconnectNativeAds;
            });
            // Both listener paths clear the run flag and set the loaded flag before showing
            // connected, so a failed load does not keep the connection from appearing.
            new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd ad) {
                    processDialog.dismiss();
                    if (isLoaded)
                        ad.show(requireActivity());
                    else {
                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;
                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                    }
                }

                @Override
                public void onInterstitialAdShowDone() {
                    processDialog.dismiss();
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                }
            });
        }
    }

    /**
     * Shows an interstitial, then the disconnect confirmation, whose confirm action is
     * stopConnection. Without an ad the dialog opens at once.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show();
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, ad) -> {
            if (isLoaded) {
                homeNativeAd.populateUnifiedNativeAdView(ad, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
        });
        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd ad) {
                processDialog.dismiss();
                if (isLoaded)
                    ad.show(requireActivity());
                else
                    new DisconnectDialog(requireActivity(), HomeFragment.this::stopConnection);
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), HomeFragment.this::stopConnection);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and releases every native ad this fragment holds.
        requireActivity().unregisterReceiver(mainBroadcastReceiver);
        if (homeNativeAd != null) homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
        super.onDestroy();
    }

}
