package com.alririo.team.utils;

import java.util.ArrayList;

/**
 * Packages kept out of the tunnel by the config's blocked_apps, added after the local ones.
 */
public class BlockedAppsUtils {

    public static final ArrayList<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

}
