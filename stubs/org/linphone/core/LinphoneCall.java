// Stand-in for the linphone SIP SDK's call (org.linphone.core.LinphoneCall, old API), which no
// registry here serves: the remote address and the state the core has moved the call to.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived,
        CallIncomingEarlyMedia,
        OutgoingInit,
        OutgoingRinging,
        Connected,
        StreamsRunning,
        CallUpdating,
        CallEarlyUpdating,
        CallEnd
    }

    private final LinphoneAddress remoteAddress;
    private volatile State state;

    LinphoneCall(LinphoneAddress remoteAddress, State state) {
        this.remoteAddress = remoteAddress;
        this.state = state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }
}
