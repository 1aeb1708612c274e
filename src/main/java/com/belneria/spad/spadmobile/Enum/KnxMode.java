/*
 * KNX connection modes, each holding a display label that toString returns and equalsName compares
 * against.
 */
package com.belneria.spad.spadmobile.Enum;

public enum KnxMode {
    None("Hiç biri"),
    IpRouter("Ip Router"),
    InternalKnxController("Dahili Knx"),
    ExternalKnxController("Harici Knx"),
    DigitalIOController("Dijital IO"),
    IPKNXController("IP Knx");

    private final String name;

    private KnxMode(String s) {
        name = s;
    }

    public boolean equalsName(String otherName) {
        // A null argument gives false rather than reaching equals; matching is exact and
        // case-sensitive against the label, not the constant name.
        return otherName != null && name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }

    /**
     * Matches name against each constant's ordinal written as decimal text, so "2" gives
     * InternalKnxController; text matching no ordinal, such as "6" or a label, yields None.
     * Reordering the constants changes this mapping, and name must not be null.
     */
    public static KnxMode GetMode(String name){
        KnxMode Mode = None;
        if(name.equals(String.valueOf(None.ordinal()))) {
            Mode = None;
        }
        else if(name.equals(String.valueOf(IpRouter.ordinal()))) {
            Mode = IpRouter;
        }
        else if(name.equals(String.valueOf(InternalKnxController.ordinal()))) {
            Mode = InternalKnxController;
        }
        else if(name.equals(String.valueOf(ExternalKnxController.ordinal()))) {
            Mode = ExternalKnxController;
        }
        else if(name.equals(String.valueOf(DigitalIOController.ordinal()))) {
            Mode = DigitalIOController;
        }
        else if(name.equals(String.valueOf(IPKNXController.ordinal()))) {
            Mode = IPKNXController;
        }
        return Mode;
    }
}
