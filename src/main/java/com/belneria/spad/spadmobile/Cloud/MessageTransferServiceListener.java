/*
 * Polls the cloud's GetMessages service for messages addressed to this device's UUID and passes
 * each one to the communication manager with source "Cloud" and the entry's Date. There are two
 * polling paths. StartListening/StopListening keep timers in a static table keyed by period, and
 * each tick calls CheckMessage through CloudServiceCall, but only while the connection status is
 * CloudHost. startListeningShort/stopListeningShort keep one static timer that re-queues a single
 * reused Volley StringRequest every SHORT_CHECK_MODE ms while the internet is connected. Both
 * paths drop certain non-visible command types before forwarding.
 */
package com.belneria.spad.spadmobile.Cloud;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransferServiceListener {
    private static final String TAG = "SPM_MTSL";

    /**
     * Hands out the enclosing listener instance, so a holder of the binder calls the polling
     * methods on this same object.
     */
    public class MyBinder extends Binder {
        public MessageTransferServiceListener getService() {
            return MessageTransferServiceListener.this;
        }
    }

    private final IBinder binder = new MyBinder();

    /**
     * StartListening sets this and StopListening clears it; the short-poll methods never change
     * it.
     */
    private boolean isListening = false;

    public boolean IsListening() {
        return this.isListening;
    }

    /**
     * Static, so every instance shares these timers; each is keyed by its period in milliseconds,
     * so there is at most one timer per period.
     */
    private static Hashtable<Integer, Timer> listeners = new Hashtable<Integer, Timer>();

    /**
     * Cancels and removes only the timer for this exact period. isListening is cleared in every
     * case, even when no timer matched.
     */
    public void StopListening(int timespan) {
        if (listeners.containsKey(timespan)) {
            listeners.get(timespan).cancel();
            listeners.remove(timespan);
        }

        this.isListening = false;
    }

    /*
      Periodically checks the cloud for new messages.
    */
    public void StartListening(int timespan) {
        Log.d("MessageTransferListener", "Start" + timespan);
        this.isListening = true;

        Timer timer = null;
        // A repeat call with a period already in the table leaves timer null, so nothing is
        // scheduled twice; for example, StartListening(5000) called twice gives one timer firing
        // every 5000 ms.
        if (!listeners.containsKey(timespan)) {
            timer = new Timer();
            listeners.put(timespan, timer);
        }

        if (timer != null) {
            // Runs at once (delay 0) and then every timespan ms on the Timer's own background
            // thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CheckMessage();
                }
            }, 0, timespan);
        }
    }

    public void CheckMessage() {
        // Polls only when the connection status is CloudHost; in any other status the call does
        // nothing.
        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost) {
            JSONObject mesaj = new JSONObject();
            // One-element array so that the anonymous response listener can assign the parsed
            // result.
            final JSONArray[] result = {null};
            try {

                // The request body is {"To": <device UUID>}, which selects the messages addressed
                // to this device.
                mesaj.put("To", DeviceIdUtils.getDeviceUuid().toString());
                Log.d(TAG, "CheckMessage()");
                CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_GetMessages, mesaj.toString(), new IVolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            try {
                                // The response must be a JSON array of objects, each with
                                // "Message" and "Date" strings. A JSONException on any entry skips
                                // that entry and all the ones after it.
                                result[0] = new JSONArray(response);

                                for (int i = 0; i < result[0].length(); i++) {
                                    Log.d("MessageFromCloud", result[0].getJSONObject(i).toString());
                                    Message tmpMessage = new Message(result[0].getJSONObject(i).getString("Message"));
                                    try {
                                        // These four commands are dropped and every other command
                                        // is forwarded. If reading the command throws, the catch
                                        // below forwards the raw message anyway.
                                        if (tmpMessage.getCommand().getCommand().equals("SecurityNotification")
                                                || tmpMessage.getCommand().getCommand().equals("ConfigurationUpdate")
                                                || tmpMessage.getCommand().getCommand().equals("NotAnsweredCall")
                                                || tmpMessage.getCommand().getCommand().equals("RemoveThisSpad")) {

                                        } else {//Only Show Visible Notifications
                                            // The raw message string is forwarded, not the parsed
                                            // Message, together with the entry's own Date.
                                            SPadMobile.getInstance().getCommunicationManager().MessageReceived("Cloud", result[0].getJSONObject(i).getString("Message"), result[0].getJSONObject(i).getString("Date"));
                                        }
                                    } catch (Exception ex) {
                                        SPadMobile.getInstance().getCommunicationManager().MessageReceived("Cloud", result[0].getJSONObject(i).getString("Message"), result[0].getJSONObject(i).getString("Date"));
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "CheckMessage JSONException(): " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Log.e(TAG, "CheckMessage() onErrorResponse: " + error);
                    }
                }, 1);


            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSONException(: " + e.toString());
            }
        }
    }

    //Short
    private static Timer timerShort;
    /**
     * Period of the short poll in ms: 1000 means one GetMessages request per second.
     * LONG_CHECK_MODE (60000 ms) is not read in this file.
     */
    public static int SHORT_CHECK_MODE = 1000;
    public static int LONG_CHECK_MODE = 60 * 1000;


    //Starts the ShortCheck Timer Thread that polls the cloud every SHORT_CHECK_MODE ms
    public void startListeningShort() {
        Log.i(TAG, "startListeningShort()");
        // Offline, the timer is stopped instead of started, so calling this without internet works
        // as a stop.
        if (ConnectivityManager.isInternetConnected) {
            // Any existing timer is cancelled first, so at most one short-poll timer runs;
            // timerShort is static and shared by all instances.
            stopListeningShort();
            timerShort = new Timer();
            try {
                timerShort.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Renames the timer thread on each tick so its role and period show in
                        // thread listings.
                        Thread.currentThread().setName("SpadThreads: Timer - MessageTransferServiceListener.Class startListeningShort() delay: 0, period: " + SHORT_CHECK_MODE);
                        StartListeningVolley();
                    }
                }, 0, SHORT_CHECK_MODE);
            } catch (IllegalStateException ise) {
                Log.e(TAG, "startListeningShort ->  IllegalStateException : " + ise.toString());
                ise.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, "startListeningShort ->  Exception : " + ex.toString());
                ex.printStackTrace();
            }

        } else {
            Log.e(TAG, "startListeningShort -> else not  isInternetConnected");
            Log.i(TAG, "startListeningShort() Already Spad NOT connected to internet!");
            stopListeningShort();
        }
    }

    //Direct call this function for stop ShortCheck Timer Thread
    public void stopListeningShort() {
        // A second call after a stop does nothing, because timerShort is null by then.
        if (timerShort != null) {
            timerShort.cancel();
            timerShort = null;
        }
    }

    /**
     * Built lazily on the first poll and reused for every later poll, so its body is fixed when it
     * is first built.
     */
    private StringRequest getMessagesStringRequest;

    private void StartListeningVolley() {
        if (getMessagesStringRequest == null) {
            initGetMessagesRequest();
        }
        // The tag is replaced with the current epoch milliseconds before the same request object
        // is queued again on each tick.
        getMessagesStringRequest.setTag(new Date().getTime());
        SPadMobile.requestQueue.add(getMessagesStringRequest);
    }

    private void initGetMessagesRequest() {
        // getBody captures this object, so the device UUID is read only once, when the request is
        // first built.
        final JSONObject messageJSON = new JSONObject();
        try {
            messageJSON.put("To", DeviceIdUtils.getDeviceUuid().toString());
            getMessagesStringRequest = new StringRequest(
                    Request.Method.POST,//If change Request method, change body request
                    CloudServiceCall.SERVICE_URI_GetMessages,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Empty-array responses are not logged, which keeps the log quiet
                                // during one-second polls that find nothing.
                                if (!response.equals("[]")){
                                    Log.i(TAG, "ListeningShort onResponse() response: " + response);
                                }
                                JSONArray result = new JSONArray(response);

                                for (int i = 0; i < result.length(); i++) {
                                    Log.i(TAG, "startListeningShort() MessageFromCloud: " + result.getJSONObject(i).toString());
                                    Message tmpMessage = new Message(result.getJSONObject(i).getString("Message"));
                                    try {
                                        Log.e(TAG, "TRY İÇERİSİNDE private void initGetMessagesRequest() {");
                                        /**
                                         * In here remove invisible notifications from cloud
                                         * */
                                        if (tmpMessage.getCommand().getCommand().equals("SecurityNotification")
                                                || tmpMessage.getCommand().getCommand().equals("ConfigurationUpdate")
                                                || tmpMessage.getCommand().getCommand().equals("NotAnsweredCall")) {

                                        } else {//Only Show Visible Notifications
                                            SPadMobile.getInstance().getCommunicationManager().MessageReceived("Cloud", result.getJSONObject(i).getString("Message"), result.getJSONObject(i).getString("Date"));
                                        }
                                    } catch (Exception ex) {
                                        // A message whose command can't be read is logged and then
                                        // forwarded unchanged, the same as a visible one.
                                        Log.e(TAG, "onResponse " + ex.toString());
                                        //Message without a readable command is passed on as is
                                        SPadMobile.getInstance().getCommunicationManager().MessageReceived("Cloud", result.getJSONObject(i).getString("Message"), result.getJSONObject(i).getString("Date"));
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure here, such as a body that is not a JSON array, ends
                                // the handling of this response. The next tick polls again.
                                Log.e(TAG, "cloudresponse onResponse error:" + ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged; polling goes on at the next tick.
                            if (error != null) {
                                Log.e(TAG, "cloudresponse onError: " + error.toString());
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Both headers declare JSON, which matches the body from getBody and the
                    // content type from getBodyContentType.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-type", "application/json");
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Sends the {"To": ...} JSON, encoded with the platform default charset by
                    // getBytes().
                    return messageJSON.toString().getBytes();
                }

                /**
                 * Returns which type of data the body of the request contains.
                 */
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Timeout of 1000 ms, zero retries and the default backoff multiplier. A request that
            // takes longer than one second fails without a retry, and the next tick's request is
            // the next attempt.
            getMessagesStringRequest.setRetryPolicy(new DefaultRetryPolicy(1 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG, "JSONException: " + ex.toString());
        }
    }
}
