package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;
import com.belneria.spad.spadmobile.UI.IComponentUI;

/**
 * Scenario's model
 */

public class Scenario {
    /**
     * The panel's scenario id, a plain column. oltpid is the primary key.
     */
    @DatabaseField
    private int id;
    @DatabaseField
    private String name;
    /**
     * Added to existing databases by the version 5 step in DbHelper.onUpgrade.
     */
    @DatabaseField
    private int iconIndex;
    @DatabaseField
    private boolean running;
    @DatabaseField
    private boolean favorite;
    /**
     * ORMLite assigns this on create, and the Integer key of Dao<Scenario, Integer> refers to it.
     */
    @DatabaseField(generatedId = true)
    private int oltpid;

    /**
     * Not annotated, so never stored.
     */
    private IComponentUI componentUI;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getOltpid() {
        return oltpid;
    }

    public IComponentUI getComponentUI() {
        return componentUI;
    }

    public void setComponentUI(IComponentUI componentUI) {
        this.componentUI = componentUI;
    }
}
