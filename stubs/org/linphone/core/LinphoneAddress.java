// Stand-in for the linphone SIP SDK's address (org.linphone.core.LinphoneAddress, old API), which no
// registry here serves: "sip:user@domain" with a display name.
package org.linphone.core;

public class LinphoneAddress {
    private final String userName;
    private final String domain;
    private final String displayName;

    public LinphoneAddress(String sipAddress, String displayName) {
        String address = sipAddress.startsWith("sip:") ? sipAddress.substring(4) : sipAddress;
        int at = address.indexOf('@');
        this.userName = at < 0 ? address : address.substring(0, at);
        this.domain = at < 0 ? "" : address.substring(at + 1);
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }
}
