/*
 * A stored notification holding a header, detail text and a date. Its text key must be set with
 * setId before the row is created, because ORMLite does not generate it.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Notification's model
 */

public class Notification {
    /**
     * The key of Dao<Notification, String>: the server's id, or a short local one.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String header;
    @DatabaseField
    private String detail;
    /**
     * A real Date, unlike Message, whose date stays as the panel's text.
     */
    @DatabaseField
    private Date date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
