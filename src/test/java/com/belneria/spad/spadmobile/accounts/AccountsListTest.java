/*
 * Runs two accounts against one Panel whose home files are copied into a temporary directory, so
 * the test can edit home.xml and restart the panel without touching stubs/panel. The second
 * account reaches the same panel through 127.0.0.001. Switching back goes through the list's go
 * button, and the final update comes from the account screen after the restart. Native graphics
 * mode lets the row's text be measured with real fonts.
 */
package com.belneria.spad.spadmobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.UI.AccountActivity;
import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.EditAccountsActivity;
import com.belneria.spad.spadmobile.UI.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import panel.Panel;

/**
 * The accounts list from Home's menu: another account added, the first one chosen again, and the
 * configuration updated from the account screen after the panel's home changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsListTest {
    @Test
    public void addAnotherSwitchBackAndUpdateConfiguration() throws Exception {
        // Each run gets a fresh temporary directory, so Files.copy without REPLACE_EXISTING finds
        // no files already there.
        Path data = Files.createTempDirectory("panel");
        for (String name : new String[]{"home.xml", "home.json"})
            Files.copy(new File("stubs/panel", name).toPath(), data.resolve(name));
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start(data.toString());
        try {
            Home home = phone.pairManually("127.0.0.1");
            Shadows.shadowOf(home).clickMenuItem(R.id.action_accounts);
            assertTrue(phone.runUntil(() -> phone.current instanceof EditAccountsActivity, 5000));
            // With a Firebase token stored, starting Welcome registers each account with the cloud.
            SPadMobile.upCatcher.putString("firebaseLastToken", "token");
            phone.current.findViewById(R.id.btn_add_new_account).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Welcome, 5000));
            // The 300 ms let Welcome's start-up run; it must not finish itself while an account
            // exists.
            phone.run(300);
            assertFalse(phone.current.isFinishing());
            // With an account, Skip shows too, above Connection state.
            assertTrue(phone.runUntil(() -> phone.current.findViewById(R.id.buttonSkipConfig).getBottom() > 0, 2000));
            assertTrue(phone.current.findViewById(R.id.layoutConfigurationButtons).getBottom() <= phone.current.findViewById(R.id.buttonConnectionState).getTop());
            phone.current.findViewById(R.id.buttonManualConfig).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Configuration, 5000));
            // The same panel under another spelling of its address: a second account that answers.
            ((EditText) phone.current.findViewById(R.id.editTextLocalIp)).setText("127.0.0.001");
            phone.current.findViewById(R.id.buttonOk).performClick();
            // The new account is appended to the list and made current at position 1.
            assertTrue(phone.runUntil(() -> SPadMobile.getInstance().getSpadAccounts().size() == 2, 5000));
            assertEquals(1, SPadMobile.getCurrentSpadPosOfList());
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && !SPadMobile.getInstance().GetRooms().isEmpty(), 60000));
            // The host is kept as typed, not normalised to 127.0.0.1.
            assertEquals("127.0.0.001", SPadMobile.getCurrentSpadAccount().getHostId());
            // The device id comes from the panel, so it is the same for both accounts, which reach
            // one panel.
            assertEquals(panel.getDeviceId(), SPadMobile.getCurrentSpadAccount().getDeviceId());

            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_accounts);
            assertTrue(phone.runUntil(() -> phone.current instanceof EditAccountsActivity, 5000));
            ListView list = phone.current.findViewById(R.id.lstv_accounts);
            // The adapter count is ready at once; the child count below needs layout first.
            assertEquals(2, list.getAdapter().getCount());
            // A name such as "Lakeside flat" reads whole beside the row's buttons.
            assertTrue(phone.runUntil(() -> list.getChildCount() == 2, 5000));
            EditText name = list.getChildAt(0).findViewById(R.id.edtxt_name);
            // The text's width must fit the field's width less its total left and right padding.
            assertTrue(name.getPaint().measureText("Lakeside flat") <= name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight());
            // The go button is clicked on a fresh row view from the adapter, not on a laid-out
            // child.
            list.getAdapter().getView(0, null, list).findViewById(R.id.imgbtn_go).performClick();
            // Waits until Home shows with account 0 current and its rooms loaded, allowing up to
            // 90 seconds.
            assertTrue(phone.runUntil(() -> phone.current instanceof Home && SPadMobile.getCurrentSpadPosOfList() == 0
                    && !SPadMobile.getInstance().GetRooms().isEmpty(), 90000));

            // The panel is stopped before home.xml is edited and started again on the same
            // directory, so it serves the renamed room.
            panel.stop();
            Path xml = data.resolve("home.xml");
            Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8)
                    .replace("<name>Living room</name>", "<name>Lounge</name>").getBytes(StandardCharsets.UTF_8));
            // panel now names the new instance, so the finally block stops this one.
            panel = Panel.start(data.toString());
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_settings);
            assertTrue(phone.runUntil(() -> phone.current instanceof AccountActivity, 5000));
            phone.current.findViewById(R.id.btn_updateConfiguration).performClick();
            // Welcome tells of the update; Home follows once the user confirms.
            String updated = phone.current.getString(R.string.config_update);
            assertTrue(phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && updated.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 60000));
            // The renamed room is already among the app's rooms while the dialog is still open.
            assertTrue(hasRoom("Lounge"));
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Home, 5000));
        } finally {
            panel.stop();
        }
    }

    /**
     * Scans the current rooms for an exact name match, and gives false when there are none.
     */
    private static boolean hasRoom(String name) {
        for (Room room : SPadMobile.getInstance().GetRooms())
            if (name.equals(room.getName()))
                return true;
        return false;
    }
}
