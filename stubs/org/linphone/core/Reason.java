// Stand-in for the linphone SIP SDK's call end reason (org.linphone.core.Reason, old API), which no
// registry here serves. Only the reason the code gives is kept.
package org.linphone.core;

public enum Reason {
    Declined
}
