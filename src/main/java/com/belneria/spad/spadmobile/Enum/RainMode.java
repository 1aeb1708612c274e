/*
 * Two-state rain reading: either none or rain.
 */
package com.belneria.spad.spadmobile.Enum;

public enum RainMode {
    None,
    Rain }
