/*
 * Keeps a Parse link to the server alive: it initializes the SDK, subscribes through Live Query to
 * Message rows addressed to this device, and polls every ten seconds. Each poll may send a
 * command-0 registration message from the device to itself. When the subscription sees that
 * message come back, it sets Registered. A command-1 message sets P2pConnected and is passed to
 * the communication manager. The static parseConnectionState is shared by the subscription
 * callback, the save callback in ParseMessage and the timer, and after eleven ticks the timer
 * resets it to None and reinitializes everything.
 */
package com.belneria.spad.spadmobile.Services.Parse;

import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SubscriptionHandling;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ParseService{
    private static final String TAG = "SPM_ParseService";
    /**
     * Written by the subscription callback, the failed-save callback and the timer task. None
     * means no registration has been tried since the last reset.
     */
    public static ParseConnectionStatus parseConnectionState = ParseConnectionStatus.None;
    public static final boolean isActiveParse = false;

    /**
     * Set only after Parse.initialize and the subscription both finish without throwing.
     * tryConnectToParseServer re-runs init while it is false.
     */
    public static boolean initializedParseService = false;
    private static ParseLiveQueryClient parseLiveQueryClient;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Counts timer ticks; reaching 11 forces a full reinitialization.
     */
    private int tryCount = 0;

    /**
     * Registers the subclass before init so Parse can map Message rows to ParseMessage, then
     * starts polling.
     */
    public ParseService(){
        ParseObject.registerSubclass(ParseMessage.class);
        init(SPadMobile.getInstance());
        startCheckConnectionTimer();
    }

    /**
     * Any exception, including one from subscribing, is only printed. It leaves
     * initializedParseService false, so the next poll tries init again.
     */
    public static void init(Context context){
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            builder.networkInterceptors().add(logging);

            Parse.initialize(new Parse.Configuration.Builder(context)
                    .applicationId("YOUR_PARSE_APP_ID")
                    .clientBuilder(builder)
                    .server("https://203.0.113.10:1337/parse")
                    .build()
            );


            // Runs before the flag is set, so a failed subscription counts as not initialized.
            subscribeToParseClass();
            initializedParseService = true;
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes to creations of Message rows whose "to" equals this device's UUID. The device
     * therefore hears both messages sent to it and its own registration probes.
     */
    public static void subscribeToParseClass(){
        final String deviceId = DeviceIdUtils.getDeviceUuid().toString();
        if (deviceId != null){
            ParseObject.registerSubclass(ParseMessage.class);
            SubscriptionHandling<ParseMessage> subscriptionHandling = null;
            // A new init replaces the earlier client, so each message is handled once
            if (parseLiveQueryClient != null)
                parseLiveQueryClient.disconnect();
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
            ParseQuery<ParseMessage> parseQuery = ParseQuery.getQuery(ParseMessage.class);
            parseQuery.whereEqualTo("to", deviceId);
            subscriptionHandling = parseLiveQueryClient.subscribe(parseQuery);
            subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE, new SubscriptionHandling.HandleEventCallback<ParseMessage>() {
                @Override
                public void onEvent(ParseQuery<ParseMessage> query, ParseMessage message) {
                    Log.i(TAG, "onMessage(Command: " + message.getCommand() + ", Message: " + message.getMessage() + ")");
                    // The arrival of a command-1 row alone sets P2pConnected, before its payload
                    // is inspected.
                    if (message.getCommand() == 1) {
                        parseConnectionState = ParseConnectionStatus.P2pConnected;
                        // Stays true if the payload cannot be parsed, so an unparsable payload is
                        // still forwarded; only a parsed ConnectionTest command is held back.
                        boolean showMessage = true;
                        try
                        {
                            Message msg = new Message(message.getMessage());
                            if (msg != null && msg.getCommand() != null){
                                if (msg.getCommand().getCommand().equals("ConnectionTest")){
                                    showMessage = false;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        if (showMessage){
                            Log.i(TAG, "onMessage()->getCommunicationManager().MessageReceived()");
                            // Hands the raw payload and its date string to the communication
                            // manager, tagged as coming over Parse.
                            SPadMobile.getInstance().getCommunicationManager().MessageReceived("Parse", message.getMessage(), message.getDate());
                        }

                    } else if (message.getCommand() == 0) {
                        // A command-0 row is the echo of the registration probe sent by
                        // tryConnectToParseServer.
                        parseConnectionState = ParseConnectionStatus.Registered;
                    }
                }
            });
        }
    }

    /**
     * Decides on each poll whether to send a probe. With internet and an initialized SDK, it sends
     * one only in None or NotConnected; Registered and P2pConnected just log. Without
     * initialization it reruns init instead, and without internet it does nothing.
     */
    public static void tryConnectToParseServer(){
        if (ConnectivityManager.isInternetConnected){
            if (initializedParseService){
                try{
                    if (parseConnectionState != ParseConnectionStatus.None){
                        if (parseConnectionState == ParseConnectionStatus.Registered){
                            Log.i(TAG, "tryConnectToParseServer() Already parseConnectionState = Registered");
                        }else if( parseConnectionState == ParseConnectionStatus.P2pConnected){
                            Log.i(TAG, "tryConnectToParseServer() Already parseConnectionState = P2pConnected");
                        }else{
                            Log.i(TAG, "tryConnectToParseServer() Already parseConnectionState = NotConnected");
                            parseConnectionState = ParseConnectionStatus.NotConnected;
                            // From, to and deviceId are all this device's UUID, so the Live Query
                            // subscription receives the probe back. A failed save sets
                            // NotConnected again.
                            ParseMessage registerMessage = new ParseMessage(0,DeviceIdUtils.getDeviceUuid().toString(), DeviceIdUtils.getDeviceUuid().toString(), "RegisterTest", DeviceIdUtils.getDeviceUuid().toString(), DateTimeUtils.getDateTime(new java.util.Date()));
                            registerMessage.send(registerMessage);
                        }
                    }else{
                        Log.i(TAG, "tryConnectToParseServer() Already parseConnectionState = None");
                        // Same probe as above, sent on the first poll or after the timer resets
                        // the state to None.
                        ParseMessage registerMessage = new ParseMessage(0,DeviceIdUtils.getDeviceUuid().toString(), DeviceIdUtils.getDeviceUuid().toString(), "RegisterTest", DeviceIdUtils.getDeviceUuid().toString(), DateTimeUtils.getDateTime(new java.util.Date()));
                        registerMessage.send(registerMessage);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }else{
                Log.i(TAG, "tryConnectToParseServer() Already Not initializedParseService");
                ParseObject.registerSubclass(ParseMessage.class);
                init(SPadMobile.getInstance());
            }
        }else{
            Log.i(TAG, "tryConnectToParseServer() Already Spad not connected to internet!");
        }
    }


    /**
     * Schedules the poll to run first after 300 ms and then every 10 s. The synchronized block and
     * the stop call keep one timer per service, so a restart never leaves an older timer running.
     */
    private void startCheckConnectionTimer() {
        Log.i(TAG, "startCheckConnectionTimer()");
        synchronized (this) {
            Log.i(TAG, "startCheckConnectionTimer()->stopCheckConnectionTimer()");
            stopCheckConnectionTimer();

            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    Thread.currentThread().setName("SpadThreads: Timer - ParseService.Class startCheckConnectionTimer() connectParseTimer.schedule delay: 10 * 1000, period: 10 * 1000");
                    if (ConnectivityManager.isInternetConnected) {
                        tryConnectToParseServer();
                    }else{
                        Log.i(TAG, "startCheckConnectionTimer() Already Spad not connected to internet!");
                    }
                    // The counter grows on every tick, online or not. With a 300 ms start and a 10
                    // s period, the eleventh tick at about 100.3 s pushes it to 11, past 10. The
                    // state then drops to None and init runs, and the cycle repeats every 110 s.
                    tryCount++;
                    if (tryCount > 10){
                        tryCount = 0;
                        Log.i(TAG, "startCheckConnectionTimer tryCount = 10");
                        // Resetting to None makes the next poll send a fresh registration probe,
                        // even if the state was Registered or P2pConnected.
                        parseConnectionState = ParseConnectionStatus.None;

                        ParseObject.registerSubclass(ParseMessage.class);
                        init(SPadMobile.getInstance());
                    }

                }
            };
            try {
                // Timer.schedule throws IllegalStateException if the timer or the task was already
                // cancelled or scheduled; both catches just print the error.
                mTimer.schedule(mTimerTask, 300, 10 * 1000);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * cancel stops future ticks and purge drops cancelled tasks from the queue. Nulling the field
     * lets the next start create a new Timer.
     */
    private void stopCheckConnectionTimer(){
        Log.i(TAG, "stopCheckConnectionTimer()");
        if (mTimer != null) {
            try{
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
