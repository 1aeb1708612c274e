/*
 * Fan modes, each tied to an int code from 0 for None through 5 for Auto, which getValue returns.
 */
package com.belneria.spad.spadmobile.UI;

public enum FanControlValue {
    None(0),
    Off(1),
    Level1(2),
    Level2(3),
    Level3(4),
    Auto(5);

    private final int value;

    FanControlValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
