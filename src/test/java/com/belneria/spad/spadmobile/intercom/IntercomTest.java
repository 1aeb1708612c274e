/*
 * Tests the intercom call flow under Robolectric against a Panel server and the Linphone core.
 * Each test pairs manually, rings the phone through LinphoneManager.ringFromDoorPanel, and presses
 * PhoneCallActivity's buttons. The main test opens doors by three kinds of open command, declines
 * a call, has the panel report an unanswered call with a picture, and takes the CallLog screen
 * through showing, swiping, recreating and deleting all entries. The other tests cover an outgoing
 * call, a caller named by words, a hang-up from the door side, a destroyed call screen and a
 * changed SIP password. The helpers ring, answerAndOpen and newest share the waiting and lookup
 * steps.
 */
package com.belneria.spad.spadmobile.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.PhoneCallActivity;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.CallLog;
import com.belneria.spad.spadmobile.util.LogFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import panel.Panel;

/**
 * The intercom (issue 11) against the panel stand-in: door calls opened by each kind of open-door
 * command the configuration holds, a call declined, a missed call, and the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    @Test
    public void doorCallsMissedCallAndCallLog() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");

            // Intercom 1 opens by "#Output0" (a panel output), 2 by a URL, 3 ("0000") by its id as DTMF.
            answerAndOpen(phone, "102", () -> panel.getOpenedDoors().contains("#Output0"));
            // The call is written to the phone's log file too.
            assertTrue(LogFileManager.readFromFile(SPadMobile.getInstance()).contains("caller:102"));
            // Intercom 103's open command is a URL, which the panel records as the requested path
            // and query.
            answerAndOpen(phone, "103", () -> panel.getOpenedDoors().contains("/OpenDoor?door=2"));
            // For this intercom the open command sends its number as DTMF, so the core must have
            // sent exactly the digits 104.
            answerAndOpen(phone, "104", () -> LinphoneManager.getLc().getSentDtmfs().equals("104"));
            // All three calls above must be logged as answered.
            DbHelper db = new DbHelper(SPadMobile.getInstance());
            for (com.belneria.spad.spadmobile.Database.CallLog log : db.getCallLogRuntimeDao().queryForAll())
                assertEquals(CallStatus.Answered.ordinal(), log.getStatus());

            // A ringing call declined from the screen closes it and stays unanswered.
            PhoneCallActivity call = ring(phone, "102");
            // The screen shows the configured name for intercom 102, not the display name "Door
            // 102" that ring passed.
            assertEquals("Front door", ((TextView) call.findViewById(R.id.textViewCaller)).getText().toString());
            call.findViewById(R.id.buttonIgnore).performClick();
            assertTrue(phone.runUntil(call::isFinishing, 5000));
            assertEquals(CallStatus.NotAnswer.ordinal(), newest(db).getStatus());
            // Ends the declined call in the core so that no call is left ringing for the next
            // steps.
            LinphoneManager.getLc().terminateAllCalls(); // the door panel gives up ringing

            // The panel reports a call nobody answered, with the door camera's picture.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            panel.notAnsweredCall("Garden gate", png.toByteArray());
            // Five entries: the three answered calls, the declined one and this missed one.
            assertTrue(phone.runUntil(() -> db.getCallLogRuntimeDao().countOf() == 5, 10000));
            // It is stored among the notifications (raised only when the account's call notifications are on).
            String missed = call.getString(R.string.missed_call);
            assertTrue(phone.runUntil(() -> db.getNotificationRuntimeDao().queryForAll().stream().anyMatch(n -> n.getDetail().endsWith(missed)), 5000));

            // The missed call came in the afternoon.
            com.belneria.spad.spadmobile.Database.CallLog afternoon = newest(db);
            // GregorianCalendar counts months from zero, so month 4 appears as 05 in the list's
            // day-month-year text, and hour 15 appears in 24-hour form as 15:04:05. The year is
            // later than every other entry, so this entry sorts first.
            afternoon.setDate(new GregorianCalendar(2099, 4, 2, 15, 4, 5).getTime());
            // The new date must be written back, because the CallLog screen reads from the
            // database.
            db.getCallLogRuntimeDao().update(afternoon);

            // The call log lists the five calls, newest (the missed one) first, shows it, deletes it, then all.
            ActivityController<CallLog> controller = Robolectric.buildActivity(CallLog.class).setup();
            CallLog screen = controller.get();
            ListView list = screen.findViewById(R.id.listViewCallLog);
            assertTrue(phone.runUntil(() -> list.getChildCount() == 5, 5000));
            assertEquals("Garden gate", ((TextView) list.getChildAt(0).findViewById(R.id.textviewCaller)).getText().toString());
            assertEquals("15:04:05 02-05-2099", ((TextView) list.getChildAt(0).findViewById(R.id.textviewCallLogTime)).getText().toString());
            // Tapping the preview opens a dialog; the short run lets it show before the latest
            // dialog is fetched.
            list.getChildAt(0).findViewById(R.id.previewImage).performClick();
            phone.run(100);
            AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Garden gate", ((TextView) shown.findViewById(R.id.textViewCallerName)).getText().toString());
            assertEquals("15:04:05 02-05-2099", ((TextView) shown.findViewById(R.id.textViewCallDate)).getText().toString());
            shown.cancel();

            // Removing the top row deletes the missed call, so the newest remaining entry is the
            // declined call. Its log keeps the display name "Door 102", unlike its call screen.
            PhoneHost.swipeAway(list, 0);
            assertTrue(phone.runUntil(() -> db.getCallLogRuntimeDao().countOf() == 4, 5000));
            assertEquals("Door 102", ((TextView) list.getChildAt(0).findViewById(R.id.textviewCaller)).getText().toString());

            // Turned, the screen is made anew with its list from the saved state.
            controller.recreate();
            CallLog again = controller.get();
            ListView relist = again.findViewById(R.id.listViewCallLog);
            assertTrue(phone.runUntil(() -> relist.getChildCount() == 4, 5000));
            Shadows.shadowOf(again).clickMenuItem(R.id.action_delete_all);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Both the database and the adapter must be empty, and then the empty-list text is
            // shown.
            assertTrue(phone.runUntil(() -> db.getCallLogRuntimeDao().countOf() == 0 && relist.getAdapter().getCount() == 0, 5000));
            assertTrue(again.findViewById(R.id.textViewNoCall).isShown());
        } finally {
            panel.stop();
        }
    }

    @Test
    public void anOutgoingCallKeepsItsScreenUntilCancelled() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            // The call is started before its screen is launched, so the screen has to pick up a
            // call already in progress.
            SPadMobile.getInstance().SipManager().MakeCall("102");
            PhoneCallActivity call = phone.launch(PhoneCallActivity.class);
            // While the door panel rings, the screen and the call stay until the user cancels.
            assertFalse(phone.runUntil(() -> call.isFinishing() || LinphoneManager.getLc().getCurrentCall() == null, 3000));
            call.findViewById(R.id.buttonIgnore).performClick();
            assertTrue(phone.runUntil(() -> call.isFinishing() && LinphoneManager.getLc().getCallsNb() == 0, 5000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aCallerNamedByWordsOpensTheCallScreen() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            // The SIP user part is a word rather than a number, so no intercom number can be
            // parsed from it.
            PhoneCallActivity call = ring(phone, "reception");
            call.findViewById(R.id.buttonIgnore).performClick();
            assertTrue(phone.runUntil(call::isFinishing, 5000));
            LinphoneManager.getLc().terminateAllCalls();
            assertTrue(phone.runUntil(() -> LinphoneManager.getLc().getCallsNb() == 0, 5000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void anAnsweredCallEndedByTheDoorPanelClosesItsScreen() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            PhoneCallActivity call = ring(phone, "102");
            call.findViewById(R.id.buttonAnswer).performClick();
            // Waits until the core reports the call is in progress, so the hang-up that follows
            // ends an answered call rather than a ringing one.
            assertTrue(phone.runUntil(LinphoneManager.getLc()::isIncall, 5000));
            LinphoneManager.getLc().terminateAllCalls(); // the door panel hangs up
            assertTrue(phone.runUntil(() -> call.isFinishing() && LinphoneManager.getLc().getCallsNb() == 0, 5000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aClosedCallScreenNoLongerFollowsCalls() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            PhoneCallActivity first = ring(phone, "102");
            first.findViewById(R.id.buttonIgnore).performClick();
            assertTrue(phone.runUntil(first::isFinishing, 5000));
            LinphoneManager.getLc().terminateAllCalls();
            assertTrue(phone.runUntil(() -> LinphoneManager.getLc().getCallsNb() == 0, 5000));
            // finish alone does not run the rest of the lifecycle here, so pause, stop and destroy
            // are invoked by hand so that the screen's teardown runs.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(first);
            ShadowInstrumentation.getInstrumentation().callActivityOnStop(first);
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(first);

            // The next call is answered on its own screen; the closed one shows nothing of it.
            PhoneCallActivity second = ring(phone, "103");
            second.findViewById(R.id.buttonAnswer).performClick();
            // The speaker controls become visible on the second screen once it is answered; on the
            // destroyed first screen they must stay GONE.
            assertTrue(phone.runUntil(() -> second.findViewById(R.id.relativeLayoutSpeakerButton).getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.GONE, first.findViewById(R.id.relativeLayoutSpeakerButton).getVisibility());
            second.findViewById(R.id.buttonIgnore).performClick();
            assertTrue(phone.runUntil(() -> second.isFinishing() && LinphoneManager.getLc().getCallsNb() == 0, 5000));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void aNewSipPasswordFromThePanelIsUsed() throws Exception {
        // A writable copy of the named panel data lets replaceInHome edit it between panel runs.
        File data = PhoneHost.panelCopy("panel-sip-password");
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start(data.getPath());
        try {
            phone.pairManually("127.0.0.1");
            // Account index 0 must take the SIP password from the panel's configuration.
            assertTrue(phone.runUntil(() -> "101pass".equals(LinphonePreferences.instance().getAccountPassword(0)), 5000));

            // Only the password changes at the panel; a forced load, as a start makes, brings it.
            panel.stop();
            PhoneHost.replaceInHome(data, "<value>101pass</value>", "<value>101new</value>");
            panel = Panel.start(data.getPath());
            SPadMobile.getInstance().InitializeSmartHomeData(true);
            assertTrue(phone.runUntil(() -> "101new".equals(LinphonePreferences.instance().getAccountPassword(0)), 10000));
            // One account means the new password updated the existing account rather than adding a
            // second one.
            assertEquals(1, LinphonePreferences.instance().getAccountCount());
        } finally {
            panel.stop();
        }
    }

    private static PhoneCallActivity ring(PhoneHost phone, String intercom) {
        // The current activity is remembered so that a call screen left from an earlier ring is
        // not taken for the new one.
        final Object before = phone.current;
        // The display name is always "Door " plus the intercom, which is where the "Door 102" log
        // entry comes from.
        LinphoneManager.ringFromDoorPanel("sip:" + intercom + "@127.0.0.1", "Door " + intercom);
        assertTrue(phone.runUntil(() -> phone.current instanceof PhoneCallActivity && phone.current != before, 5000));
        return (PhoneCallActivity) phone.current;
    }

    private static void answerAndOpen(PhoneHost phone, String intercom, BooleanSupplier opened) {
        PhoneCallActivity call = ring(phone, intercom);
        call.findViewById(R.id.buttonAnswer).performClick();
        // Gives the answer time to take effect before the door is opened.
        phone.run(200);
        call.findViewById(R.id.buttonOpenDoor).performClick();
        // The intercom is the assertion message, so a failure names which door did not open.
        assertTrue(intercom, phone.runUntil(opened, 10000));
        assertTrue(phone.runUntil(() -> call.isFinishing() && LinphoneManager.getLc().getCallsNb() == 0, 5000));
    }

    private static com.belneria.spad.spadmobile.Database.CallLog newest(DbHelper db) throws Exception {
        // Sorts by date descending and returns the first entry; with no rows, get(0) throws.
        List<com.belneria.spad.spadmobile.Database.CallLog> logs = db.getCallLogRuntimeDao().queryBuilder().orderBy("date", false).query();
        return logs.get(0);
    }
}
