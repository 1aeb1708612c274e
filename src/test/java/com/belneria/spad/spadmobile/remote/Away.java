package com.belneria.spad.spadmobile.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Helpers.NetworkHelper;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.UI.SpadAccount;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.function.BooleanSupplier;

import cloud.Cloud;
import panel.Panel;
import relay.Relay;

/**
 * A phone away from home: the panel stand-in behind the relay or cloud stand-in (or both) on loopback, the
 * app's server addresses (pointed here by the build) on them, the phone paired with the panel and its local path off.
 */
class Away {
    /** The stand-ins listen where the build points the app's addresses (pom.xml's spad.* settings). */
    static final int CLOUD_PORT = URI.create(System.getProperty("spad.cloud.uri", "http://127.0.0.1:8283")).getPort();
    static final int RELAY_PORT = URI.create(System.getProperty("spad.websocket.url", "ws://127.0.0.1:8083")).getPort();

    static {
        // Libraries' own HTTP(S) calls (Firebase installations) end on a closed loopback port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    final Panel panel;
    Cloud cloud;
    Relay relay;

    Away(boolean relayUp, boolean cloudUp) throws Exception {
        Field url = WebSocketService.class.getDeclaredField("url");
        url.setAccessible(true);
        assertTrue("the app's addresses point at this machine", CloudServiceCall.MainUriFirebase.startsWith("http://127.0.0.1")
                && ((String) url.get(null)).startsWith("ws://127.0.0.1"));
        panel = Panel.start("stubs/panel");
        if (cloudUp)
            cloud = Cloud.start(CLOUD_PORT, panel);
        if (relayUp)
            relay = Relay.start(RELAY_PORT, panel);
        SpadAccount account = new SpadAccount();
        account.setName("Home");
        account.setDeviceId(panel.getDeviceId());
        account.setHostId(Panel.HOST);
        account.setActiveNotifications(true);
        SPadMobile.getInstance().getSpadAccounts().add(account);
        SPadMobile.getInstance().updateSpadAccounts();
        SPadMobile.setCurrentSpadPosOfList(0);
        NetworkHelper.isActiveLocalSocket = false;
        // What isOnline's ping would find; the host has no /system/bin/ping.
        ConnectivityManager.isInternetConnected = true;
    }

    /** Sends a message to the panel's residents list as the message screen does; returns the panel's answer. */
    static Message sendMessage(String header) {
        com.belneria.spad.spadmobile.Database.Message message = new com.belneria.spad.spadmobile.Database.Message();
        message.setHeader(header);
        message.setDetail("Back at eight");
        message.setReceiverId(1);
        message.setReceiver("Reception");
        final Message[] answer = {null};
        SPadMobile.getInstance().SendNewMessage(message, received -> answer[0] = received);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Switches a light on as a switch component does; returns the panel's answer. */
    static Message switchLightOn(int id) {
        final Message[] answer = {null};
        SPadMobile.getInstance().SendSmartHomeFunction(0, id, 1, received -> answer[0] = received);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Lets the app pick its way to the panel, as it does on a network change. */
    void connect(P2PConnectionStatus expected) {
        // Timers of the apps of earlier tests still run in this process, so a check may be overtaken.
        int tries = 0;
        do {
            ConnectivityManager.CheckConnections(true, true, null);
            waitFor(() -> !ConnectivityManager.p2PConnectionCheckingNow);
        } while (ConnectivityManager.GetConnectionStatus() != expected && ++tries < 3);
        assertEquals(expected, ConnectivityManager.GetConnectionStatus());
    }

    void stop() throws Exception {
        if (relay != null)
            relay.stop();
        if (cloud != null)
            cloud.stop();
        panel.stop();
    }

    /** Runs the main looper (answers, AsyncTask results) until the condition holds, at most 30 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
