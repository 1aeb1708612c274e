package com.belneria.spad.spadmobile.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;


import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.NotificationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.Panel;

/**
 * The notifications the panel sent (a security notice, then a missed call), as stored on the phone: newest first, one swiped away, then all
 * deleted. The cloud is out of reach here, so only the local part is asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    @Test
    public void storedNotificationsNewestFirstDeleteOneAndAll() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            DbHelper db = new DbHelper(SPadMobile.getInstance());
            panel.securityNotification("Front door opened");
            assertTrue(phone.runUntil(() -> db.getNotificationRuntimeDao().countOf() == 1, 5000));
            // The panel's messages carry their time to the minute, a missed call its full time: it is the newest.
            panel.notAnsweredCall("Door panel");
            assertTrue(phone.runUntil(() -> db.getNotificationRuntimeDao().countOf() == 2, 5000));

            phone.openMenuRow(4);
            assertTrue(phone.runUntil(() -> phone.current instanceof NotificationList && list(phone).getCount() == 2, 10000));
            phone.run(500);
            String missedCall = phone.current.getString(R.string.missed_call);
            assertEquals("SPad Spad 1: " + missedCall, ((Notification) list(phone).getItemAtPosition(0)).getDetail());
            assertTrue(((Notification) list(phone).getItemAtPosition(1)).getDetail().endsWith("Front door opened"));

            // The app's own rows (ids under 8 characters) go at once, without a trip to the cloud.
            assertTrue(((Notification) list(phone).getItemAtPosition(0)).getId().length() < 8);
            phone.swipeAway(list(phone), 0);
            assertEquals(1, list(phone).getCount());
            assertEquals(1, db.getNotificationRuntimeDao().countOf());
            assertTrue(((Notification) list(phone).getItemAtPosition(0)).getDetail().endsWith("Front door opened"));

            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_delete_all);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> list(phone).getCount() == 0, 10000));
            assertEquals(0, db.getNotificationRuntimeDao().countOf());
            assertTrue(phone.runUntil(() -> phone.current.findViewById(R.id.textViewNoNotification).getVisibility() == View.VISIBLE, 5000));
        } finally {
            panel.stop();
        }
    }

    private static ListView list(PhoneHost phone) {
        return phone.current.findViewById(R.id.listViewNotifications);
    }
}
