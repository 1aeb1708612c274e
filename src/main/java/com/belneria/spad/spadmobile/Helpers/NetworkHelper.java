/*
 * Blocking network utilities built around shared static state. FindLocalHostIp reads the wlan0
 * IPv4 address through getLocalIPAddress, then probes every other address of the same last-octet
 * range in parallel threads and collects those that answer. ConnectionTest sends one message to a
 * given host and busy-waits on the static SocketSender.SendResult field. GetCurrentGlobalIP starts
 * an AsyncTask that fetches the public IP as JSON and polls the static AsyncTaskResult for up to
 * one second. isValidIP is a dotted-quad check that also serves as a fallback in address lookup.
 */
package com.belneria.spad.spadmobile.Helpers;

import android.os.AsyncTask;
import android.util.Log;

import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.SocketSender;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.util.LocalHostIps;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class NetworkHelper {
    private static final String TAG = "SPM_NetworkHelper";
    public static boolean isActiveLocalSocket = true;

    //region findlocalspad
    public static ArrayList<LocalHostIps> FindLocalHostIp() {

        String localIP = getLocalIPAddress(true, "wlan0");

        if (!localIP.isEmpty()) {
            Log.e(TAG, "LOCALIP :" + localIP);
            // Splits on literal dots; for an address a.b.c.d the scan covers a.b.c.1 to a.b.c.254.
            final String[] ipParts = localIP.split("\\.");
            if (ipParts.length != 4) {
                return null;
            } else {

                // A Vector is used because every probe thread adds to it concurrently and its
                // methods are synchronized.
                final Vector<LocalHostIps> foundHosts = new Vector<>();

                List<LocalSpadFinder> localSPads = new ArrayList<>();

                // Starts 254 threads at once, one per last-octet value 1 to 254; 0 and 255 are not
                // probed.
                for (int i = 1; i < 255; i++) {
                    LocalSpadFinder spadFinder = new LocalSpadFinder();

                    // Copied into a final local so the anonymous Runnable can capture the loop
                    // value.
                    final int part4buffer = i;

                    spadFinder.thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the device's own address.
                            if (part4buffer == Integer.valueOf(ipParts[3]))
                                return;

                            String newIP = ipParts[0] + "." + ipParts[1] + "." + ipParts[2] + "." + String.valueOf(part4buffer);

                            int portNumber = SPadMobile.getInstance().GetHostSendPort();

                            // The fourth argument, 600, is passed as the probe timeout; only a
                            // result of 1 counts as a responding host.
                            if (SocketSender.SendSyncAutomaticIPScan(newIP, portNumber, "ConnectionTest", 600) == 1) {
                                LocalHostIps h = new LocalHostIps();
                                h.LocalIp = newIP;
                                foundHosts.add(h);
                            }
                        }
                    });

                    localSPads.add(spadFinder);
                    spadFinder.thread.start();
                }

                // Joining every thread blocks until all probes finish, so foundHosts is complete
                // before it is read; an interrupted join is logged and the loop moves on.
                for (LocalSpadFinder spadFinder : localSPads) {
                    try {
                        spadFinder.thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!foundHosts.isEmpty())
                    return new ArrayList<>(foundHosts);
            }
        }

        return null;
    }

    /**
     * Holds one probe thread for FindLocalHostIp; toString prints only the ip field.
     */
    public static class LocalSpadFinder {

        Thread thread;
        String ip;

        @Override
        public String toString() {
            return "LocalSpadFinder{" +
                    "ip='" + ip + '\'' +
                    '}';
        }
    }

    /**
     * Returns true only when the send reports 1; a null ip returns false without sending. The wait
     * loop has no timeout of its own and ends only once SendResult holds a value other than -1.
     */
    public static boolean ConnectionTest(String ip) {
        Log.i(TAG, "ConnectionTest(Ip: " + ip + ")");
        if (ip != null) {
            // Resets the shared result to the -1 sentinel so a value left by an earlier send
            // cannot end the wait below.
            SocketSender.SendResult = -1;


            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = SPadMobile.getInstance().createMessage("ConnectionTest", "-");

            int portNumber = SPadMobile.getInstance().GetHostSendPort();

            SocketSender.Send(ip, portNumber, msg.getJSON().toString(), ExtendedActionBarActivity.ConnectionTestTimeout);
            while (SocketSender.SendResult == -1) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (SocketSender.SendResult == 1)
                return true;
        }
        return false;
    }

    /**
     * Looks only at the interface whose name equals preferredInterfaceName and returns its first
     * non-loopback address of the requested family. Text is uppercased before the IPv6 zone is
     * cut, so fe80::1%wlan0 becomes FE80::1. Returns an empty string when nothing matches or an
     * exception escapes the loops.
     */
    public static String getLocalIPAddress(boolean useIPv4,
                                           String preferredInterfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equals(preferredInterfaceName)) {
                    List<InetAddress> addrs = Collections.list(intf
                            .getInetAddresses());
                    for (InetAddress addr : addrs) {
                        try {
                            if (!addr.isLoopbackAddress()) {
                                String sAddr = addr.getHostAddress()
                                        .toUpperCase();
                                Log.i(TAG, "getLocalIPAddress() addr: " + sAddr);

                                try {
                                    boolean isIPv4 = InetAddressUtils
                                            .isIPv4Address(sAddr);

                                    if (useIPv4) {
                                        if (isIPv4)
                                            return sAddr;
                                    } else {
                                        if (!isIPv4) {
                                            int delim = sAddr.indexOf('%'); // drop
                                            // ip6
                                            // zone
                                            // suffix
                                            return delim < 0 ? sAddr : sAddr
                                                    .substring(0, delim);
                                        }
                                    }
                                } catch (NoClassDefFoundError e) {
                                    e.printStackTrace();
                                    // When InetAddressUtils is unavailable at runtime, falls back
                                    // to isValidIP, which accepts only dotted IPv4 text regardless
                                    // of useIPv4.
                                    boolean isIP = isValidIP(sAddr);
                                    if (isIP) {
                                        return sAddr;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A failure on one address is printed and the next address is tried.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";
    }

    public static boolean isValidIP(String ipAddress) {
        try {
            if (ipAddress == null || ipAddress.isEmpty()) {
                return false;
            }

            String[] parts = ipAddress.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            // Needed because split drops trailing empty strings: "1.2.3.4." still yields four
            // parts and would otherwise pass.
            if (ipAddress.endsWith(".")) {
                return false;
            }

            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    //endregion

    //region Simply Get Current Spad Global IP
    public static String AsyncTaskResult = "";

    /**
     * Clears the shared result, starts the task and polls every 5 ms until the result is non-empty
     * or about 1000 ms have passed, then returns whatever is there. On timeout or failure that is
     * the empty string, and a late answer can still overwrite AsyncTaskResult afterwards.
     */
    public static String GetCurrentGlobalIP() {

        AsyncTaskResult = "";

        Date timeBeforeRequest = new Date();

        new GetCurrentGlobalIPAsync().execute();

        while (AsyncTaskResult.isEmpty()) {

            if ((new Date().getTime() - timeBeforeRequest.getTime()) < 1000) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        return AsyncTaskResult;
    }

    /**
     * Fetches the public IP with a GET, joins all response lines, and stores the "ip" field of the
     * returned JSON object in AsyncTaskResult.
     */
    private static class GetCurrentGlobalIPAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try {
                // The address is read from the spad.publicip.url system property, with a built-in
                // default when it is unset.
                URL url = new URL(System.getProperty("spad.publicip.url", "http://www.trackip.net/ip?json"));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                StringBuffer buffer = new StringBuffer();
                is = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    buffer.append(line + "\r\n");
                }
                is.close();
                urlConnection.disconnect();

                String jString = buffer.toString();
                // An empty body leaves AsyncTaskResult empty; malformed JSON or a missing ip key
                // throws JSONException, which is caught below.
                if (!jString.isEmpty()) {
                    JSONObject json = new JSONObject(jString);

                    AsyncTaskResult = json.getString("ip");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Closing again here covers failures before the normal close; any error, including
                // on a stream or connection never opened, is ignored.
                try {
                    is.close();
                } catch (Throwable t) {
                }
                try {
                    urlConnection.disconnect();
                } catch (Throwable t) {
                }
            }

            return AsyncTaskResult;
        }

        /**
         * Does nothing; GetCurrentGlobalIP reads the value from AsyncTaskResult instead of this
         * callback.
         */
        @Override
        protected void onPostExecute(String result) {

        }
    }
    //endregion
}
