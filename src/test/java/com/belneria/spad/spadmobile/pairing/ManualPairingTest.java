/*
 * Pairs by a typed address. An invalid address must raise the invalid-address dialog and leave the
 * account list empty; the loopback address must then reach Home with rooms and an account holding
 * the panel's device id. The test then renames a room in the panel's data, has the panel announce
 * a configuration update, fires the resulting status-bar notification, accepts the update dialog
 * and expects the renamed room. Pausing and resuming the first Welcome must keep one SIP account,
 * and a missed call must produce a notification ending in the missed-call text.
 */
package com.belneria.spad.spadmobile.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.Welcome;
import com.belneria.spad.spadmobile.Database.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphonePreferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.List;

import panel.Panel;

/**
 * Pairing by the panel's address typed on the configuration screen: an invalid address is refused,
 * the panel's SendDeviceId fills the new account, and the panel's configuration update, tapped in
 * the status bar, loads the changed configuration; a missed door call is then notified.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualPairingTest {
    @Test
    public void typedAddressPairsAndAConfigurationUpdateReloads() throws Exception {
        // The panel serves the directory panelCopy returns, and replaceInHome later edits that
        // same directory, so the rename reaches the panel that hands out the configuration.
        File data = PhoneHost.panelCopy("panel-manual-pairing");
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start(data.getPath());
        try {
            Welcome welcome = phone.launch(Welcome.class);
            phone.run(300);
            phone.current.findViewById(R.id.buttonManualConfig).performClick();
            phone.runUntil(() -> phone.current instanceof Configuration, 5000);
            ((EditText) phone.current.findViewById(R.id.editTextLocalIp)).setText("192.168.1.300");
            phone.current.findViewById(R.id.buttonOk).performClick();
            phone.run(300);
            assertEquals(phone.current.getString(R.string.ip_address_invalid),
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(SPadMobile.getInstance().getSpadAccounts().isEmpty());
            // Dismissing the dialog returns to the configuration screen for the second attempt.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            ((EditText) phone.current.findViewById(R.id.editTextLocalIp)).setText("127.0.0.1");
            phone.current.findViewById(R.id.buttonOk).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && !SPadMobile.getInstance().GetRooms().isEmpty(), 30000));
            assertTrue(phone.runUntil(() -> panel.getDeviceId().equals(SPadMobile.getCurrentSpadAccount().getDeviceId()), 5000));

            // The rename is made before the panel announces the update, so the configuration
            // fetched after accepting carries Balcony in place of Terrace.
            PhoneHost.replaceInHome(data, "<name>Terrace</name>", "<name>Balcony</name>");
            panel.configurationUpdate("Rooms changed");
            NotificationManager notifications = (NotificationManager) SPadMobile.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(phone.runUntil(() -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
            List<Notification> all = Shadows.shadowOf(notifications).getAllNotifications();
            // The list's last entry is taken as the update's notification, and its content intent
            // is sent as a tap in the status bar would send it.
            all.get(all.size() - 1).contentIntent.send();
            assertTrue(phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(phone.current.getString(R.string.config_update)), 30000));
            // Accepting this dialog is what loads the changed configuration; the wait below needs
            // Home again with a room named Balcony.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && roomNamed("Balcony"), 10000));
            // Back at the first Welcome, as from Home: the update is not loaded again, and the SIP account stays.
            assertEquals(1, LinphonePreferences.instance().getAccountCount());
            // The pause and resume pair runs Welcome's resume path once more; with the count read
            // before and after, a second SIP account would show as two.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(welcome);
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(welcome);
            assertEquals(1, LinphonePreferences.instance().getAccountCount());

            String missedCall = phone.current.getString(R.string.missed_call);
            panel.notAnsweredCall("Garden gate");
            // All notifications are searched, since the update's one is still there, and only the
            // end of EXTRA_TEXT is compared; String.valueOf turns a missing text into "null",
            // which simply fails the match.
            assertTrue(phone.runUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(missedCall)), 5000));
        } finally {
            panel.stop();
        }
    }

    /**
     * Scans the rooms the app holds now for an exact, case-sensitive name; an empty room list
     * gives false.
     */
    private static boolean roomNamed(String name) {
        for (Room room : SPadMobile.getInstance().GetRooms())
            if (name.equals(room.getName()))
                return true;
        return false;
    }
}
