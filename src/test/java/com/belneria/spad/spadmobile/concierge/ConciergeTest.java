/*
 * Drives the concierge screens through PhoneHost against a Panel from stubs/panel, reading results
 * from the views and from the JSON the panel last received. The first test follows one laundry
 * request from the services grid through the request form to the appointments and receipts lists.
 * The second replaces the service catalog with ConciergeManager.ImportServices and opens the
 * appointments from the menu. The helpers next, pickDate and position build the day, answer the
 * date dialog and find a time in the spinner.
 */
package com.belneria.spad.spadmobile.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.belneria.spad.spadmobile.Managers.ConciergeManager;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.ServiceAppointmentsActivity;
import com.belneria.spad.spadmobile.UI.ServiceNew;
import com.belneria.spad.spadmobile.UI.ServiceReceiptsActivity;
import com.belneria.spad.spadmobile.UI.ServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import panel.Panel;

/**
 * The concierge as a user drives it: the services with their pictures, a request with sub-type,
 * amount, a day and a time within the work hours (a day without work hours refused), the
 * appointments with one swiped away, and the receipts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConciergeTest {
    @Test
    public void servicesRequestAppointmentsReceipts() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            // openServices returns once both service tiles are laid out, so the grid children read
            // below exist.
            openServices(phone);
            Activity services = phone.current;
            GridView grid = services.findViewById(R.id.listViewServices);
            assertEquals("Laundry", ((TextView) grid.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals("Taxi", ((TextView) grid.getChildAt(1).findViewById(R.id.textViewTitle)).getText().toString());
            for (int i = 0; i < 2; i++) {
                ImageView image = grid.getChildAt(i).findViewById(R.id.imageViewService);
                // Each tile holds a decoded bitmap 16 pixels wide.
                assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            }

            // A laundry request: Express, 3 kg, next Wednesday at 10:00.
            grid.getChildAt(0).performClick();
            // Tapping the laundry tile opens the request form for that service.
            assertTrue(phone.runUntil(() -> phone.current instanceof ServiceNew, 5000));
            ((Spinner) phone.current.findViewById(R.id.spinnerSubType)).setSelection(1);
            // Two plus clicks take the amount from its starting 1 to 3.
            phone.current.findViewById(R.id.buttonPlus).performClick();
            phone.current.findViewById(R.id.buttonPlus).performClick();
            // The short run lets posted view updates land before the field is read.
            phone.run(200);
            assertEquals("3", ((EditText) phone.current.findViewById(R.id.editTextUnit)).getText().toString());
            // A cleared amount counts as 1: minus keeps it, plus makes 2.
            EditText unit = phone.current.findViewById(R.id.editTextUnit);
            unit.setText("");
            phone.current.findViewById(R.id.buttonMinus).performClick();
            assertEquals("", unit.getText().toString());
            phone.current.findViewById(R.id.buttonPlus).performClick();
            assertEquals("2", unit.getText().toString());
            // One more plus restores 3 for the request.
            phone.current.findViewById(R.id.buttonPlus).performClick();
            phone.run(200);
            assertEquals("3", unit.getText().toString());
            Calendar wednesday = next(Calendar.WEDNESDAY);
            pickDate(phone, wednesday);
            EditText date = phone.current.findViewById(R.id.editTextDate);
            // The form shows the date day first, as dd-MM-yyyy, while the panel receives it year
            // first below.
            String shownDate = String.format(Locale.ROOT, "%02d-%02d-%d", wednesday.get(Calendar.DAY_OF_MONTH),
                    wednesday.get(Calendar.MONTH) + 1, wednesday.get(Calendar.YEAR));
            assertEquals(shownDate, date.getText().toString());
            // Work hours 09:00-18:00 and 3 hours of laundry: the last start is 15:00.
            Spinner time = phone.current.findViewById(R.id.spinnerTime);
            // The check is greater than 0, not only found, because 15:00 is not the first time
            // offered.
            assertTrue(position(time, "15:00") > 0);
            // 15:30 would end at 18:30 and 08:00 starts before opening, so neither is offered.
            assertEquals(-1, position(time, "15:30"));
            assertEquals(-1, position(time, "08:00"));
            time.setSelection(position(time, "10:00"));

            // A Saturday has no work hours: refused with its message, the Wednesday stays.
            Calendar saturday = next(Calendar.SATURDAY);
            pickDate(phone, saturday);
            // The refusal message begins with the weekday's name in the default locale.
            String saturdayName = saturday.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            assertEquals(saturdayName + " Günleri hizmet verilmemektedir", ShadowToast.getTextOfLatestToast());
            assertEquals(shownDate, date.getText().toString());

            ((EditText) phone.current.findViewById(R.id.editTextDescription)).setText("Shirts and towels");
            // Send posts the request to the panel and moves to the appointments list.
            phone.current.findViewById(R.id.buttonSend).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof ServiceAppointmentsActivity, 10000));
            // The raw JSON of the panel's last SendNewServiceAppointment command.
            String sent = panel.getLastValue("SendNewServiceAppointment");
            String day = String.format(Locale.ROOT, "%d-%02d-%02d", wednesday.get(Calendar.YEAR),
                    wednesday.get(Calendar.MONTH) + 1, wednesday.get(Calendar.DAY_OF_MONTH));
            // Spinner position 1 is sent as SubType 2, the end time is three hours after the 10:00
            // start, and the date goes year first.
            assertTrue(sent, sent.contains("\"ServiceId\":1,") && sent.contains("\"SubType\":2,") && sent.contains("\"Amount\":3,")
                    && sent.contains("\"StartDate\":\"" + day + " 10:00:00\"") && sent.contains("\"EndDate\":\"" + day + " 13:00:00\"")
                    && sent.contains("Shirts and towels"));

            // The appointments: the new request first, then the panel's earlier one; swipe the new one away.
            ListView appointments = phone.current.findViewById(R.id.listViewServices);
            // Two rows: the new request plus the panel's one earlier appointment.
            assertTrue(phone.runUntil(() -> appointments.getChildCount() == 2, 10000));
            // The title joins the service, the sub-type and the amount with its unit.
            assertEquals("Laundry - Express (3 kg)", ((TextView) appointments.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals("Pending", ((TextView) appointments.getChildAt(0).findViewById(R.id.textViewStatus)).getText().toString());
            assertEquals("Approved", ((TextView) appointments.getChildAt(1).findViewById(R.id.textViewStatus)).getText().toString());
            // swipeAway waits out the slide-out, so the adapter has already dropped the row.
            phone.swipeAway(appointments, 0);
            assertEquals(1, appointments.getAdapter().getCount());
            assertEquals("Approved", ((TextView) appointments.getChildAt(0).findViewById(R.id.textViewStatus)).getText().toString());
            // The panel knows the new request by the Id it gave it: one after the panel's earlier request 7.
            assertTrue(phone.runUntil(() -> "{\"RequestId\":8}".equals(panel.getLastValue("DeleteServiceRequest")), 5000));

            // The receipts.
            Shadows.shadowOf(services).clickMenuItem(R.id.action_receipts);
            // Waits for both receipts to be laid out before reading the screen text.
            assertTrue(phone.runUntil(() -> phone.current instanceof ServiceReceiptsActivity
                    && ((ListView) phone.current.findViewById(R.id.listViewServices)).getChildCount() == 2, 10000));
            // screenText gathers the text of each visible non-empty TextView, one per line.
            String screen = phone.screenText();
            assertTrue(screen, screen.contains("Laundry") && screen.contains("45.00") && screen.contains("Unpaid")
                    && screen.contains("Taxi") && screen.contains("30.00") && screen.contains("Paid"));
            // Newest first, though the panel sends the older one first.
            assertEquals("Laundry", ((TextView) ((ListView) phone.current.findViewById(R.id.listViewServices)).getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        } finally {
            // Stopping the panel in finally frees it for the next test even when an assertion
            // fails.
            panel.stop();
        }
    }

    @Test
    public void anAppointmentWhoseServiceLeftTheCatalogStillShows() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            openServices(phone);
            // The panel's catalog now holds the taxi alone; its laundry appointment stays.
            ConciergeManager.ImportServices("[{\"ServiceId\": 2, \"Title\": \"Taxi\", \"Type\": \"Transport\", \"TypeId\": 2,"
                    + " \"Unit\": \"person\", \"UnitId\": 2, \"isAppointmentRequired\": true, \"isPaymentRequired\": false}]");
            // The calendar menu item opens the appointments screen from the services screen.
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_calendar);
            assertTrue(phone.runUntil(() -> phone.current instanceof ServiceAppointmentsActivity
                    && ((ListView) phone.current.findViewById(R.id.listViewServices)).getChildCount() == 1, 10000));
            ListView appointments = phone.current.findViewById(R.id.listViewServices);
            // With its service gone from the catalog, the title is the service name alone, without
            // the sub-type and amount the first test shows.
            assertEquals("Laundry", ((TextView) appointments.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals("Approved", ((TextView) appointments.getChildAt(0).findViewById(R.id.textViewStatus)).getText().toString());
        } finally {
            panel.stop();
        }
    }

    /** The first such weekday after tomorrow. */
    private static Calendar next(int weekDay) {
        Calendar day = Calendar.getInstance();
        // Starting two days ahead skips today and tomorrow, and the loop then steps to the wanted
        // weekday. Example: on a Wednesday, asking for Wednesday, +2 gives Friday and five more
        // steps give the next Wednesday, seven days on.
        day.add(Calendar.DAY_OF_MONTH, 2);
        while (day.get(Calendar.DAY_OF_WEEK) != weekDay)
            day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    private static void pickDate(PhoneHost phone, Calendar day) {
        phone.current.findViewById(R.id.editTextDate).performClick();
        // The date field opens a DatePickerDialog; the test sets the day on it and presses its
        // positive button.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, as DatePickerDialog's do, so MONTH passes through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the phone so the form handles the picked date before the caller checks it.
        phone.run(200);
    }

    /**
     * Finds a spinner item by its text, and gives -1 when no item matches.
     */
    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text))
                return i;
        }
        return -1;
    }

    /** Pairs and opens the services screen from Home's menu, its two services shown. */
    private static void openServices(PhoneHost phone) {
        phone.pairManually("127.0.0.1");
        // Row 3 of Home's menu opens the services screen.
        phone.openMenuRow(3);
        assertTrue(phone.runUntil(() -> phone.current instanceof ServicesActivity
                && ((GridView) phone.current.findViewById(R.id.listViewServices)).getChildCount() == 2, 15000));
    }
}
