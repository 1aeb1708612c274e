// Stand-in for linphone's listener types (org.linphone.LinphoneSimpleListener), part of the linphone
// SIP stack that no registry here serves. LinphoneManager tells the call state listeners of each
// change; no call is ever encrypted here.
package org.linphone;

import org.linphone.core.LinphoneCall;

public interface LinphoneSimpleListener {

    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface LinphoneOnCallEncryptionChangedListener extends LinphoneSimpleListener {
        void onCallEncryptionChanged(LinphoneCall call, boolean encrypted, String authenticationToken);
    }
}
