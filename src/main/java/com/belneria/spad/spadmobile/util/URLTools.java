package com.belneria.spad.spadmobile.util;

import android.util.Patterns;

public class URLTools {

    /**
     * True for a dotted IPv4 address such as 192.168.1.20.
     */
    public static boolean isValidIp(String ip) {
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }
}
