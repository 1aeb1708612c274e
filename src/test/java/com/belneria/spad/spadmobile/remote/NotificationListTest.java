package com.belneria.spad.spadmobile.remote;

import com.belneria.spad.spadmobile.PhoneHost;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.NotificationList;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The notification list against the cloud's notification store. The list keeps its database in
 * static fields, so rows of an earlier test may stay; the checks count from what is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private Away away;
    private String phone;
    private NotificationList activity;
    private ListView list;
    private int shown;
    private String hall;

    @Before
    public void setUp() throws Exception {
        away = new Away(false, true);
        phone = DeviceIdUtils.getDeviceUuid().toString();
        // The id the cloud gives the hall notification is kept, as texts alone cannot tell this
        // test's row from an older row with the same detail.
        hall = away.cloud.addNotification(phone, "Motion in the hall");
        away.cloud.addNotification(phone, "Front door opened");
        activity = Robolectric.buildActivity(NotificationList.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listViewNotifications);
        // An earlier test's rows may bear the same texts and second, so this test's own row is awaited.
        Away.waitFor(() -> shows("Motion in the hall") && shows("Front door opened") && position(hall) >= 0);
        // This baseline is what the swipe tests compare against: exactly one row fewer afterwards.
        shown = list.getAdapter().getCount();
    }

    /**
     * Linear scan by exact detail text; with no adapter yet, as before the first load, it gives
     * false instead of failing.
     */
    private boolean shows(String body) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((Notification) list.getAdapter().getItem(i)).getDetail().equals(body))
                return true;
        }
        return false;
    }

    /**
     * Same scan by id; -1 when the row is absent or no adapter is set.
     */
    private int position(String id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((Notification) list.getAdapter().getItem(i)).getId().equals(id))
                return i;
        }
        return -1;
    }

    @After
    public void tearDown() throws Exception {
        away.stop();
    }

    @Test
    public void showsTheCloudsNotifications() {
        assertTrue(shows("Motion in the hall") && shows("Front door opened"));
    }

    @Test
    public void swipingOneAwayDeletesItInTheCloud() {
        // Pending main-looper work runs first so the list is settled before the hall row's
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        PhoneHost.swipeAway(list, position(hall));
        // The cloud count must fall to 1, the front-door row left, while the list loses exactly
        // one row from the baseline.
        Away.waitFor(() -> away.cloud.getNotificationCount(phone) == 1 && list.getAdapter().getCount() == shown - 1);
    }

    @Test
    public void swipingOneAwayDoesNotHoldTheScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.currentTimeMillis();
        PhoneHost.swipeAway(list, position(hall));
        Away.waitFor(() -> list.getAdapter().getCount() == shown - 1);
        // The three-second limit covers everything from the swipe to the shrunken list, including
        // waitFor's looper runs every 100 ms.
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    @Test
    public void deleteAllEmptiesTheCloudsStore() {
        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the cloud store and the list must reach zero, so delete-all also has to clear rows
        // from earlier tests that the list shows.
        Away.waitFor(() -> away.cloud.getNotificationCount(phone) == 0 && list.getAdapter().getCount() == 0);
    }
}
