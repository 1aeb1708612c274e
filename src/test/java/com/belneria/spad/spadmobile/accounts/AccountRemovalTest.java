/*
 * Drives account removal end to end on PhoneHost against a Panel started from stubs/panel. The
 * first test also starts a Cloud on the port of the spad.cloud.uri system property and hands it
 * the panel. It confirms the delete dialog, then waits in turn for the progress dialog, the
 * panel's RemoveThisSpadMobile value, the empty account lists with Welcome, and the progress
 * dialog closing. The second test needs no cloud and checks the list view and the stored current
 * position instead.
 */
package com.belneria.spad.spadmobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;
import com.belneria.spad.spadmobile.UI.AccountActivity;
import com.belneria.spad.spadmobile.UI.EditAccountsActivity;
import com.belneria.spad.spadmobile.UI.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cloud.Cloud;
import panel.Panel;

/**
 * The user deletes the account from the account screen: the panel is told, the wait ends with the cloud's
 * answer, and the phone is back at Welcome; or from the accounts list: no account is current and the list
 * shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRemovalTest {
    @Test
    public void userDeletesTheAccount() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        // Only the port of spad.cloud.uri is used; the property must be set for the run, or
        // URI.create throws.
        Cloud cloud = Cloud.start(java.net.URI.create(System.getProperty("spad.cloud.uri")).getPort(), panel);
        try {
            Home home = phone.pairManually("127.0.0.1");
            // The shadow delivers the options-menu selection to Home directly, with no menu drawn.
            Shadows.shadowOf(home).clickMenuItem(R.id.action_settings);
            assertTrue(phone.runUntil(() -> phone.current instanceof AccountActivity, 5000));
            phone.current.findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
            // The progress dialog is kept by reference, since later dialogs replace the one
            // getLatestDialog returns.
            Dialog deleting = ShadowDialog.getLatestDialog();
            assertTrue(phone.runUntil(() -> panel.getLastValue("RemoveThisSpadMobile") != null, 10000));
            // The in-memory list and the screen are checked together; the stored preferences are
            // checked next, once both hold.
            assertTrue(phone.runUntil(() -> SPadMobile.getInstance().getSpadAccounts().isEmpty() && phone.current instanceof Welcome, 15000));
            assertTrue(SPadMobile.getInstance().getPrefSpadAccounts().isEmpty());
            // The cloud's answer closes the "please wait" dialog.
            assertTrue(phone.runUntil(() -> !deleting.isShowing(), 10000));
        } finally {
            // The cloud is stopped before the panel it was given.
            cloud.stop();
            panel.stop();
        }
    }

    @Test
    public void userDeletesTheLastAccountFromTheList() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            Shadows.shadowOf(home).clickMenuItem(R.id.action_accounts);
            assertTrue(phone.runUntil(() -> phone.current instanceof EditAccountsActivity, 5000));
            ListView list = phone.current.findViewById(R.id.lstv_accounts);
            // Waits until the one paired account's row is laid out before reaching into it.
            assertTrue(phone.runUntil(() -> list.getChildCount() == 1, 5000));
            list.getChildAt(0).findViewById(R.id.imgbtn_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> list.getChildCount() == 0, 30000));
            // -1 is the position meaning no account is current.
            assertEquals(-1, SPadMobile.getCurrentSpadPosOfList());
            assertTrue(SPadMobile.getInstance().getPrefSpadAccounts().isEmpty());
        } finally {
            panel.stop();
        }
    }
}
