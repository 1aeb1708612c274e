package com.belneria.spad.spadmobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;


import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import panel.Panel;

/**
 * The security screen: the alarm status from the panel, arming with the home empty or not, disarming
 * with the password (a wrong one is refused with its message, and one the panel does not answer
 * leaves the alarm on), and the cameras list playing one.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void alarmArmsDisarmsWithPasswordAndCamerasPlay() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            Home home = phone.pairManually("127.0.0.1");
            phone.run(500);
            phone.openMenuRow(1);
            assertTrue(phone.runUntil(() -> phone.current instanceof Security && alarmSwitch(phone) != null, 10000));
            phone.run(1000);
            // A newly started panel reports the alarm off, so the switch starts unchecked.
            assertFalse(alarmSwitch(phone).isChecked());

            armWith(phone, R.id.button_empty_home);
            assertTrue(phone.runUntil(panel::isAlarmArmed, 5000));
            phone.run(500);
            assertTrue(alarmSwitch(phone).isChecked());
            // Security.isHomeEmpty is static and follows the button last chosen: button_empty_home
            // gives true here, and button_notEmpty_home gives false further down.
            assertTrue(Security.isHomeEmpty);

            disarmWith(phone, "9999");
            // 9999 is refused: the alarmpass_fail toast appears, the panel stays armed and the
            // switch stays checked.
            assertTrue(phone.runUntil(() -> ShadowToast.showedToast(phone.current.getString(R.string.alarmpass_fail)), 5000));
            phone.run(500);
            assertTrue(panel.isAlarmArmed());
            assertTrue(alarmSwitch(phone).isChecked());

            disarmWith(phone, "1234");
            assertTrue(phone.runUntil(() -> !panel.isAlarmArmed(), 5000));
            phone.run(500);
            assertFalse(alarmSwitch(phone).isChecked());

            armWith(phone, R.id.button_notEmpty_home);
            assertTrue(phone.runUntil(panel::isAlarmArmed, 5000));
            phone.run(500);
            assertFalse(Security.isHomeEmpty);

            Spinner cameras = (Spinner) phone.current.findViewById(R.id.spinnerCameras);
            // The spinner holds three entries, and index 2 is the garden camera. Its stream
            // address uses the paired host 127.0.0.1.
            assertEquals(3, cameras.getCount());
            assertEquals("Garden camera", cameras.getItemAtPosition(2).toString());
            cameras.setSelection(2);
            assertTrue(phone.runUntil(() -> MediaPlayer.lastPlayed != null, 5000));
            assertEquals("rtsp://127.0.0.1:8554/garden", MediaPlayer.lastPlayed.uri.toString());
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aClosedScreenLetsGoOfItsPlayerAndReplies() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            phone.run(500);
            // The count of unreleased players is taken before the Security screen exists, so after
            // destroying the screen the count must return to this value.
            int players = MediaPlayer.unreleased;
            phone.openMenuRow(1);
            Intent intent = Shadows.shadowOf(SPadMobile.getInstance()).getNextStartedActivity();
            // The screen is built from the intent that openMenuRow started, through an
            // ActivityController, so the test can drive pause, stop and destroy itself. Setting
            // phone.current lets the helpers find its views.
            ActivityController<Security> screen = Robolectric.buildActivity(Security.class, intent).setup();
            phone.current = screen.get();
            assertTrue(phone.runUntil(() -> alarmSwitch(phone) != null, 10000));
            phone.run(1000);
            armWith(phone, R.id.button_empty_home);
            assertTrue(phone.runUntil(panel::isAlarmArmed, 5000));
            phone.run(500);
            // The reset makes the toast count cover only this one wrong-password attempt.
            ShadowToast.reset();
            disarmWith(phone, "9999");
            assertTrue(phone.runUntil(() -> ShadowToast.showedToast(phone.current.getString(R.string.alarmpass_fail)), 5000));
            phone.run(500);
            int messages = ShadowToast.shownToastCount();

            // Clearing lastPlayed makes the wait below see a new playback, not the one left from
            // earlier.
            MediaPlayer.lastPlayed = null;
            ((Spinner) phone.current.findViewById(R.id.spinnerCameras)).setSelection(2);
            assertTrue(phone.runUntil(() -> MediaPlayer.lastPlayed != null, 5000));
            screen.pause().stop().destroy();
            phone.run(200);
            // Destroying the screen must release the player that the selection started.
            assertEquals(players, MediaPlayer.unreleased);

            // The screen opened again refuses a wrong password with the same messages as the first.
            phone.current = Robolectric.buildActivity(Security.class, intent).setup().get();
            assertTrue(phone.runUntil(() -> alarmSwitch(phone) != null, 10000));
            phone.run(1000);
            // After this reset, matching the first screen's count shows that the destroyed screen
            // added no toasts of its own.
            ShadowToast.reset();
            disarmWith(phone, "9999");
            assertTrue(phone.runUntil(() -> ShadowToast.showedToast(phone.current.getString(R.string.alarmpass_fail)), 5000));
            phone.run(500);
            assertEquals(messages, ShadowToast.shownToastCount());
        } finally {
            panel.stop();
        }
    }

    @Test
    public void disarmingThatThePanelDoesNotAnswerLeavesTheAlarmOn() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            phone.run(500);
            phone.openMenuRow(1);
            assertTrue(phone.runUntil(() -> phone.current instanceof Security && alarmSwitch(phone) != null, 10000));
            phone.run(1000);
            armWith(phone, R.id.button_empty_home);
            assertTrue(phone.runUntil(panel::isAlarmArmed, 5000));
            phone.run(1000);

            // With the panel stopped, the disarm gets no answer. The switch and
            // GetAlarmSystemStatus must still show the alarm on within 15 s. stop runs again in
            // finally, so a second call must be harmless.
            panel.stop();
            disarmWith(phone, "1234");
            assertTrue(phone.runUntil(() -> alarmSwitch(phone).isChecked() && SPadMobile.getInstance().GetAlarmSystemStatus(), 15000));
        } finally {
            panel.stop();
        }
    }

    /**
     * Clicks the switch, waits 200 ms for the choice dialog, then clicks homeButton, which is
     * R.id.button_empty_home or R.id.button_notEmpty_home.
     */
    private static void armWith(PhoneHost phone, int homeButton) {
        alarmSwitch(phone).performClick();
        phone.run(200);
        ShadowDialog.getLatestDialog().findViewById(homeButton).performClick();
    }

    /**
     * With the alarm on, the switch click opens the password AlertDialog. The password is typed
     * into its EditText view and confirmed with the positive button.
     */
    private static void disarmWith(PhoneHost phone, String password) {
        alarmSwitch(phone).performClick();
        phone.run(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Gives null while the current screen has no alarm layout or no Switch under it yet. The
     * runUntil conditions rely on this before the screen has loaded.
     */
    private static Switch alarmSwitch(PhoneHost phone) {
        return find(phone.current.findViewById(R.id.layoutAlarmSystem));
    }

    /**
     * Searches depth-first in child order and returns the first Switch found, or null. A null view
     * passes neither instanceof test and gives null.
     */
    private static Switch find(View view) {
        if (view instanceof Switch)
            return (Switch) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
