package com.alririo.team.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtils {

    /**
     * Returns the UTF-8 text of a Base64 string, such as a server's vpn_server_config.
     */
    public static String Base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

}
