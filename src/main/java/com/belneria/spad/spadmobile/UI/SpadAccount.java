/*
 * Plain holder for one device account's settings and status: name and identifier strings,
 * notification and call flags, an int icon, a list position, ringtone and language strings, and a
 * P2P connection status. It has no logic; each getter returns what its setter last stored, and the
 * fields start as null, false or zero until they are set.
 */
package com.belneria.spad.spadmobile.UI;

import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;

public class SpadAccount {

    private String name;
    private String deviceId;
    private String ethMac;
    private String hostId;
    /**
     * Backs two accessor pairs, isActiveNotifications/setActiveNotifications and
     * isActive/setActive, so a write through either pair is seen by both.
     */
    private boolean isActive;

    private boolean isActiveCall;

    private P2PConnectionStatus pConnectionStatus;

    private int icon;
    private int posOfList;

    private String ntf_ringtone;
    private String language;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * Reads the same flag as isActive; there is no separate notifications field.
     */
    public boolean isActiveNotifications() {
        return isActive;
    }

    public void setActiveNotifications(boolean activeNotifications) {
        isActive = activeNotifications;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getPosOfList() {
        return posOfList;
    }

    public void setPosOfList(int posOfList) {
        this.posOfList = posOfList;
    }

    public String getNtf_ringtone() {
        return ntf_ringtone;
    }

    public void setNtf_ringtone(String ntf_ringtone) {
        this.ntf_ringtone = ntf_ringtone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isActiveCall() {
        return isActiveCall;
    }

    public void setActiveCall(boolean activeCall) {
        isActiveCall = activeCall;
    }

    /**
     * Same field as isActiveNotifications.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getEthMac() {
        return ethMac;
    }

    public void setEthMac(String ethMac) {
        this.ethMac = ethMac;
    }

    public P2PConnectionStatus getpConnectionStatus() {
        return pConnectionStatus;
    }

    public void setpConnectionStatus(P2PConnectionStatus pCS) {
        this.pConnectionStatus = pCS;
    }
}
