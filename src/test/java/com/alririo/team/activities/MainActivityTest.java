package com.alririo.team.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alririo.lib.v2ray.V2rayController;
import com.alririo.team.R;
import com.alririo.team.dialogs.UpdateDialog;
import com.alririo.team.fragments.HomeFragment;
import com.alririo.team.fragments.LogFragment;
import com.alririo.team.fragments.ServersFragment;
import com.alririo.team.network.NetworkUtils;
import com.alririo.team.utils.ServersUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Each job of the app, started and used through MainActivity. Ports are the bundled config's. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** No tunnel runs, and the user has already given the app VPN consent. */
    @Before
    public void stopTunnel() {
        // V2rayController keeps its state in a static field, so a tunnel left up by an earlier
        // test would otherwise carry into the next one.
        V2rayController.StopV2ray(app);
        ShadowVpnService.setPrepareResult(null);
    }

    private void launch() {
        // setup() runs create, start and resume; idle then runs what they posted to the main
        // looper, such as the fragment commit.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /** The tunnel is up before the app starts, as after a screen rotation. */
    private void launchConnected() {
        // The posted connected transition runs in the idle below, so the activity starts with the
        // tunnel fully connected. The config "{}" has no outbounds, so a delay test on it would
        // answer -1.
        V2rayController.StartV2ray(app, "running", "{}", new ArrayList<>());
        shadowOf(getMainLooper()).idle();
        launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private void clickAndSettleDrawer(int id) {
        click(id);
        // 60 steps of 16 ms cover about 960 ms; each computeScroll advances the drawer's scroller
        // by one frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            HomeFragment.drawer.computeScroll();
        }
    }

    private void confirmDialog() {
        // Takes the latest dialog shown, for example DisconnectDialog, and presses its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds. Each sleeps 10 ms of real time for worker threads, then advances the
        // looper 50 ms so their posted results run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Asserts at the end, so a condition that never holds fails the test instead of letting it
        // continue.
        assertTrue(condition.getAsBoolean());
    }

    private static ServerSocket listen(int port) throws Exception {
        // No accept loop is needed: the system completes the TCP handshake into the backlog of 5,
        // which is all the delay test's connect waits for.
        return new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void startShowsHomeWithFirstServer() {
        launch();
        // onCreate selects server 0, so its title is expected here.
        assertEquals("Not Connected", text(R.id.fh_tv_connection_status));
        assertEquals("Local Server 1", text(R.id.fh_tv_server_name));
    }

    @Test
    public void serverWithoutFlagStillShowsItsTitleOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // SELECTED_SERVER is the same object as the SERVERS entry, so this edits the list too; the
        // next launch reparses the config.
        ServersUtils.SELECTED_SERVER.remove("vpn_server_flag");
        // Pause and resume make the home screen run its resume work again without the key.
        controller.pause().resume();
        assertEquals("Local Server 1", text(R.id.fh_tv_server_name));
    }

    @Test
    public void drawerOpensAndCloses() {
        launch();
        clickAndSettleDrawer(R.id.fh_ib_drawer);
        assertTrue(HomeFragment.drawer.isDrawerOpen(Gravity.LEFT));
        clickAndSettleDrawer(R.id.cnl_iv_close);
        assertTrue(!HomeFragment.drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void shareSendsAppNameAndStoreLink() {
        launch();
        click(R.id.cnl_ll_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is built from UpdateDialog.UPDATE_LINK.
        assertEquals("Download Alririo VPN : " + UpdateDialog.UPDATE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensMarketPage() {
        launch();
        click(R.id.cnl_ll_rate_us);
        assertEquals("market://details?id=com.example.vpnapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPolicyOpensConfigUrl() {
        launch();
        click(R.id.cnl_ll_privacy_policies);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The privacy URL is expected to come from the bundled config.
        assertEquals("https://example.com/privacy", view.getDataString());
    }

    @Test
    public void noNetworkDoesNotConnect() {
        // A null active network makes NetworkUtils.isNetworkConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        click(R.id.fh_rl_connection);
        assertEquals("no internet access", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragment.VPN_DISCONNECTED, HomeFragment.VPN_CONNECTION_STATE);
        assertEquals("No Internet", text(R.id.fh_tv_connection_status));
    }

    @Test
    public void connectPassesBlockedAppsTestsServerAndShowsConnected() throws Exception {
        try (ServerSocket ignored = listen(38401)) {
            // commit writes at once, so the local entry is stored before launch reads
            // blockedAppList.
            app.getSharedPreferences("blockedAppList", Context.MODE_PRIVATE).edit().putString("0", "org.example.local").commit();
            launch();
            click(R.id.fh_rl_connection);
            // Nothing accepts on the socket, but the connect in the delay test succeeds, so the
            // first server passes.
            waitFor(() -> text(R.id.fh_tv_connection_status).equals("Connection Secure"));
        }
        assertEquals(V2rayController.ConnectionStates.V2RAY_CONNECTED, V2rayController.getConnectionState());
        assertTrue(ShadowToast.showedToast("Your Connection charge for 45 minute."));
        // The first log for this tag is StartV2ray's "starting" line. Local entries come first and
        // the config's blocked_apps follow.
        assertTrue(ShadowLog.getLogsForTag("V2rayController").get(0).msg.endsWith("[org.example.local, com.android.vending]"));
    }

    @Test
    public void unreachableServerIsChangedForTheNextOne() throws Exception {
        // Only 38402 listens, so the first server's delay test fails and, with
        // AUTO_SELECT_SERVER_ON_TIMEOUT, the next server is selected and connected.
        try (ServerSocket ignored = listen(38402)) {
            launch();
            click(R.id.fh_rl_connection);
            waitFor(() -> text(R.id.fh_tv_connection_status).equals("Connection Secure"));
        }
        assertEquals("Local Server 2", text(R.id.fh_tv_server_name));
        assertTrue(ShadowToast.showedToast("Changing server..."));
    }

    @Test
    public void tapWhileConnectingConfirmsAndStops() {
        launch();
        // No idle between the taps, so the posted connected transition hasn't run and the second
        // tap finds the tunnel still connecting.
        activity.findViewById(R.id.fh_rl_connection).performClick();
        activity.findViewById(R.id.fh_rl_connection).performClick();
        // StopV2ray sets disconnected; when the posted task then runs, the state is no longer
        // connecting, so it does nothing.
        confirmDialog();
        assertEquals(V2rayController.ConnectionStates.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertEquals("Not Connected", text(R.id.fh_tv_connection_status));
    }

    @Test
    public void tapWhileConnectedConfirmsAndDisconnects() {
        launchConnected();
        click(R.id.fh_rl_connection);
        confirmDialog();
        assertEquals(V2rayController.ConnectionStates.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertEquals("Not Connected", text(R.id.fh_tv_connection_status));
    }

    @Test
    public void connectionInfoShowsSpeeds() {
        launch();
        // The same action and extras that V2rayController.setState broadcasts; the receiver runs
        // on the idle below.
        app.sendBroadcast(new Intent("CONNECTION_INFO").putExtra("STATE", V2rayController.ConnectionStates.V2RAY_CONNECTING)
                .putExtra("UPLOAD_SPEED", "1 KB/s").putExtra("DOWNLOAD_SPEED", "2 KB/s"));
        shadowOf(getMainLooper()).idle();
        assertEquals("1 KB/s", text(R.id.fh_tv_upload));
        assertEquals("2 KB/s", text(R.id.fh_tv_download));
        assertEquals("Connecting...", text(R.id.fh_tv_connection_status));
    }

    @Test
    public void vpnConsentGrantedAndRefused() {
        // A non-null prepare result makes the tap start the consent intent for a result instead of
        // connecting.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        launch();
        click(R.id.fh_rl_connection);
        // Consent is granted, but the app asks for a second tap rather than connecting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Permission granted please click again on connection button", ShadowToast.getTextOfLatestToast());
        click(R.id.fh_rl_connection);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted.", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeFragment.VPN_DISCONNECTED, HomeFragment.VPN_CONNECTION_STATE);
    }

    @Test
    public void homeOpenedWhileConnectedShowsConnectedAtOnce() {
        launchConnected();
        assertEquals("Connection Secure", text(R.id.fh_tv_connection_status));
        // No toast at all is expected on open, unlike after a fresh connect.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void pickingAServerSelectsItAndStopsTheTunnel() {
        launchConnected();
        click(R.id.fh_ll_servers_list);
        ListView servers = (ListView) activity.getSupportFragmentManager().findFragmentByTag("ServersFragment").getView();
        // Position 1 in the list is SERVERS index 1.
        servers.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Local Server 2", text(R.id.fh_tv_server_name));
        assertEquals(V2rayController.ConnectionStates.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        // Zero entries shows the servers screen popped itself.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void homeRebuiltAfterServersListKeepsOneReceiver() {
        launch();
        // removeFrom is true, so home is removed rather than hidden and rebuilds its view when the
        // servers screen pops.
        activity.changeFragment(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_NAME),
                new ServersFragment(), ServersFragment.FRAGMENT_NAME, true);
        shadowOf(getMainLooper()).idle();
        ((ListView) activity.getSupportFragmentManager().findFragmentByTag(ServersFragment.FRAGMENT_NAME).getView()).performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("Local Server 2", text(R.id.fh_tv_server_name));
        // Exactly one receiver shows the rebuilt home did not register a second one next to the
        // first.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("CONNECTION_INFO")).size());
    }

    @Test
    public void logsScreenShowsCopiesAndClearsTheLog() {
        launch();
        NetworkUtils.showToastError(activity, "Oops", "boom");
        click(R.id.cnl_ll_logs);
        // showToastError stores each entry as "message => error" plus a newline.
        assertEquals("Oops => boom\n", text(R.id.et_logs_data));
        click(R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Oops => boom\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.btn_clear);
        assertEquals("", text(R.id.et_logs_data));
        // Clear must empty the stored log as well as the view.
        assertEquals("", LogFragment.getLogs());
    }

    @Test
    public void homeShowsCustomBannerAndNoAd() throws Exception {
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/bg_on.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 38400), 5);
        server.createContext("/", exchange -> {
            // The length header must match the bytes written, or the download ends short.
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            launch();
            ImageView banner = activity.findViewById(R.id.fh_custom_banner_ads);
            // The drawable turns into a BitmapDrawable only once the worker has fetched the image
            // and set it on the UI thread.
            waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        } finally {
            // Stopped even when waitFor fails, so the port is free for later tests.
            server.stop(0);
        }
        click(R.id.fh_custom_banner_ads);
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        // No native ad is expected in the holder.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fh_native_ads_holder)).getChildCount());
    }

}
