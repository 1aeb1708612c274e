/*
 * Drives Home end to end under Robolectric against a Panel server started from the stubs/panel
 * data. After manual pairing, the test checks several things in turn: each menu row and options
 * item opens its screen, a long press on a room tile toggles that component's favourite flag, a
 * door picked in the door dialog opens on the panel, and a panel security notification is stored,
 * raised and leads to SecurityAlert. The helpers assertOpens and longPressTile both set
 * phone.current back to home before returning, and the next step depends on that. The panel is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package com.belneria.spad.spadmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.AccountActivity;
import com.belneria.spad.spadmobile.UI.CallLog;
import com.belneria.spad.spadmobile.UI.EditAccountsActivity;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.MessagesActivity;
import com.belneria.spad.spadmobile.UI.NotificationList;
import com.belneria.spad.spadmobile.UI.Scenarios;
import com.belneria.spad.spadmobile.UI.Security;
import com.belneria.spad.spadmobile.UI.SecurityAlert;
import com.belneria.spad.spadmobile.UI.ServicesActivity;
import com.belneria.spad.spadmobile.UI.SmartHomeFunctions;
import com.belneria.spad.spadmobile.UI.SpadPictureFrame;
import com.belneria.spad.spadmobile.rooms.Rooms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;


import panel.Panel;

/**
 * Home (issue 7) once paired with the panel stand-in: its menu, a favourite, the door dialog and a
 * security notification from the panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    @Test
    public void menuFavouriteDoorsAndSecurityNotification() throws Exception {
        PhoneHost phone = new PhoneHost();
        // The returned Panel is queried later for component values and opened doors, so it must
        // outlive every step of the test.
        Panel panel = Panel.start("stubs/panel");
        try {
            // The returned Home instance is the activity that findViewById, the shadow menu clicks
            // and the helpers act on.
            Home home = phone.pairManually("127.0.0.1");

            // Each menu row, and each options item, opens its screen; the menu shows its rows whole and no Cameras row.
            Class<?>[] screens = {SmartHomeFunctions.class, Security.class, Scenarios.class, ServicesActivity.class,
                    NotificationList.class, MessagesActivity.class, CallLog.class, SpadPictureFrame.class};
            RecyclerView menu = home.findViewById(R.id.recyclerViewMenu);
            assertEquals(screens.length, menu.getAdapter().getItemCount());
            // Equal child count means every row was laid out, and the last row's bottom within the
            // list height means none is cut off; with eight screens, the eighth row must end at or
            // above getHeight().
            assertTrue(menu.getChildCount() == screens.length && menu.getChildAt(screens.length - 1).getBottom() <= menu.getHeight());
            // Row i must open screens[i], so the array order has to match the menu's row order.
            for (int i = 0; i < screens.length; i++) {
                phone.openMenuRow(i);
                assertOpens(phone, home, screens[i]);
            }
            // The Robolectric shadow invokes the options-item handler directly, without opening
            // the overflow menu.
            Shadows.shadowOf(home).clickMenuItem(R.id.action_settings);
            assertOpens(phone, home, AccountActivity.class);
            Shadows.shadowOf(home).clickMenuItem(R.id.action_accounts);
            assertOpens(phone, home, EditAccountsActivity.class);

            // A long press on the ceiling light's tile in its room marks it a favourite: stored, and
            // listed on Home, where it works; a second long press unmarks it.
            longPressTile(phone, home, "Ceiling light");
            // Polls the stored component with id 1 until its favourite flag is set, because the
            // long press is handled after longPressTile returns.
            assertTrue(phone.runUntil(() -> new DbHelper(SPadMobile.getInstance()).getRoomComponentRuntimeDao().queryForEq("id", 1).get(0).isFavorite(), 5000));
            // Home is launched again so that its favourites list is built from the flag now
            // stored.
            home = phone.launch(Home.class);
            ListView favourites = home.findViewById(R.id.listViewFavorites);
            assertTrue(phone.runUntil(() -> favourites.getChildCount() == 1, 5000));
            assertTrue(phone.screenText().contains("Ceiling light"));
            // find searches the first favourite row depth-first for its Switch; clicking it must
            // drive the panel's component 1 to value 1.
            find(favourites.getChildAt(0), Switch.class).performClick();
            assertTrue(phone.runUntil(() -> panel.getComponentValue(1) == 1, 10000));
            longPressTile(phone, home, "Ceiling light");
            // The second long press is checked at once through the app's in-memory favourites,
            // with no polling.
            assertTrue(SPadMobile.getInstance().GetFavoriteComponents().isEmpty());

            // The door dialog lists the intercoms' doors; a tap on the front door opens it on the panel.
            home.findViewById(R.id.buttonOpenDoors).performClick();
            AlertDialog dialog = home.getChooseDoorDialog();
            assertTrue(dialog.isShowing());
            ListView doors = find(dialog.getWindow().getDecorView(), ListView.class);
            // Three rows are expected from the intercoms the panel's configuration holds; the rows
            // appear asynchronously, so the count is polled.
            assertTrue(phone.runUntil(() -> doors.getChildCount() == 3, 5000));
            assertEquals("Front door", ((TextView) doors.getChildAt(0).findViewById(R.id.txt_doorName)).getText().toString());
            doors.getChildAt(0).findViewById(R.id.openDoorButton).performClick();
            assertTrue(phone.runUntil(() -> panel.getOpenedDoors().contains("#Output0"), 10000));
            // Tapping a door's open button also dismisses the dialog.
            assertTrue(!dialog.isShowing());

            // A security notification from the panel is stored, raised, and its tap opens SecurityAlert.
            panel.securityNotification("Smoke in the kitchen");
            NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(phone.runUntil(() -> raised(manager, "Smoke in the kitchen") != null, 10000));
            assertTrue(new DbHelper(home).getNotificationRuntimeDao().queryForAll().stream().anyMatch(n -> n.getDetail().endsWith("Smoke in the kitchen")));
            // Sending the content intent does what a tap on the notification would do.
            raised(manager, "Smoke in the kitchen").contentIntent.send();
            assertTrue(phone.runUntil(() -> phone.current instanceof SecurityAlert, 5000));
            assertTrue(((TextView) phone.current.findViewById(R.id.textViewAlarmName)).getText().toString().endsWith("Smoke in the kitchen"));
        } finally {
            panel.stop();
        }
    }

    /** The raised notification whose text ends with the given text (opening Messages raises one too). */
    private static android.app.Notification raised(NotificationManager manager, String text) {
        // Walks every notification Robolectric recorded and returns the first whose EXTRA_TEXT
        // ends with the text; String.valueOf turns a missing text into "null", so such a
        // notification is skipped rather than throwing. Matching by text, not by count, ignores
        // the one Messages raises.
        for (android.app.Notification n : Shadows.shadowOf(manager).getAllNotifications())
            if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).endsWith(text))
                return n;
        // A null result lets callers poll until the notification appears.
        return null;
    }

    /**
     * The screen's simple name is the assertion message, so a failure names the screen that did
     * not open; the screen is then finished and home made current again so the next row or menu
     * item acts from Home.
     */
    private static void assertOpens(PhoneHost phone, Home home, Class<?> screen) {
        assertTrue(screen.getSimpleName(), phone.runUntil(() -> screen.isInstance(phone.current), 5000));
        ((Activity) phone.current).finish();
        phone.current = home;
    }

    /** Opens the rooms from Home's menu and long-presses the tile whose header is the name. */
    private static void longPressTile(PhoneHost phone, Home home, String name) {
        // The previous step may have left another activity current, and openMenuRow acts on
        // phone.current.
        phone.current = home;
        phone.openMenuRow(0);
        // Waits both for the rooms screen and for the named tile, since Rooms.tile returns null
        // until the tile is found.
        assertTrue(phone.runUntil(() -> phone.current instanceof SmartHomeFunctions && Rooms.tile(phone, name) != null, 10000));
        Rooms.tile(phone, name).performLongClick();
        ((Activity) phone.current).finish();
        phone.current = home;
    }

    /**
     * Depth-first, pre-order search that checks the root view itself first and returns the first
     * view of the type, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
