/*
 * Two-state floor heating mode: either no mode or heating.
 */
package com.belneria.spad.spadmobile.Enum;

public enum FloorHeatingMode {
    None,
    Heating
}
