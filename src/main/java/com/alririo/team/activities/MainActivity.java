/*
 * Starts the app: it reads the bundled JSON config into static fields that other classes read,
 * then shows the home screen and later swaps screens on request. onCreate fills
 * AppConfigs.APP_DATA, ServersUtils.SERVERS and SELECTED_SERVER, and
 * BlockedAppsUtils.REMOTE_BLOCKED_APPS before HomeFragment is added. changeFragment puts each new
 * screen on the back stack so Back returns to the one beneath it.
 */
package com.alririo.team.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alririo.team.R;
import com.alririo.team.fragments.HomeFragment;
import com.alririo.team.interfaces.ChangeFragmentListener;
import com.alririo.team.network.NetworkUtils;
import com.alririo.team.utils.AppConfigs;
import com.alririo.team.utils.BlockedAppsUtils;
import com.alririo.team.utils.PreferencesUtils;
import com.alririo.team.utils.ServersUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Loads the bundled config, selects its first server and shows HomeFragment.
 */
public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes first because PreferencesUtils' other methods dereference the field init sets and
        // throw NullPointerException before it.
        PreferencesUtils.init(getApplicationContext());
        try (InputStream config = getResources().openRawResource(R.raw.app_data)) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty file makes next() throw NoSuchElementException, which
            // the catch below handles.
            AppConfigs.APP_DATA = new JSONObject(new Scanner(config, "UTF-8").useDelimiter("\\A").next());
            ServersUtils.SERVERS = AppConfigs.APP_DATA.getJSONArray("servers");
            // Throws on an empty servers array, so the catch runs with SERVERS already replaced,
            // SELECTED_SERVER unchanged and blocked_apps unread.
            ServersUtils.SELECTED_SERVER = ServersUtils.SERVERS.getJSONObject(0);
            JSONArray blockedApps = AppConfigs.APP_DATA.getJSONArray("blocked_apps");
            // Cleared first because the list is static: a second onCreate, as after rotation,
            // would otherwise add every entry again.
            BlockedAppsUtils.REMOTE_BLOCKED_APPS.clear();
            for (int i = 0; i < blockedApps.length(); i++)
                BlockedAppsUtils.REMOTE_BLOCKED_APPS.add(blockedApps.getString(i));
        } catch (Exception e) {
            // Home is still shown below, with whatever fields were set before the throw.
            NetworkUtils.showToastError(this, "Can`t load the app config.", e.toString());
        }
        // On recreation the fragment manager restores HomeFragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment(), HomeFragment.FRAGMENT_NAME).commit();
    }

    @Override
    public void changeFragment(Fragment from, Fragment to, String tag, boolean removeFrom) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (removeFrom) transaction.remove(from);
        else transaction.hide(from);
        transaction.add(android.R.id.content, to, tag).addToBackStack(tag).commit();
    }

}
