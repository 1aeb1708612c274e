/*
 * Persisted model of a room component, mapped by OrmLite to the roomcomponent table with one
 * column per annotated field, each named after its field. roomInfo and componentUI have no
 * annotation, so they are never stored and are null on loaded rows until set.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;
import com.belneria.spad.spadmobile.UI.IComponentUI;

/**
 * Room component's model
 */

public class RoomComponent {
    /**
     * A plain stored value, not the table key; no uniqueness is declared, so several rows may
     * share it.
     */
    @DatabaseField
    private int id;
    /**
     * Number of the owning room, stored as a plain integer with no foreign key, so it is kept when
     * the room table is cleared.
     */
    @DatabaseField
    private int room;
    @DatabaseField
    private int type;
    @DatabaseField
    private String name;
    @DatabaseField
    private float value;
    /**
     * Primary key assigned by SQLite on insert; it is the Integer id that Dao<RoomComponent,
     * Integer> uses to look up and update rows.
     */
    @DatabaseField(generatedId = true)
    private int oltpid;
    @DatabaseField
    private int index;
    @DatabaseField
    private int moduleindex;
    @DatabaseField
    private String source;
    @DatabaseField
    private int iconIndex;
    @DatabaseField
    private boolean favorite;
    /**
     * Address columns added by the version 11 upgrade; rows from older schemas hold null here
     * until written.
     */
    @DatabaseField
    private String groupaddress;
    @DatabaseField
    private String feedbackgroupaddress;
    @DatabaseField
    private String secondgroupaddress;

    /**
     * In-memory link to the full Room for the room number above; the caller must fill it.
     */
    private Room roomInfo;
    private IComponentUI componentUI;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoom() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getOltpid() {
        return oltpid;
    }

    /**
     * Changing the key makes a later update or delete through the DAO act on the row with the new
     * value.
     */
    public void setOltpid(int oltpid) {
        this.oltpid = oltpid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getModuleindex() {
        return moduleindex;
    }

    public void setModuleindex(int moduleindex) {
        this.moduleindex = moduleindex;
    }

    public IComponentUI getComponentUI() {
        return componentUI;
    }

    public void setComponentUI(IComponentUI componentUI) {
        this.componentUI = componentUI;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Room getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(Room roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getGroupaddress() {
        return groupaddress;
    }

    public void setGroupaddress(String groupaddress) {
        this.groupaddress = groupaddress;
    }

    public String getFeedbackgroupaddress() {
        return feedbackgroupaddress;
    }

    public void setFeedbackgroupaddress(String feedbackgroupaddress) {
        this.feedbackgroupaddress = feedbackgroupaddress;
    }

    public String getSecondgroupaddress() {
        return secondgroupaddress;
    }

    public void setSecondgroupaddress(String secondgroupaddress) {
        this.secondgroupaddress = secondgroupaddress;
    }
}
