/*
 * Reports whether the device has telephony by asking the TelephonyManager, obtained through the
 * application singleton, for its phone type; any type other than PHONE_TYPE_NONE counts as a
 * phone.
 */
package com.belneria.spad.spadmobile.Helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belneria.spad.spadmobile.SPadMobile;

public class DeviceHelper {
    public static boolean isPhone() {
        TelephonyManager manager = (TelephonyManager) SPadMobile.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
            return false;
        }
        else
            return true;
    }
}
