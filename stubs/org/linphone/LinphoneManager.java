// Stand-in for linphone's manager (org.linphone.LinphoneManager), part of the linphone SIP stack that
// no registry here serves. It owns the LinphoneCore stand-in and tells the app's listeners of each
// call state. On an incoming call it writes a CallLog row through the app's SipManager, asks
// PhoneCallActivity.isIncludedIntercomCallList as the host does, opens
// PhoneCallActivity with the IntercomId that SipManager.GetIntercomId gives, and marks the row
// answered once the call connects. ringFromDoorPanel() lets a run ring the phone as a door panel would.
// Audio routing, ringing and the proximity sensor are accepted and have no effect.
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belneria.spad.spadmobile.Database.CallLog;
import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.CallType;
import com.belneria.spad.spadmobile.PhoneCallActivity;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.SipManager;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneManager implements LinphoneCore.LinphoneCoreListener {
    private static final String TAG = "LinphoneManager";

    private static volatile LinphoneManager instance;
    private static final List<LinphoneSimpleListener> listeners = new CopyOnWriteArrayList<>();

    public interface EcCalibrationListener {
        void onEcCalibrationStatus(LinphoneCore.EcCalibratorStatus status, int delayMs);
    }

    private final Context context;
    private final LinphoneCore lc;
    private final Map<LinphoneCall, CallLog> callLogs = new ConcurrentHashMap<>();

    private LinphoneManager(Context context) {
        this.context = context;
        this.lc = new LinphoneCore(this);
    }

    static void createAndStart(Context context) {
        instance = new LinphoneManager(context);
    }

    static void destroy() {
        if (instance != null) {
            instance.lc.terminateAllCalls();
        }
        instance = null;
    }

    public static LinphoneManager getInstance() {
        return instance;
    }

    public static LinphoneCore getLc() {
        LinphoneManager manager = instance;
        return manager == null ? null : manager.lc;
    }

    public static void addListener(LinphoneSimpleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rings the phone as a door panel would: an incoming call from the given SIP address (for
     * example "sip:102@192.168.0.17") with the given display name. LinphoneService must be running.
     */
    public static LinphoneCall ringFromDoorPanel(String sipAddress, String displayName) {
        return instance.lc.addIncomingCall(new LinphoneAddress(sipAddress, displayName));
    }

    public static void stopProximitySensorForActivity(Activity activity) {
    }

    public void newOutgoingCall(String to, String displayName) {
        lc.addOutgoingCall(new LinphoneAddress(to, displayName));
    }

    public void startEcCalibration(EcCalibrationListener listener) throws LinphoneCoreException {
        listener.onEcCalibrationStatus(LinphoneCore.EcCalibratorStatus.Done, 0);
    }

    public void startRinging() {
    }

    public void stopRinging() {
    }

    public void routeAudioToSpeaker() {
    }

    public void routeAudioToReceiver() {
    }

    /**
     * Clears the SIP account, so that SipManager writes it again from the new configuration.
     */
    public void setSIPIDDelete() {
        LinphonePreferences preferences = LinphonePreferences.instance();
        while (preferences.getAccountCount() > 0) {
            preferences.deleteAccount(0);
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        Log.i(TAG, "callState(" + call.getRemoteAddress().getUserName() + ", " + state + ", " + message + ")");
        for (LinphoneSimpleListener listener : listeners) {
            if (listener instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
                ((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) listener).onCallStateChanged(call, state, message);
            }
        }
        if (state == LinphoneCall.State.IncomingReceived) {
            onIncomingCall(call);
        } else if (state == LinphoneCall.State.Connected && callLogs.containsKey(call)) {
            sipManager().UpdateCallLogStatus(callLogs.get(call), CallStatus.Answered);
        } else if (state == LinphoneCall.State.CallEnd) {
            callLogs.remove(call);
        }
    }

    private void onIncomingCall(LinphoneCall call) {
        int intercomId = 0;
        SipManager sipManager = sipManager();
        if (sipManager != null) {
            intercomId = sipManager.GetIntercomId(call);
            LinphoneAddress from = call.getRemoteAddress();
            callLogs.put(call, sipManager.AddCallLog(intercomId > 0 ? CallType.Intercom : CallType.PhoneIn,
                    CallStatus.NotAnswer, from.getUserName(), from.getDisplayName(), from.getDomain()));
        }

        // The SIP host asks whether the caller is a door panel; the answer fills the intercom names.
        PhoneCallActivity.isIncludedIntercomCallList(call.getRemoteAddress().getUserName());
        // The app running now opens it, as the SIP host's service does within the app's process.
        Context app = SPadMobile.getInstance() == null ? context : SPadMobile.getInstance();
        Intent intent = new Intent(app, PhoneCallActivity.class);
        intent.putExtra("IntercomId", intercomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    // The app's SipManager, null until the app has made it.
    private static SipManager sipManager() {
        SPadMobile app = SPadMobile.getInstance();
        return app == null ? null : app.SipManager();
    }
}
