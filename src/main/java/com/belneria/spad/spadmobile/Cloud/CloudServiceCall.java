/*
 * Sends client-to-client messages either over the WebSocket channel or as JSON POSTs to cloud HTTP
 * endpoints, and publishes raw MQTT payloads to a topic built from the current account's Ethernet
 * MAC. Every HTTP call goes through cloudRequestCall, which wraps the body in a Volley
 * StringRequest with JSON headers, a one-second initial timeout and a caller-chosen retry count,
 * then queues it on the shared SPadMobile.requestQueue. When SPadMobile.debug is on, each
 * request's URI and body are kept in the static logs list and responses are appended to them as
 * they arrive. writeToFile later dumps those entries to external storage. The endpoint URIs are
 * built once, at class load, from system properties with built-in defaults.
 */
package com.belneria.spad.spadmobile.Cloud;

import android.os.Environment;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.util.LogObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceCall {
    /**
     * Only filled in debug mode; nothing in this class removes entries, so the list grows for the
     * life of the process.
     */
    static List<LogObject> logs = new ArrayList<LogObject>();
    /**
     * Read once during static initialisation and concatenated into the URI constants below, so
     * changing the property after the class loads has no effect on them.
     */
    private static String MainUri = System.getProperty("spad.cloud.uri", "https://app.cloud-host.example:8283");
    public static String MainUriFirebase = System.getProperty("spad.cloud.notify.uri", "https://notify.cloud-host.example:8283");
    private static final String TAG = "SPM_CloudServiceCall";

    public static final String SERVICE_URI_ClientToClientMessage  = MainUri + "/ClientToClientMessage.svc/SentMessageToClient";
    public static final String SERVICE_URI_AddMobileListener      = MainUri + "/ClientToClientMessage.svc/AddMobileListenerDB";
    public static final String SERVICE_URI_P2PConnectionTest      = MainUri + "/ClientToClientMessage.svc/P2PConnectionTest";
    public static final String SERVICE_URI_AddFirebaseNotifyListener = MainUriFirebase + "/AddFirebaseNotifyListener";
    public static final String SERVICE_URI_AddMQTTAddNotifyListener = System.getProperty("spad.cloud.listener.uri", "https://listener.cloud-host.example:8181") + "/AddMqttNotifyListener";
    public static final String SERVICE_URI_RemoveMQTTAddNotifyListener = System.getProperty("spad.cloud.listener.uri", "https://listener.cloud-host.example:8181") + "/RemoveMqttNotifyListener";
    public static final String SERVICE_URI_GetAllMyNotifications = MainUriFirebase + "/getAllMyNotifications";
    public static final String SERVICE_URI_GetDeleteThisNotification = MainUriFirebase + "/deleteThisNotification ";
    public static final String SERVICE_URI_GetDeleteMyAllNotifications = MainUriFirebase + "/deleteMyAllNotifications";
    static final String SERVICE_URI_GetMessages = MainUri + "/ClientToClientMessage.svc/GetMessages";
    /**
     * Gates only the non-WebSocket path; the WebSocket backup call for RemoveThisSpad is made
     * regardless of this flag.
     */
    public static boolean isActiveCloud = true;

    public static void Send(String to, String message){

        Log.i(TAG ,"send(To: " + to + ", Message: " + message + ")");

        // On WebSocket, cloud is used only as a backup for messages containing RemoveThisSpad, so
        // such a message is delivered twice (socket and HTTP); on any other status it goes to the
        // cloud alone when isActiveCloud is true.
        if(ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket){
            //WebSocket üzerinden iletişim kuruyoruz...
            WebSocketService.sendMessage(to, message);
            //Bulut servislerini yedek amaçlı da çağırıyoruz...
            if(message.contains("RemoveThisSpad")){
                JSONObject jobj=new JSONObject();
                try {
                    // From and DeviceId both carry this device's UUID.
                    jobj.put("From", DeviceIdUtils.getDeviceUuid().toString());
                    jobj.put("To", to);
                    jobj.put("Message", message);
                    jobj.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());

                    // A null listener discards the server response, and retryCount 0 means a
                    // single attempt with a one-second timeout.
                    cloudRequestCall(SERVICE_URI_ClientToClientMessage, jobj.toString(), null,0);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException : " + e.toString());
                    e.printStackTrace();
                }
            }

        } else {
            if(isActiveCloud) {
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("From", DeviceIdUtils.getDeviceUuid().toString());
                    jobj.put("To", to);
                    jobj.put("Message", message);
                    jobj.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());

                    cloudRequestCall(SERVICE_URI_ClientToClientMessage, jobj.toString(), null, 0);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException : " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    public static void SendMQTT(byte[] bytes){
        // Without a current account or its MAC the payload is silently dropped, since no topic can
        // be built.
        if(SPadMobile.getInstance().getCurrentSpadAccount() != null &&
           SPadMobile.getInstance().getCurrentSpadAccount().getEthMac() != null) {

            // The topic is the MAC with "-R" appended, e.g. MAC "AB12" gives topic "AB12-R".
            MQTTService.publishMessage(SPadMobile.getInstance().getCurrentSpadAccount().getEthMac() + "-R", bytes);
        }
    }

    /**
     * Volley ile sunucuya istek gönderilir. Debug modunda gelen yanıtlar loglara eklenir.
     * @param message istek içeriğimiz.
     * @param _listener response dönüşünün dinleneceği listener
     */
    public static void cloudRequestCall(String serviceUri, final String message, final IVolleyResponseListener _listener, int retryCount) {
        Log.i(TAG, "cloudRequestCall(Message: " + message + ")");
        // Created on every call but added to logs only in debug mode; the response listener
        // captures it so the reply can be appended to the same entry.
        final LogObject log = new LogObject();
        if (SPadMobile.debug) {
            // URI and body are joined with no separator.
            log.logString = serviceUri + message;
            logs.add(log);
        }
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, serviceUri, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The listener is optional; the debug logging below runs whether or not it is
                // present.
                if (_listener != null) {
                    _listener.onResponse(response);
                }

                    if (SPadMobile.debug){
                        try {
                            // The response is appended to this request's own entry, followed by a
                            // newline.
                            log.logString += response + "\n";
                        } catch (Exception w){
                            w.printStackTrace();
                            Log.e(TAG, "Exception : " + w.toString());
                        }
                    }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are neither logged nor reported when no listener was passed.
                if (_listener != null) {
                    _listener.onErrorResponse(error.getMessage());
                    Log.e(TAG, "onErrorResponse :" + error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<>();
                map.put("Accept", "application/json");
                map.put("Content-type", "application/json");
                return map;
            }

            @Override
            public byte[] getBody() {
                // Encoded with the platform default charset, which is UTF-8 on Android.
                return message.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // The timeout starts at 1000 ms and, with backoff multiplier 1, doubles on each retry:
        // retryCount 2 gives attempts with timeouts of 1000, 2000 and 4000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // SPadMobile.requestQueue must be initialised before the first call, or this throws.
        SPadMobile.requestQueue.add(stringRequest);
    }

    /**
     * Rewrites log.txt on each call, with no append, so the file always holds the full current
     * list; any failure, such as a missing storage permission, is only printed.
     */
    public static void writeToFile() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/spadmobile");
            dir.mkdirs();
            File file = new File(dir, "log.txt");

            String txt = "";
            for (LogObject log : logs) {
                // Entries are separated by a blank line.
                txt += log.logString + "\n" + "\n";
            }
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(txt);
            myOutWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
