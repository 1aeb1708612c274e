/*
 * Mutable holder for one log string that starts empty rather than null.
 */
package com.belneria.spad.spadmobile.util;

public class LogObject {
    public String logString;

    public LogObject() {
        this.logString = "";
    }

}
