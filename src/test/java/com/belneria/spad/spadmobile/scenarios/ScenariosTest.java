/*
 * Pairs with a Panel and opens the scenarios screen from Home's menu, then toggles scenario
 * switches. Every toggle is confirmed in a dialog before the panel is checked. The first test
 * starts and stops a scenario and makes it a favourite. It then stops the panel and watches an
 * unconfirmed start turn the switch back off. The second test sets the alarm preference and alarm
 * status, answering the password dialog that follows. Each test stops its panel in finally.
 */
package com.belneria.spad.spadmobile.scenarios;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;


import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.Scenarios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import panel.Panel;

/**
 * The scenarios screen: a scenario's switch starts and stops it on the panel once the user confirms;
 * when the panel does not confirm (it is off) the switch goes back, and with the alarm set it
 * follows the password. A long press on a scenario's tile makes it a favourite, stored with the
 * scenario.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenariosTest {
    @Test
    public void switchStartsAndStopsAndRevertsWithoutConfirmation() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            phone.run(500);
            phone.openMenuRow(2);
            // The screen counts as loaded once three switches are found.
            assertTrue(phone.runUntil(() -> phone.current instanceof Scenarios && switches(phone).size() == 3, 10000));
            // The first switch belongs to Good morning, scenario 1 at the panel.
            Switch goodMorning = switches(phone).get(0);

            toggleAndConfirm(phone, goodMorning);
            assertTrue(phone.runUntil(() -> panel.isScenarioRunning(1), 5000));
            phone.run(500);
            // The panel is checked first. The switch being on half a second later shows the app
            // kept it after the panel confirmed.
            assertTrue(goodMorning.isChecked());

            toggleAndConfirm(phone, goodMorning);
            assertTrue(phone.runUntil(() -> !panel.isScenarioRunning(1), 5000));
            phone.run(500);
            assertFalse(goodMorning.isChecked());

            ((ViewGroup) phone.current.findViewById(R.id.listViewRoomComponents)).getChildAt(0).performLongClick();
            assertTrue(SPadMobile.getInstance().GetFavoriteComponents().get(0).getRoomComponent().getName().equals("Good morning"));
            // The favourite flag is read back through a new DbHelper and waited for, so the check
            // covers what was stored, not only the in-memory list.
            assertTrue(phone.runUntil(() -> new DbHelper(SPadMobile.getInstance()).getScenarioRuntimeDao().queryForAll().stream().anyMatch(Scenario::isFavorite), 5000));

            panel.stop();
            Switch movieNight = switches(phone).get(1);
            toggleAndConfirm(phone, movieNight);
            // With the panel stopped, the switch first shows on. It must turn off by itself within
            // 10 s.
            assertTrue(movieNight.isChecked());
            assertTrue(phone.runUntil(() -> !movieNight.isChecked(), 10000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void withTheAlarmSetTheSwitchFollowsThePassword() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            phone.run(500);
            phone.openMenuRow(2);
            assertTrue(phone.runUntil(() -> phone.current instanceof Scenarios && switches(phone).size() == 3, 10000));
            phone.run(1000);
            Switch goodMorning = switches(phone).get(0);
            toggleAndConfirm(phone, goodMorning);
            assertTrue(phone.runUntil(() -> panel.isScenarioRunning(1), 5000));
            phone.run(500);

            // Stopping with the alarm's home preference set stops it once the password is given.
            SPadMobile.upCatcher.putBool("prefAlarmStateHome", true);
            toggleAndConfirm(phone, goodMorning);
            AlertDialog password = passwordDialog(phone);
            ((EditText) Shadows.shadowOf(password).getView()).setText("1234");
            password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> !panel.isScenarioRunning(1), 5000));
            phone.run(500);
            assertFalse(goodMorning.isChecked());

            // Starting with the alarm on asks for the password; No leaves the scenario off.
            SPadMobile.getInstance().SetAlarmSystemStatus(true);
            toggleAndConfirm(phone, goodMorning);
            passwordDialog(phone).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            phone.run(500);
            // Answering No must leave both the switch and the panel's scenario off.
            assertFalse(goodMorning.isChecked());
            assertFalse(panel.isScenarioRunning(1));
        } finally {
            panel.stop();
        }
    }

    private static AlertDialog passwordDialog(PhoneHost phone) {
        // Waits until the latest alert dialog's view is an EditText, which tells the password
        // prompt apart from the confirmation that toggleAndConfirm answers.
        assertTrue(phone.runUntil(() -> Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void toggleAndConfirm(PhoneHost phone, Switch button) {
        // Every switch click opens a confirmation dialog. Its positive button is pressed once it
        // shows, and any later password dialog is left to the caller.
        button.performClick();
        assertTrue(phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<Switch> switches(PhoneHost phone) {
        List<Switch> found = new ArrayList<>();
        // Switches are collected in view order, so index 0 is the first scenario row.
        collect(phone.current.findViewById(R.id.listViewRoomComponents), found);
        return found;
    }

    private static void collect(View view, List<Switch> found) {
        // The walk does not look inside a Switch, since it descends only into views that are not
        // switches.
        if (view instanceof Switch)
            found.add((Switch) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }
}
