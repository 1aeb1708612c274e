// Stand-in for the linphone SIP SDK's call parameters (org.linphone.core.LinphoneCallParams, old
// API), which no registry here serves: whether video is asked for when a call is accepted.
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
