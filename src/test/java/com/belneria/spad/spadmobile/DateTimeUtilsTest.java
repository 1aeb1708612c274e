/*
 * Checks the date helpers against the panel's date text: getDate reads a date and time with either
 * 'T' or a space between them, and yields null for a day-first dotted date, while getShortDateTime
 * writes the space form back. getTimeFromTimePicker copies a picker's hour and minute into a Time.
 */
package com.belneria.spad.spadmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.Time;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateTimeUtilsTest {
    @Test
    public void panelDatesParseInBothFormsAndRoundTrip() {
        Date withT = DateTimeUtils.getDate("2026-12-17T08:30");
        assertEquals(withT, DateTimeUtils.getDate("2026-12-17 08:30"));
        assertEquals("2026-12-17 08:30", DateTimeUtils.getShortDateTime(withT));
        // A dotted day-first date is not an accepted form, so getDate gives null instead of
        // throwing.
        assertNull(DateTimeUtils.getDate("17.12.2026"));
    }

    @Test
    public void aTimePickersChoiceGivesItsHourAndMinute() {
        TimePicker picker = new TimePicker(RuntimeEnvironment.getApplication());
        picker.setCurrentHour(14);
        picker.setCurrentMinute(30);
        Time time = DateTimeUtils.getTimeFromTimePicker(picker);
        assertEquals(14, time.hour);
        assertEquals(30, time.minute);
    }
}
