package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Floor's model
 */

public class Floor {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String floorName;
    @DatabaseField
    private int index;
    /**
     * Added to existing databases by the version 10 step in DbHelper.onUpgrade. Rooms point to a
     * floor through this id, not through the generated id.
     */
    @DatabaseField
    private int adminId;

    public int getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }
}
