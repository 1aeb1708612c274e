// Stand-in for the linphone SIP SDK's core (org.linphone.core.LinphoneCore, old API), which no
// registry here serves. No SIP or media runs: the core keeps the calls, moves them through their
// states when they arrive, are accepted, declined or terminated, and reports each change to its
// listener on the main thread, as the real core's loop does. An ended call leaves the list once its
// CallEnd has been reported. The DTMF tones sent are kept for a run to read back. Audio and video
// settings are accepted and have no effect.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
    private static final String TAG = "LinphoneCore";

    public enum EcCalibratorStatus {
        Done
    }

    public interface LinphoneCoreListener {
        void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
    }

    private final LinphoneCoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final StringBuffer sentDtmfs = new StringBuffer();

    public LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    public LinphoneCall addIncomingCall(LinphoneAddress from) {
        LinphoneCall call = new LinphoneCall(from, LinphoneCall.State.IncomingReceived);
        calls.add(call);
        report(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    public LinphoneCall addOutgoingCall(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(to, LinphoneCall.State.OutgoingInit);
        calls.add(call);
        report(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        changeState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        return call;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.getState() != LinphoneCall.State.CallEnd) {
                return call;
            }
        }
        return null;
    }

    public boolean isIncall() {
        LinphoneCall call = getCurrentCall();
        return call != null && (call.getState() == LinphoneCall.State.Connected || call.getState() == LinphoneCall.State.StreamsRunning);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams();
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call.getState() != LinphoneCall.State.IncomingReceived && call.getState() != LinphoneCall.State.CallIncomingEarlyMedia) {
            throw new LinphoneCoreException("Cannot accept a call in state " + call.getState());
        }
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public void declineCall(LinphoneCall call, Reason reason) {
        end(call, "Call declined: " + reason);
    }

    public void terminateCall(LinphoneCall call) {
        end(call, "Call terminated");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : calls) {
            end(call, "Call terminated");
        }
    }

    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    public void sendDtmf(char number) {
        Log.i(TAG, "sendDtmf(" + number + ")");
        sentDtmfs.append(number);
    }

    /** The DTMF tones sent so far, as a run reads them back. */
    public String getSentDtmfs() {
        return sentDtmfs.toString();
    }

    public void muteMic(boolean isMuted) {
    }

    public void enableSpeaker(boolean value) {
    }

    public void setPlaybackGain(float gain) {
    }

    public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
    }

    public void setVideoWindow(Object window) {
    }

    public void setPreviewWindow(Object window) {
    }

    private synchronized void end(LinphoneCall call, String message) {
        if (call.getState() != LinphoneCall.State.CallEnd) {
            changeState(call, LinphoneCall.State.CallEnd, message);
        }
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        report(call, state, message);
    }

    private void report(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.callState(LinphoneCore.this, call, state, message);
                if (state == LinphoneCall.State.CallEnd) {
                    calls.remove(call);
                }
            }
        });
    }
}
