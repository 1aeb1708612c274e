/*
 * A stored sub-type of a concierge service, holding its title and the panel's sub-type id. It
 * belongs to its service through that service's local row id, not the panel's service id. ORMLite
 * gives each row its own generated key.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Concierge service sub-type's model
 */

public class ServiceSubType {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The local id of the service.
     */
    @DatabaseField
    private int serviceid;
    /**
     * The panel's sub-type id.
     */
    @DatabaseField
    private int oltpId;
    @DatabaseField
    private String title;

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public int getOltpId() {
        return oltpId;
    }

    public void setOltpId(int oltpId) {
        this.oltpId = oltpId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
