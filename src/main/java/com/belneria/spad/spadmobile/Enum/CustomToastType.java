/*
 * Defines three severity levels for a custom toast: alert, warning, info.
 */
package com.belneria.spad.spadmobile.Enum;

public enum CustomToastType {
    Alert,
    Warning,
    Info
}
