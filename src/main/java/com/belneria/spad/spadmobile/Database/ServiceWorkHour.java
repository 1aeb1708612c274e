/*
 * One stored opening window of a concierge service on one weekday, from startHour:startMinute to
 * endHour:endMinute. Rows point to their service by its local row id. To test a time against a
 * window, compare minutes of the day. For example, 9:30 to 17:00 spans 570 to 1020 minutes, so
 * 12:15, which is 735, falls inside.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge service work hour's model
 */

public class ServiceWorkHour {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The local id of the service.
     */
    @DatabaseField
    private int serviceid;
    /**
     * The panel's work hour id.
     */
    @DatabaseField
    private int oltpId;
    /**
     * Compared with Calendar.DAY_OF_WEEK.
     */
    @DatabaseField
    private int weekDay;
    @DatabaseField
    private int startHour;
    @DatabaseField
    private int startMinute;
    @DatabaseField
    private int endHour;
    @DatabaseField
    private int endMinute;

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public void setOltpId(int oltpId) {
        this.oltpId = oltpId;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stored values must use
     * that numbering to match.
     */
    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
