package com.alririo.team.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config's servers and the one the next connection uses.
 */
public class ServersUtils {

    public static JSONArray SERVERS = new JSONArray();
    public static JSONObject SELECTED_SERVER;
    // When a connected server fails the delay test, the next one is selected and connected.
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT = true;

    /**
     * Selects the server after the selected one, wrapping round to the first.
     */
    public static void ChangeSelectedServer() throws JSONException {
        int next = 0;
        for (int i = 0; i < SERVERS.length(); i++)
            if (SERVERS.getJSONObject(i) == SELECTED_SERVER) next = (i + 1) % SERVERS.length();
        SELECTED_SERVER = SERVERS.getJSONObject(next);
    }

}
