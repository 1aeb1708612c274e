/*
 * Enumerates the three call states: None, NotAnswer and Answered.
 */
package com.belneria.spad.spadmobile.Database;

public enum CallStatus {
    None,
    NotAnswer,
    Answered
}
