package com.belneria.spad.spadmobile.UI;

/**
 * Name and IP address of one IP camera slot.
 */
public class CameraDefinition {
    private String name;
    private String ip;

    public String GetName() {
        return name;
    }

    public void SetName(String name) {
        this.name = name;
    }

    public String GetIP() {
        return ip;
    }

    public void SetIP(String ip) {
        this.ip = ip;
    }
}
