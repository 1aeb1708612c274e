package com.belneria.spad.spadmobile.UI;

/**
 * Spinner entry: an id and the name shown for it.
 */
public class SpinnerItem {
    public int id;
    public String name;

    public SpinnerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
