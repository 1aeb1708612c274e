/*
 * A stored message contact that pairs the panel's contact id with a full name. ORMLite adds its
 * own generated row key beside them, and no accessor exposes that key.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Message contact's model
 */

public class Contact {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The panel's contact id.
     */
    @DatabaseField
    private int contactId;
    @DatabaseField
    private String fullname;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
