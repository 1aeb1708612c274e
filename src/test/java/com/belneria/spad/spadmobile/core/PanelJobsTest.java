/*
 * Exercises the app's main jobs against a Panel server and a loopback socket. The first test
 * pairs, switches component 1 from its room screen, receives a security notification, and answers
 * a door call that opens the door and is logged as answered. The second checks that the socket
 * receiver stores a contact only when the connection comes from the paired account's host. The
 * third checks that the receiver does not report listening when its port is already bound. The
 * helpers read state the app itself wrote, through DbHelper or by walking SPadMobile's rooms.
 */
package com.belneria.spad.spadmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Switch;


import com.belneria.spad.spadmobile.Database.CallLog;
import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.PhoneCallActivity;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.SocketReceiver;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;
import com.belneria.spad.spadmobile.UI.SpadAccount;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import panel.Panel;

/**
 * The app's jobs end to end against the panel stand-in (issue 8): a new user pairs, a light is
 * switched in a room, the panel's security notification shows, a door call is answered and opens
 * the door.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelJobsTest {
    @Test
    public void pairSwitchALightNotifyAndAnswerADoorCall() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            // Pairing must have loaded room components into the database; only a non-zero count is
            // required.
            assertTrue(new DbHelper(home).getRoomComponentRuntimeDao().countOf() > 0);

            // Home's first menu row opens the rooms; the living room's ceiling light (id 1) is switched on.
            phone.openMenuRow(0);
            // Row 0 is the rooms screen, the same row HomeTest's longPressTile uses.
            assertTrue(phone.runUntil(() -> phone.current instanceof SmartHomeFunctions, 5000));
            final Switch light = (Switch) component(1).getView();
            assertTrue(phone.runUntil(() -> light != null && light.isShown(), 5000));
            light.performClick();
            // The app-side value is awaited first; after that the panel's value must be exactly 1
            // (delta 0), and the switch must show checked.
            assertTrue(phone.runUntil(() -> component(1).getRoomComponent().getValue() == 1, 10000));
            assertEquals(1f, panel.getComponentValue(1), 0);
            assertTrue(light.isChecked());

            // The panel's security notification is stored and raised.
            panel.securityNotification("Motion in the garden");
            assertTrue(phone.runUntil(() -> stored("Motion in the garden"), 10000));
            NotificationManager notifications = (NotificationManager) phone.current.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification is expected, so any other notification raised during this
            // test would fail it.
            assertTrue(phone.runUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 1, 5000));
            // The panel records the app's reply under ResponseNotification, and "-" is the value
            // this test expects the app to have answered with.
            assertTrue(phone.runUntil(() -> "-".equals(panel.getLastValue("ResponseNotification")), 5000));

            // The front door (intercom 1, "#Output0") rings; the user answers and opens the door.
            LinphoneManager.ringFromDoorPanel("sip:102@127.0.0.1", "Front door");
            assertTrue(phone.runUntil(() -> phone.current instanceof PhoneCallActivity, 5000));
            PhoneCallActivity call = (PhoneCallActivity) phone.current;
            call.findViewById(R.id.buttonAnswer).performClick();
            // Gives the answer time to take effect before the open-door button is pressed.
            phone.run(300);
            call.findViewById(R.id.buttonOpenDoor).performClick();
            assertTrue(phone.runUntil(() -> panel.getOpenedDoors().contains("#Output0"), 10000));
            // Opening the door must also end the call and close its screen, leaving no calls in
            // the core.
            assertTrue(phone.runUntil(() -> call.isFinishing() && LinphoneManager.getLc().getCallsNb() == 0, 5000));
            List<CallLog> logs = new DbHelper(call).getCallLogRuntimeDao().queryForAll();
            assertEquals(1, logs.size());
            assertEquals("Front door", logs.get(0).getCallerName());
            // The log stores the status as an int, so it is compared with the enum's ordinal.
            assertEquals(CallStatus.Answered.ordinal(), logs.get(0).getStatus());
        } finally {
            panel.stop();
        }
    }

    /** The phone's port takes the paired panel's messages, not those of another host on the network. */
    @Test
    public void onlyThePairedPanelIsHeard() throws Exception {
        PhoneHost phone = new PhoneHost();
        // The account is built by hand, and the receiver is started directly without pairing, so
        // only the host id decides which sender counts as the paired panel.
        SpadAccount account = new SpadAccount();
        account.setName("Home");
        account.setHostId("127.0.0.1");
        account.setDeviceId("panel-1");
        SPadMobile.getInstance().getSpadAccounts().add(account);
        SPadMobile.getInstance().InitializeSocketReceiverService();
        // Both messages carry the same From field and differ only in the local address the socket
        // binds to, so the receiver must judge the sender by the connection's source address.
        sendContact("127.0.0.2", 71);
        sendContact("127.0.0.1", 72);
        // Asserting contact 71's absence only after 72 is stored gives the earlier message time to
        // have been handled.
        assertTrue(phone.runUntil(() -> contactStored(72), 5000));
        assertFalse(contactStored(71));
    }

    /** With the phone's port taken, the receiver does not claim to listen. */
    @Test
    public void aTakenPortIsNotListenedOn() throws Exception {
        // If the bind fails, the port is already held (by the app, as the catch name says); either
        // way the port is taken when StartListening runs.
        ServerSocket taken = null;
        try {
            taken = new ServerSocket(4448);
        } catch (IOException alreadyTakenByTheApp) {
        }
        try {
            SocketReceiver receiver = new SocketReceiver();
            receiver.StartListening();
            assertFalse(receiver.IsListening());
        } finally {
            // The socket is closed only when this test bound it, leaving a holder from elsewhere
            // alone.
            if (taken != null)
                taken.close();
        }
    }

    /** Sends the panel's SetContacts message, naming the panel by its address, from this address to the phone's port. */
    private static void sendContact(String from, int contactId) throws IOException {
        // The command is encoded twice: Value holds a JSON array as a string, and the whole
        // command goes into Message as a string.
        JsonObject command = new JsonObject();
        command.addProperty("Command", "SetContacts");
        command.addProperty("Value", "[{\"ContactId\":" + contactId + ",\"FullName\":\"Night porter\"}]");
        JsonObject message = new JsonObject();
        message.addProperty("From", "127.0.0.1");
        message.addProperty("To", "127.0.0.1");
        message.addProperty("Date", "2026-01-05 08:00:00");
        message.addProperty("Id", "contacts-" + contactId);
        message.addProperty("Message", command.toString());
        try (Socket socket = new Socket()) {
            // Port 0 lets the system pick a free local port on the chosen address.
            socket.bind(new InetSocketAddress(from, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", 4448), 2000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            // The message is written as one line of JSON ending in a newline, then flushed before
            // the socket closes.
            out.write(message + "\n");
            out.flush();
        }
    }

    private static boolean contactStored(int contactId) {
        // Looks the contact up by its contactId column; any matching row counts.
        return !new DbHelper(SPadMobile.getInstance()).getContactRuntimeDao().queryForEq("contactId", contactId).isEmpty();
    }

    private static IComponentUI component(int id) {
        // Returns the first UI component in any room whose room component has the id, or null, so
        // callers can poll for it.
        for (Room room : SPadMobile.getInstance().GetRooms())
            for (IComponentUI ui : room.getUIComponents())
                if (ui.getRoomComponent().getId() == id)
                    return ui;
        return null;
    }

    private static boolean stored(String text) {
        // Matches on the end of the detail because the stored detail can carry text before the
        // panel's message.
        for (Notification notification : new DbHelper(SPadMobile.getInstance()).getNotificationRuntimeDao().queryForAll())
            if (notification.getDetail().endsWith(text))
                return true;
        return false;
    }
}
