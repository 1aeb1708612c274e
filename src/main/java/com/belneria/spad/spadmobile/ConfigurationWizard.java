/*
 * Looks up local and global host addresses and stores them as preferences through
 * SPadMobile.upCatcher. It reports success only if it found at least one local host.
 */
package com.belneria.spad.spadmobile;

import com.belneria.spad.spadmobile.Helpers.NetworkHelper;
import com.belneria.spad.spadmobile.util.LocalHostIps;

import java.util.ArrayList;

public class ConfigurationWizard {
    private final static String TAG = "SPM_Configuration";

    public static boolean ConfigureAuto() {
        //Find Hosts
        ArrayList<LocalHostIps> hosts = NetworkHelper.FindLocalHostIp();
        // A null search result stores an empty string rather than JSON, so readers of that key get
        // no list.
        if (hosts == null) {
            SPadMobile.upCatcher.putString("pref_System_Local_Host_IpS", "");
        } else {
            String hostString = SPadMobile.gson.toJson(hosts);
            SPadMobile.upCatcher.putString("pref_System_Local_Host_IpS", hostString);
        }
        //Find Global ip
        String globalIp = NetworkHelper.GetCurrentGlobalIP();
        // An empty global address leaves any previously stored value in place.
        if (!globalIp.isEmpty())
            SPadMobile.upCatcher.putString("pref_System_Remote_Host_Ip", globalIp);
        // The global address has no effect on this result.
        return (hosts != null && !hosts.isEmpty());
    }
}
