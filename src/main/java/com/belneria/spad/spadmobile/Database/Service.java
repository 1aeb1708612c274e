/*
 * A stored concierge service offered by the panel: its title, type and unit with their panel ids,
 * whether an appointment and a payment are required, an image and a url. It carries two ids. When
 * loading a service's work hours or sub-types, match getId. When matching a panel payload, match
 * getServiceid. imageBitmap lives only in memory and is null after a row is loaded until a caller
 * sets it.
 */
package com.belneria.spad.spadmobile.Database;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge service's model
 */

public class Service {
    /**
     * Work hours and sub-types store this local id as their serviceid.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The panel's service id.
     */
    @DatabaseField
    private int serviceid;
    @DatabaseField
    private String title;
    @DatabaseField
    private String type;
    /**
     * typeId and unitId are the panel's numeric ids stored beside the type and unit texts.
     */
    @DatabaseField
    private int typeId;
    @DatabaseField
    private String unit;
    @DatabaseField
    private int unitId;
    @DatabaseField
    private boolean appointmentRequired;
    @DatabaseField
    private boolean paymentRequired;
    /**
     * The picture is stored as raw bytes in a blob column. Decoding it to a Bitmap happens outside
     * this class and reaches it through setImageBitmap.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] image;
    @DatabaseField
    private String url;

    /**
     * Not annotated, so never stored.
     */
    private Bitmap imageBitmap;

    public int getId() {
        return id;
    }

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public boolean isAppointmentRequired() {
        return appointmentRequired;
    }

    public void setAppointmentRequired(boolean appointmentRequired) {
        this.appointmentRequired = appointmentRequired;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
