/*
 * String keys for the two door outcomes, each spelled as its identifier.
 */
package com.belneria.spad.spadmobile;

public class MessageKeys {
    public static final String DoorNotOpened = "DoorNotOpened";
    public static final String DoorOpened = "DoorOpened";
}
