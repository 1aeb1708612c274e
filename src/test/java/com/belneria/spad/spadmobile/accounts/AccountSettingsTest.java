/*
 * Walks the account screen through PhoneHost against a Panel from stubs/panel. Each switch click
 * is checked by waiting on the panel's listener lists or last command values, the ringtone
 * picker's result is fed back through the activity shadow, and the effect of OK is read from the
 * stored accounts. The later steps relaunch the screen with from=Welcome and check that a refused
 * name leaves the stored names untouched.
 */
package com.belneria.spad.spadmobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.AccountActivity;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.SpadAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import panel.Panel;

/**
 * The account screen from Home's menu: name and icon, the notification and call switches as the
 * panel sees them, the ringtone from the platform's picker; and a new account's empty name, or one
 * that another account has, refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @Test
    public void nameIconSwitchesAndRingtone() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            // Pairing registers a notification listener at the panel before the screen is opened.
            assertTrue(phone.runUntil(() -> !panel.getNotificationListeners().isEmpty(), 5000));
            Shadows.shadowOf(home).clickMenuItem(R.id.action_settings);
            assertTrue(phone.runUntil(() -> phone.current instanceof AccountActivity, 5000));
            Activity screen = phone.current;

            // Each click flips the switch, so the first click removes the panel's listener and the
            // second adds it back.
            screen.findViewById(R.id.sw_notifications).performClick();
            assertTrue(phone.runUntil(() -> panel.getNotificationListeners().isEmpty(), 5000));
            screen.findViewById(R.id.sw_notifications).performClick();
            assertTrue(phone.runUntil(() -> !panel.getNotificationListeners().isEmpty(), 5000));
            // Pairing turned call notifications on: the switch turns them off, then on again at the panel.
            assertTrue(((ToggleButton) screen.findViewById(R.id.sw_notificationsCall)).isChecked());
            screen.findViewById(R.id.sw_notificationsCall).performClick();
            assertTrue(phone.runUntil(() -> panel.getLastValue("RemoveSIPNotificationListener") != null, 5000));
            screen.findViewById(R.id.sw_notificationsCall).performClick();
            assertTrue(phone.runUntil(() -> !panel.getSipListeners().isEmpty(), 5000));

            screen.findViewById(R.id.btn_ringtone).performClick();
            // The ringtone button starts the platform picker for a result; nothing runs that
            // picker here, so the test answers it below with receiveResult.
            ShadowActivity.IntentForResult picker = Shadows.shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
            Uri tone = Uri.parse("content://media/internal/audio/media/7");
            // The picked URI comes back as RESULT_OK under EXTRA_RINGTONE_PICKED_URI, the way the
            // platform picker returns it.
            Shadows.shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

            ((EditText) screen.findViewById(R.id.edtxt_name)).setText("Beach house");
            ((Spinner) screen.findViewById(R.id.spr_icons)).setSelection(2);
            // OK writes the name, icon position and ringtone to the stored account and returns to
            // Home.
            screen.findViewById(R.id.btn_ok).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof Home, 5000));
            // Index 0 is the only account after pairing.
            SpadAccount saved = SPadMobile.getInstance().getPrefSpadAccounts().get(0);
            assertEquals("Beach house", saved.getName());
            assertEquals(2, saved.getIcon());
            assertEquals(tone.toString(), saved.getNtf_ringtone());

            // The from=Welcome extra opens the screen as for a new account.
            phone.launch(AccountActivity.class, new Intent(SPadMobile.getInstance(), AccountActivity.class).putExtra("from", "Welcome"));
            ((EditText) phone.current.findViewById(R.id.edtxt_name)).setText("");
            phone.current.findViewById(R.id.btn_ok).performClick();
            // An empty name shows the please_enter_name toast and saves nothing.
            assertEquals(phone.current.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
            assertEquals("Beach house", SPadMobile.getInstance().getPrefSpadAccounts().get(0).getName());

            // Nor a name another account has.
            SpadAccount added = new SpadAccount();
            // The second account is added to the in-memory list and made current at position 1, so
            // the name check compares against account 0, which holds Beach house.
            added.setName("Spad 2");
            SPadMobile.getInstance().getSpadAccounts().add(added);
            SPadMobile.setCurrentSpadPosOfList(1);
            phone.launch(AccountActivity.class, new Intent(SPadMobile.getInstance(), AccountActivity.class).putExtra("from", "Welcome"));
            ((EditText) phone.current.findViewById(R.id.edtxt_name)).setText("Beach house");
            phone.current.findViewById(R.id.btn_ok).performClick();
            assertEquals(phone.current.getString(R.string.please_enter_diff_name), ShadowToast.getTextOfLatestToast());
            // The refused rename leaves the account's own name as it was.
            assertEquals("Spad 2", added.getName());
        } finally {
            panel.stop();
        }
    }
}
