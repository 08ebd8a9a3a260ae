package com.alririo.team.utils;

import org.json.JSONObject;

/**
 * The bundled config (res/raw/app_data.json), read by MainActivity at start.
 */
public class AppConfigs {

    public static JSONObject APP_DATA = new JSONObject();

}
