package com.belneria.spad.spadmobile.UI;

/**
 * Spinner entry for a time of day. Two entries are equal when they name the same hour and minute,
 * whatever their ids.
 */
public class TimeSpinnerItem extends SpinnerItem {
    public int hour;
    public int minute;

    public TimeSpinnerItem(int id, String name, int hour, int minute) {
        super(id, name);
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimeSpinnerItem)) {
            return false;
        }
        TimeSpinnerItem other = (TimeSpinnerItem) o;
        return hour == other.hour && minute == other.minute;
    }

    @Override
    public int hashCode() {
        return hour * 60 + minute;
    }
}
