/*
 * Swing states whose ordinals are stored as component values; None is 0.
 */
package com.belneria.spad.spadmobile.UI;

public enum SwingControlValue {
    None,
    Off,
    Level1,
    Level2,
    Level3,
    Level4,
    Level5,
    Swing
}
