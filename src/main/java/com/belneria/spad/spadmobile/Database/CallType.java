/*
 * Enumerates four call kinds, in declaration order: None, Intercom, PhoneIn and PhoneOut.
 */
package com.belneria.spad.spadmobile.Database;

public enum CallType {
    None,
    Intercom,
    PhoneIn,
    PhoneOut
}
