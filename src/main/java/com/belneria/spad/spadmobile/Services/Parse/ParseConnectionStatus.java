/*
 * Lists the states of the Parse link, which ParseService keeps in a shared static field.
 */
package com.belneria.spad.spadmobile.Services.Parse;

public enum ParseConnectionStatus {
    None,
    NotConnected,
    Registered,
    P2pConnected
}
