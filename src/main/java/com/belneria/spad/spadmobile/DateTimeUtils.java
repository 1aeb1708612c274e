/*
 * Converts between dates and text in several fixed patterns, reads values from date and time
 * pickers, and tests whether a date lies inside a range. Each call builds a new SimpleDateFormat.
 * The two getDate-style parsers return null when the text does not match, instead of throwing.
 */
package com.belneria.spad.spadmobile;

import android.text.format.Time;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * No locale is passed, so the device's default locale and time zone apply.
     */
    public static String getCurrentTime(String template) {
        SimpleDateFormat sdf = new SimpleDateFormat(template);
        return sdf.format(new Date());
    }

    public static Time GetNow()
    {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        return now;
    }
    /**
     * Formats with a literal T and then swaps it for a space, giving a date and a time separated
     * by a space.
     */
    public static String getDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        return sdf.format(date).replace("T", " ");
    }

    public static String getShortDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        return sdf.format(date).replace("T", " ");
    }

    public static String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Tries the T-separated pattern first and then a space-separated one, so both forms are
     * accepted. Returns null when neither parses.
     */
    public static Date getDate(String datetime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            return sdf.parse(datetime);
        } catch (ParseException e) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                return sdf2.parse(datetime);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Expects day.month.year followed by a time with seconds, and returns null on any mismatch.
     */
    public static Date getDateFromSql(String datetime) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        try {
            return sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * DatePicker and Calendar both count months from zero, so the month passes straight through.
     * The time of day stays at the moment Calendar.getInstance ran.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Only the hour and minute come from the picker, and the seconds are set to zero.
     */
    public static Time getTimeFromTimePicker(TimePicker timePicker)
    {
        Time time = new Time();
        time.set(0, timePicker.getCurrentMinute(), timePicker.getCurrentHour(), time.monthDay, time.month, time.year);
        return time;
    }

    /**
     * Keeps the text from the first digit up to a closing parenthesis, so "/Date(1000+0530)/"
     * becomes "1000+0530". Splitting at the sign then gives 1000 milliseconds and an offset of
     * 530.
     */
    public static Date parseString(String date) {
        date = date.replaceFirst("\\D+([^\\)]+).+", "$1");
        String pattern = "[\\-\\+]";

        String[] parts = date.split(pattern);
        long millis = Long.parseLong(parts[0]);
        int timeDiffInHours = Integer.valueOf(parts[1]);

        // offset is written as hhmm, so e.g. 0530 gives five hours and thirty minutes in milliseconds
        int ticksFromMillis = (timeDiffInHours / 100 * 60 + timeDiffInHours % 100) * 60000;
        // A minus sign after the first character makes the offset subtracted. With +0530 the
        // result is 1000 + 19800000 milliseconds.
        if (date.indexOf("-") > 0) {
            ticksFromMillis *= -1;
        }
        long finalMillis = millis + ticksFromMillis;
        Date dateWithUtcOffset = new Date(finalMillis);

        return dateWithUtcOffset;
    }

    /**
     * Both bounds are exclusive, so a date equal to the start or the finish returns false.
     */
    public static boolean getTimeOnRange(Date startDate, Date finishDate, Date date) {
        Calendar dateStart = Calendar.getInstance();
        dateStart.setTime(startDate);
        Calendar dateFinish = Calendar.getInstance();
        dateFinish.setTime(finishDate);
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        Date d = calendarDate.getTime();
        return d.after(dateStart.getTime()) && d.before(dateFinish.getTime());
    }
}
