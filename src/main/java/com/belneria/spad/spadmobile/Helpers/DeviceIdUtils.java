package com.belneria.spad.spadmobile.Helpers;

import android.os.Build;

import com.belneria.spad.spadmobile.SPadMobile;

import java.util.UUID;

/**
 * This phone's own id. It is made once and kept in the preferences, so it stays the same across
 * starts of the app.
 */
public class DeviceIdUtils {
    private static final String PREF_DEVICE_UUID = "prefDeviceUuid";

    public static synchronized UUID getDeviceUuid() {
        String uuid = SPadMobile.upCatcher.getString(PREF_DEVICE_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPadMobile.upCatcher.putString(PREF_DEVICE_UUID, uuid);
        }
        return UUID.fromString(uuid);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
