/*
 * Configures the Linphone SIP stack from shared preferences, places calls, records call history
 * through ORMLite and maps remote SIP user names to numbered intercom and fast-call slots. The
 * constructor calls Setup directly when LinphoneService is ready. Otherwise it starts the service,
 * and a background thread polls until it is ready, then posts Setup to the main thread. Setup
 * chooses server, user id and password, preferring the "External" preference variants when they
 * are non-empty. It then creates account slot 0, or replaces it when any of the three differs. As
 * a preference-change listener, the class reruns Setup whenever a key starting with prefSip
 * changes. Call-log writes are also posted to the main-thread handler, so they run there in
 * posting order.
 */
package com.belneria.spad.spadmobile;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belneria.spad.spadmobile.Database.CallLog;
import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.CallType;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.util.LogFileManager;

import java.util.Date;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class SipManager implements SharedPreferences.OnSharedPreferenceChangeListener, LinphoneManager.EcCalibrationListener {
    private static final String TAG = "SPM_SipManager";

    private Application app;
    /**
     * Bound to the main looper, so Setup after startup and every call-log database write run on
     * the main thread in FIFO order.
     */
    private Handler mHandler;
    /**
     * Non-null only while the service is being waited for; the thread clears it itself.
     */
    private ServiceWaitThread mThread;

    public SipManager(Application instance) {
        app = instance;
        mHandler = new Handler(Looper.getMainLooper());

        // If the service is not ready yet, Setup is deferred until ServiceWaitThread sees it
        // become ready.
        if (!LinphoneService.isReady()) {
            Start();
        } else{
            Setup();
        }
    }

    private void Start(){
        app.startService(new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class));
        mThread = new ServiceWaitThread();
        mThread.start();
    }

    private void Setup(){
        try {
            LinphonePreferences instance = LinphonePreferences.instance();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

            String serverip;
            // Each of the three values falls back to its local preference only when the external
            // one is empty, so an external server paired with a blank external account id still
            // uses the local account id.
            if(!preferences.getString("prefSipServerExternalIP", "").isEmpty())
                serverip = preferences.getString("prefSipServerExternalIP", "");
            else
                serverip = preferences.getString("prefSipServerIP", "192.168.0.17");

            String userid;
            if(!preferences.getString("prefSipExternalAccountId", "").isEmpty())
                userid = preferences.getString("prefSipExternalAccountId", "");
            else
                userid = preferences.getString("prefSipAccountId", "101");

            String password;
            if(!preferences.getString("prefSipExternalAccountPassword", "").isEmpty())
                password = preferences.getString("prefSipExternalAccountPassword", "");
            else
                password = preferences.getString("prefSipAccountPassword", "SIP_PASSWORD_PLACEHOLDER");

            // serverip is empty only when both server preferences are stored as empty; then no
            // account is touched, but the defaults at the end still apply.
            if(!serverip.isEmpty()){
                // Only slot 0 is compared and replaced; any other accounts are left as they are.
                if (instance.getAccountCount() > 0) {
                    String id_ = instance.getAccountUserId(0);
                    String dom_ = instance.getAccountDomain(0);

                    // Account or password changed: replace the existing one
                    if (!id_.equals(userid) || !dom_.equals(serverip) || !password.equals(instance.getAccountPassword(0))) {

                        // When StateSIP is set, it is cleared and Alt(0) is called on the slot
                        // before the account is deleted.
                        if(SPadMobile.StateSIP){
                            SPadMobile.StateSIP = false;

                            instance.Alt(0);
                            instance.deleteAccount(0);
                        } else {
                            instance.deleteAccount(0);
                        }

                        // The username equals the user id, and the proxy equals the domain.
                        instance.setNewAccountUserId(userid);
                        instance.setNewAccountUsername(userid);
                        instance.setNewAccountPassword(password);
                        instance.setNewAccountDomain(serverip);
                        instance.setNewAccountProxy(serverip);
                        try {
                            // A save failure is only printed; setDefaultAccount(0) still runs
                            // afterwards.
                            instance.saveNewAccount();
                        } catch (LinphoneCoreException exc) {
                            exc.printStackTrace();
                        }
                        instance.setDefaultAccount(0);
                    }
                } else {
                    instance.setNewAccountUserId(userid);
                    instance.setNewAccountUsername(userid);
                    instance.setNewAccountPassword(password);
                    instance.setNewAccountDomain(serverip);
                    instance.setNewAccountProxy(serverip);
                    try {
                        instance.saveNewAccount();
                    } catch (LinphoneCoreException exc) {
                        exc.printStackTrace();
                    }
                    instance.setDefaultAccount(0);
                }
            }

            // Runs on every Setup, even when the account was unchanged: slot 0 becomes the
            // default, WiFi-only mode is turned off and 720p video is requested.
            instance.setDefaultAccount(0);
            instance.setWifiOnlyEnabled(false);
            instance.setPreferredVideoSize("720p");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    // Polls every 30 ms until the service reports ready.
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without Setup ever being posted.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // Posted to the main-thread handler rather than run on this worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Setup();
                }
            });
            // Cleared right after posting, possibly before the posted Setup has run.
            mThread = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any prefSip key triggers a full Setup, including intercom ids and names, but Setup
        // changes the account only when server, id or password actually differ.
        if(key.startsWith("prefSip")){
            Setup();
        }
    }

    public void MakeCall(String sipid) {
        // The SIP id is passed both as the address and as the display name.
        LinphoneManager.getInstance().newOutgoingCall(sipid, sipid);
    }

    public void StartEcCalibrate() {
        try {
            Log.i(TAG, "StartEcCalibrate()->LinphoneManager.getInstance().startEcCalibration(this)");
            // Results arrive in onEcCalibrationStatus, which only logs them.
            LinphoneManager.getInstance().startEcCalibration(this);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    public CallLog AddCallLog(final CallType type, final CallStatus status, final String CallerId, final String CallerName, final String callerIp) {

        // Returned at once, but its fields are set and its row is created later on the main
        // thread, so the caller gets an unpopulated object until the posted runnable has run.
        final CallLog callLog = new CallLog();

       mHandler.post(new Runnable() {
           @Override
           public void run() {
               RuntimeExceptionDao<CallLog, Integer> runtimeDao = new DbHelper(app.getApplicationContext()).getCallLogRuntimeDao();

               callLog.setCallerId(CallerId);
               callLog.setCallerName(CallerName);
               // Type and status are stored as enum ordinals, so reordering either enum's
               // constants changes the meaning of rows already saved.
               callLog.setType(type.ordinal());
               callLog.setDate(new Date(System.currentTimeMillis()));
               callLog.setStatus(status.ordinal());
               runtimeDao.create(callLog);
           }
       });

        Log.i(TAG, "AddCallLog() Type: "+ type.name() +", Status: "+status.name()+", CallerIp:" + callerIp + ", CallerId:" + CallerId + ", CallerName: " + CallerName);
        // The caller IP appears only in the logs; it is not stored in the database row.
        LogFileManager.writeToFile("LinPhoneCall " + type.name() + " " + status.name() + " ip:" + callerIp + " caller:" + CallerId + " " + CallerName, ExtendedActionBarActivity.getInstance());

        return callLog;
    }

    public void UpdateCallLogStatus(final CallLog callLog, final CallStatus status){
        // Posted to the same handler as AddCallLog, so an update posted after AddCallLog runs
        // after that row is created; exceptions are only printed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RuntimeExceptionDao<CallLog, Integer> runtimeDao = new DbHelper(app.getApplicationContext()).getCallLogRuntimeDao();
                    callLog.setStatus(status.ordinal());
                    runtimeDao.update(callLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int GetIntercomId(LinphoneCall call) {
        // Compared with preference values as exact, case-sensitive strings.
        String sip_id = call.getRemoteAddress().getUserName();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());

        // Slots are checked 1 to 9 and the first match wins. Slot 1 defaults to "102", so with
        // nothing configured a caller named "102" gets 1; slots 2 to 9 default to "" and match
        // only an empty user name. No match returns 0.
        if (preferences.getString("prefSipIntercom1Id", "102").equals(sip_id)) {
            return 1;
        } else if (preferences.getString("prefSipIntercom2Id", "").equals(sip_id)) {
            return 2;
        } else if (preferences.getString("prefSipIntercom3Id", "").equals(sip_id)) {
            return 3;
        } else if (preferences.getString("prefSipIntercom4Id", "").equals(sip_id)) {
            return 4;
        } else if (preferences.getString("prefSipIntercom5Id", "").equals(sip_id)) {
            return 5;
        } else if (preferences.getString("prefSipIntercom6Id", "").equals(sip_id)) {
            return 6;
        } else if (preferences.getString("prefSipIntercom7Id", "").equals(sip_id)) {
            return 7;
        } else if (preferences.getString("prefSipIntercom8Id", "").equals(sip_id)) {
            return 8;
        } else if (preferences.getString("prefSipIntercom9Id", "").equals(sip_id)) {
            return 9;
        }
        return 0;
    }

    public int getFastId(LinphoneCall call) {
        String sip_id = call.getRemoteAddress().getUserName();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());

        // Every slot defaults to "102", so a caller named "102" always maps to the lowest slot
        // that is either unset or set to "102", or to 1 when nothing is configured.
        if (preferences.getString("prefFastCall1_SipId", "102").equals(sip_id)) {
            return 1;
        } else if (preferences.getString("prefFastCall2_SipId", "102").equals(sip_id)) {
            return 2;
        } else if (preferences.getString("prefFastCall3_SipId", "102").equals(sip_id)) {
            return 3;
        } else if (preferences.getString("prefFastCall4_SipId", "102").equals(sip_id)) {
            return 4;
        } else if (preferences.getString("prefFastCall5_SipId", "102").equals(sip_id)) {
            return 5;
        } else if (preferences.getString("prefFastCall6_SipId", "102").equals(sip_id)) {
            return 6;
        } else if (preferences.getString("prefFastCall7_SipId", "102").equals(sip_id)) {
            return 7;
        } else if (preferences.getString("prefFastCall8_SipId", "102").equals(sip_id)) {
            return 8;
        } else if (preferences.getString("prefFastCall9_SipId", "102").equals(sip_id)) {
            return 9;
        }
        return 0;
    }

    public String GetIntercomName(int id){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
        // Builds the key from the id, e.g. 3 gives "prefSipIntercom3Name", and falls back to the
        // id as text ("3") when no name is stored; id 0 returns "0" unless prefSipIntercom0Name is
        // set.
        return preferences.getString("prefSipIntercom"+ String.valueOf(id) + "Name", String.valueOf(id));
    }

    @Override
    public void onEcCalibrationStatus(LinphoneCore.EcCalibratorStatus ecCalibratorStatus, int delayMs) {
        Log.i(TAG, "onEcCalibrationStatus(Status: "+ecCalibratorStatus.toString()+", Delay: "+delayMs+")");
    }
}
