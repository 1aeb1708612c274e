package com.belneria.spad.spadmobile.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.Security;
import com.belneria.spad.spadmobile.UI.SecurityAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import panel.Panel;

/**
 * A security alert from the armed panel: its notification opens SecurityAlert with the text, and the
 * alarm password disarms the panel and closes the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityAlertTest {
    @Test
    public void alertClosesWithThePassword() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            phone.run(500);
            phone.openMenuRow(1);
            // The wait covers both the Security screen and its alarm layout being shown, because
            // the switch is clicked right after.
            assertTrue(phone.runUntil(() -> phone.current instanceof Security && phone.current.findViewById(R.id.layoutAlarmSystem).isShown(), 10000));
            phone.run(1000);
            // The click opens the home-empty choice dialog, and the 200 ms run gives it time to
            // appear before getLatestDialog reads it.
            SPadMobile.getInstance().GetAlarmSwitchComponent().getView().performClick();
            phone.run(200);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_empty_home).performClick();
            assertTrue(phone.runUntil(panel::isAlarmArmed, 5000));

            panel.securityNotification("Window opened in the kitchen");
            NotificationManager notifications = (NotificationManager) SPadMobile.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(phone.runUntil(() -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
            List<Notification> all = Shadows.shadowOf(notifications).getAllNotifications();
            // Fires the newest notification's content intent, as a tap would, so the last one
            // posted is the panel's alert.
            all.get(all.size() - 1).contentIntent.send();
            assertTrue(phone.runUntil(() -> phone.current instanceof SecurityAlert, 5000));
            SecurityAlert alert = (SecurityAlert) phone.current;
            assertTrue(phone.screenText().contains("Window opened in the kitchen"));

            alert.findViewById(R.id.buttonCloseAlarm).performClick();
            phone.run(200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Shadows.shadowOf(dialog).getView()).setText("1234");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The alert counts as closed once it is finishing, and only then is the panel checked
            // for disarming.
            assertTrue(phone.runUntil(alert::isFinishing, 5000));
            assertFalse(panel.isAlarmArmed());
        } finally {
            panel.stop();
        }
    }
}
