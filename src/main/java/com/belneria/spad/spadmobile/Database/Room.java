package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;
import com.belneria.spad.spadmobile.UI.IComponentUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Room's model
 */

public class Room {
    /**
     * ORMLite assigns this on create; components store it as their room.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int index;
    @DatabaseField
    private int floorId;
    /**
     * Uri text of the room's picture. Added to existing databases by the version 5 step in
     * DbHelper.onUpgrade.
     */
    @DatabaseField
    private String image;

    /**
     * Not annotated, so never stored: the components of an import, and the UI components built
     * for them.
     */
    private List<RoomComponent> components = new ArrayList<>();
    private Vector<IComponentUI> uiComponents = new Vector<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<RoomComponent> getComponents() {
        return components;
    }

    public void addComponent(RoomComponent component) {
        components.add(component);
    }

    public Vector<IComponentUI> getUIComponents() {
        return uiComponents;
    }

    public void addUIComponent(IComponentUI componentUI) {
        uiComponents.add(componentUI);
    }
}
