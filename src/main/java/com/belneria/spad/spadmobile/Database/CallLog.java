/*
 * One stored call log entry that ORMLite maps through its annotated fields. It holds who called,
 * when, how the call went as two enum ordinals, and an optional picture of the caller.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Call log's model
 */

public class CallLog {
    /**
     * ORMLite fills this in when the row is created, so it stays 0 on a CallLog that was never
     * stored. No accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String callerId;
    @DatabaseField
    private String callerName;
    @DatabaseField
    private Date date;
    /**
     * A CallType ordinal.
     */
    @DatabaseField
    private int type;
    /**
     * A CallStatus ordinal.
     */
    @DatabaseField
    private int status;
    /**
     * Caller's picture, a blob column added by the version 6 step in DbHelper.onUpgrade.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * type and status hold ordinals, so reordering or inserting CallType or CallStatus constants
     * changes what every stored row means.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
