/*
 * Plain data holder for a single public string, LocalIp, with an empty constructor.
 */
package com.belneria.spad.spadmobile.util;

public class LocalHostIps {

    public String LocalIp;

    public LocalHostIps() {
    }

}
