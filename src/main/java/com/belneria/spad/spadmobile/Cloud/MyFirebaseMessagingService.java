/*
 * Receives Firebase Cloud Messaging traffic and registers this device's FCM token with the cloud.
 * Data payloads carry a JSON "message" string. It gets a Date if it has none and is handed to the
 * communication manager as a "Cloud" message. Token changes go through sendRegistrationToServer,
 * which runs SendRegistrationToServerAsyncTask on a pooled executor. When the task has no token,
 * it fetches one from FirebaseInstanceId and calls sendRegistrationToServer again with it. With a
 * token, it registers a mobile listener and a Firebase notify listener for each stored SPad
 * account, and an MQTT notify listener as well in IPKNXController mode. It then saves the token as
 * "firebaseLastToken".
 */
package com.belneria.spad.spadmobile.Cloud;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.SpadAccount;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "SPM_MyFirebaseMsgService";

    /**
     * Only data payloads reach the communication manager; a notification payload is only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "onMessageReceived() Notification Message: " + remoteMessage.getData().get("message"));

            try {
                // The "message" value must itself be a JSON object. If it is not, the outer catch
                // prints the stack trace and the message is dropped.
                JSONObject arrived = new JSONObject(remoteMessage.getData().get("message"));
                try {
                    // A missing "Date" throws a JSONException, and the catch fills in the current
                    // date from DateTimeUtils.getDate.
                    arrived.getString("Date");
                } catch (Exception e) {
                    e.printStackTrace();
                    arrived.put("Date", DateTimeUtils.getDate(new Date()));
                }
                // The original payload string is forwarded unchanged, so a filled-in date reaches
                // the communication manager only as the third argument.
                SPadMobile.getInstance().getCommunicationManager().MessageReceived("Cloud", remoteMessage.getData().get("message"), arrived.getString("Date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new token is generated or an existing token is changed.
     * If no token is given, it is requested from FirebaseInstanceId.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "onNewToken(token: " + (token == null ? "null" : "<redacted>") + ")");

        // One-element holder so that the completion callback can store the fetched token.
        final String[] newToken = {null};
        if (token==null) {
            // With no token, the instance ID is fetched asynchronously, and registration starts
            // only when the fetch succeeds with a non-null token. A failed task, a null result or
            // a null token is logged and then dropped.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            Log.i(TAG, "onComplete()");
                            if (!task.isSuccessful()) {
                                Log.i(TAG, "onComplete() !task.isSuccessful() return!");
                                return;
                            }
                            // Get new Instance ID token
                            try {
                                if (task.getResult() != null) {
                                    newToken[0] = task.getResult().getToken();
                                } else {
                                    Log.i(TAG, "onComplete() task.getResult() == null");
                                }
                                if (newToken[0]==null) return;

                                sendRegistrationToServer(newToken[0]);
                            } catch (Exception ex) {
                                Log.e(TAG, "onComplete() ex: " + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    });
        }
        else {
            // With a token in hand, registration is handed at once to a background task.
            newToken[0] = token;
            sendRegistrationToServer(newToken[0]);
        }
    }

    /**
     * Sends the FCM token to the cloud server in the background.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(String token) {
        // Each call makes a new task, because an AsyncTask instance can run only once. The
        // executor comes from SPadMobile and is named for this caller.
        new SendRegistrationToServerAsyncTask(token).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("MuFirebaseMessageingService SendRegistrationToServerAsyncTask "));
    }
    public static class SendRegistrationToServerAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A null token means the token must be fetched first; doInBackground handles that case.
         */
        private String token;
        public SendRegistrationToServerAsyncTask(String token) {
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Send Firebase Token to server; if token is null, it is requested from FirebaseInstanceId first
            Log.i(TAG, "sendRegistrationToServer(token: " + (token == null ? "null" : "<redacted>") + ")");

            final String[] newToken = {null};
            // With a null token, this task only starts the fetch and returns without registering
            // anything. On completion, sendRegistrationToServer is called again with the fetched
            // token, so the second task takes the else branch.
            if (token==null) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                Log.i(TAG, "onComplete()");
                                if (!task.isSuccessful()) {
                                    Log.i(TAG, "onComplete() !task.isSuccessful() return!");
                                    return;
                                }
                                // Get new Instance ID token
                                try {

                                    if (task.getResult() != null) {
                                        newToken[0] = task.getResult().getToken();
                                    } else {
                                        Log.i(TAG, "onComplete() task.getResult() == null");
                                    }
                                    if (newToken[0]==null) return;

                               sendRegistrationToServer(newToken[0]);
                                } catch (Exception ex) {
                                    Log.e(TAG, "onComplete() ex: " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        });
            } else {//Token Exist
                try {
                    // Iterates over a new list holding a copy of the current accounts, not over
                    // the collection SPadMobile returns.
                    ArrayList<SpadAccount> spadAccounts = new ArrayList<>(SPadMobile.getInstance().getSpadAccounts());
                    // With no accounts, no requests are sent, but the token is still stored below.
                    if (spadAccounts.size()>0){
                        for (SpadAccount spadAccount : spadAccounts) {
                            JSONObject tmpJSON = new JSONObject();
                            // AddMobileListener payload for this account, with Type 1. A null
                            // listener is passed, so the result of this request is not observed
                            // here.
                            tmpJSON.put("SpadDeviceId", spadAccount.getDeviceId());
                            tmpJSON.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                            tmpJSON.put("Token", token);
                            tmpJSON.put("Type", 1);

                            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_AddMobileListener, tmpJSON.toString(), null, 0);
                            Log.i("notifyserver", "registration");

                            // Errors in this block are caught for each account, so one failing
                            // account does not stop the others. A JSONException while building
                            // tmpJSON above is not caught here: it reaches the outer catch, ends
                            // the loop and skips storing the token.
                            try {
                                JSONObject mosquittoMessage = new JSONObject();
                                // In IPKNXController mode the account is also registered with the
                                // MQTT notify listener, keyed by its Ethernet MAC and this
                                // device's UUID.
                                if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {//This is IPKNX Mode
                                    mosquittoMessage.put("ethMacAddress", spadAccount.getEthMac());
                                    mosquittoMessage.put("mobileDeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    mosquittoMessage.put("locale", SPadMobile.getInstance().getResources().getConfiguration().locale.getLanguage());

                                    // The base URI comes from the system property
                                    // spad.mqttlistener.uri, with a built-in default when the
                                    // property is unset; "/AddMqttNotifyListener" is appended to
                                    // it.
                                    CloudServiceCall.cloudRequestCall(System.getProperty("spad.mqttlistener.uri", "https://mqttlistener.example:8181") + "/AddMqttNotifyListener", mosquittoMessage.toString(), new IVolleyResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.i(TAG, "AddMQTTAddNotifyListener onResponse: " + response);
                                        }

                                        @Override
                                        public void onErrorResponse(String error) {
                                            Log.e(TAG, "AddMQTTAddNotifyListener errorResponse: " + error);
                                        }
                                    }, 0);
                                    //Also register the Firebase notify listener for this account
                                    JSONObject gsmJSON = new JSONObject();
                                    gsmJSON.put("mobileDeviceName", DeviceIdUtils.getDeviceName());
                                    gsmJSON.put("mobileDeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    // spadDeviceId falls back to the account's host id when the
                                    // device id is null. If both are null, the key is left out.
                                    if (spadAccount.getDeviceId() != null) {
                                        gsmJSON.put("spadDeviceId", spadAccount.getDeviceId());
                                    } else if (spadAccount.getHostId() != null) {
                                        gsmJSON.put("spadDeviceId", spadAccount.getHostId());
                                    }
                                    gsmJSON.put("spadNameFromMobile", spadAccount.getName());
                                    gsmJSON.put("token", token);
                                    gsmJSON.put("locale", SPadMobile.getInstance().getResources().getConfiguration().locale.getLanguage());
                                    // Both flags are always true in this payload, and the same
                                    // flags are sent in the non-IPKNX payload below.
                                    gsmJSON.put("notfyActiveNot", true);
                                    gsmJSON.put("notfyCallNot", true);

                                    CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_AddFirebaseNotifyListener, gsmJSON.toString(), new IVolleyResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.i(TAG, "AddFirebaseNotifyListener MQTT onResponse: " + response);

                                        }

                                        @Override
                                        public void onErrorResponse(String error) {
                                            Log.e(TAG, "AddFirebaseNotifyListener MQTT errorResponse: " + error);
                                        }
                                    }, 0);
                                    // Skips the general registration below, which sends the same
                                    // Firebase payload, so each account reaches
                                    // AddFirebaseNotifyListener exactly once per run.
                                    continue;
                                }

                                // In every other mode only the Firebase notify listener is
                                // registered for the account, with fields identical to the IPKNX
                                // branch.
                                JSONObject tempGsmJSON = new JSONObject();
                                tempGsmJSON.put("mobileDeviceName", DeviceIdUtils.getDeviceName());
                                tempGsmJSON.put("mobileDeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                if (spadAccount.getDeviceId() != null) {
                                    tempGsmJSON.put("spadDeviceId", spadAccount.getDeviceId());
                                } else if (spadAccount.getHostId() != null) {
                                    tempGsmJSON.put("spadDeviceId", spadAccount.getHostId());
                                }
                                tempGsmJSON.put("spadNameFromMobile", spadAccount.getName());
                                tempGsmJSON.put("token", token);
                                tempGsmJSON.put("locale", SPadMobile.getInstance().getResources().getConfiguration().locale.getLanguage());
                                tempGsmJSON.put("notfyActiveNot", true);
                                tempGsmJSON.put("notfyCallNot", true);

                                CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_AddFirebaseNotifyListener, tempGsmJSON.toString(), new IVolleyResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.i(TAG, "AddFirebaseNotifyListener onResponse: " + response);

                                    }

                                    @Override
                                    public void onErrorResponse(String error) {
                                        Log.e(TAG, "AddFirebaseNotifyListener errorResponse: " + error);

                                    }
                                }, 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // Stored after all accounts are handled, even if some per-account requests
                    // failed in the inner catch. It is skipped only when a JSONException escapes
                    // the loop.
                    SPadMobile.upCatcher.putString("firebaseLastToken", token);
                } catch (JSONException ex) {
                    Log.i(TAG, "sendRegistrationToServer ex: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

            // Nothing is returned to wait on. The cloud requests finish asynchronously through
            // their own listeners, after this task has ended.
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
