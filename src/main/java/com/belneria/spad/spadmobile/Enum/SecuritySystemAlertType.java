/*
 * Security alert kinds, each paired with an English display label that toString returns and
 * equalsName compares against.
 */
package com.belneria.spad.spadmobile.Enum;

public enum SecuritySystemAlertType {
    None("None"),
    DoorWindowOpenDetected("Door/Window Entrance"),
    EmergencyCall("Emergency Call"),
    EarthquakeAlert("Earthquake"),
    WaterFloodAlert("Flood"),
    FireAlert("Fire"),
    GasAlert("Gas Leakage"),
    Visitor("Visitor"),
    TheftAlert("Robbery"),
    MotionDetect("Motion Sensor"),
    WrongPassword("Wrong Password");

    private final String name;

    private SecuritySystemAlertType(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        // (otherName == null) check is not needed because name.equals(null) returns false
        return otherName == null ? false : name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }


}
