/*
 * Keeps one static WebSocket client connected to a fixed chat server, registers this device by its
 * UUID, and relays text messages between the device and a peer. Constructing the service creates
 * the outgoing queue and starts a timer that reconnects when the socket is neither open nor
 * connecting, and re-registers when the device is not yet registered. sendMessage queues a message
 * and drains the queue, and the queue is drained again when the server confirms registration
 * (Command 0). Incoming Command 1 payloads go to the communication manager. A Command 2 reply or a
 * closed socket triggers a connectivity recheck when WebSocket is the active peer link. The
 * client, connection state and queue are static, so every thread and instance shares them.
 */
package com.belneria.spad.spadmobile.Services.WebSocket;

import android.util.Log;

import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.SPadMobile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService {
    private static final String TAG = "SPM_WebSocketService";
    public static final boolean isActiveWebSocket = true;
    public static WebSocketClient mWebSocketClient;
    /**
     * Only moved forward in this class: Registered on a Command 0 reply, P2pConnected on any
     * Command 1 message. The timer skips registration in either state.
     */
    public static WebSocketConnectionStatus webSocketConnectionState = WebSocketConnectionStatus.None;

    /**
     * Read from the system property spad.websocket.url when set, otherwise the built-in default.
     */
    private final static String url = System.getProperty("spad.websocket.url", "ws://websocket.chatservice.example:83/chat/websocket");
    private final static String host = "websocket.chatservice.example";
    /**
     * Guarded by synchronizing on the list itself. A WebSocketService must be constructed before
     * sendMessage, because synchronizing on a null list throws.
     */
    private static List<MessageObj> msgQueue;
    /**
     * Counts timer ticks: on the 11th tick it exceeds 10, resets to 0 and forces connectWebSocket
     * whatever the state, so roughly every 165 s at the 15 s period.
     */
    private int tryCount = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public WebSocketService() {
        Log.i(TAG, "WebSocketService()");
        // Replaces the static queue, so entries still pending from an earlier instance are
        // dropped.
        msgQueue = new ArrayList<>();
        startCheckConnectionTimer();
    }

    /**
     * Class-level lock, so concurrent callers cannot build two clients through this method at
     * once. If the client is open or connecting, it only re-sends registration; otherwise it
     * replaces the client with a new one.
     */
    public static synchronized void connectWebSocket() {
        Log.i(TAG, "connectWebSocket()");
        if (!isAvailable()) {
            if (mWebSocketClient != null) {
                int cc = 0;
                // Polls the old client up to 10 times at 50 ms, about half a second in all, for it
                // to reach OPEN; the new client is built whether or not it does.
                while (cc < 10 && mWebSocketClient.getConnection().getReadyState() != WebSocket.READYSTATE.OPEN) {
                    try {
                        Log.i(TAG, "connectWebSocket() waiting OPEN currState: " + mWebSocketClient.getConnection().getReadyState());
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cc++;
                }
            } else {
                Log.i(TAG, "connectWebSocket() mWebSocketClient is null");
            }
            URI uri;
            try {
                // A malformed url returns here, before the existing client is replaced.
                uri = new URI(url);
            } catch (URISyntaxException e) {
                Log.e(TAG, " URISyntaxException :" + e.toString());
                e.printStackTrace();
                return;
            }
            try {
                mWebSocketClient = new WebSocketClient(uri) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        Log.i(TAG, "onOpen()");
                        // Registration goes out as soon as the handshake completes; only the
                        // server's Command 0 reply marks the state Registered.
                        registerWebSocket();
                    }

                    @Override
                    public void onMessage(String s) {
                        // Each text frame is parsed as a MessageModel; a frame that is not valid
                        // JSON makes Gson throw here.
                        MessageModel message = SPadMobile.gson.fromJson(s, MessageModel.class);
                        Log.i(TAG, "onMessage() Command: " + message.Command + ", From: " + message.From + ", To: " + message.To + ", Message: " + message.Message + ", Date: " + message.Date);
                        if (message.Command == 0) { //It will be register callback state.
                            webSocketConnectionState = WebSocketConnectionStatus.Registered;
                            Log.i(TAG, "onMessage() Registered!");
                            // Flushes messages queued before registration once the server confirms
                            // it.
                            checkSendQueue();
                        } else if (message.Command == 1) {
                            webSocketConnectionState = WebSocketConnectionStatus.P2pConnected;
                            // Payloads that fail to parse as a Message are still delivered; only a
                            // parsed ConnectionTest command is held back.
                            boolean isMessageReceived = true;
                            try {
                                Message m = new Message(message.Message);
                                if (m.getCommand() != null && m.getCommand().getCommand().equals("ConnectionTest")) {
                                    //ConnectionTest is checking message. It have to did not show received.
                                    isMessageReceived = false;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e(TAG, "HATA : " + ex.toString());
                            }
                            if (isMessageReceived) {
                                Log.i(TAG, "onMessage()->getCommunicationManager().MessageReceived()");
                                // Passes on the sender's Date from the payload, not the time of
                                // receipt.
                                SPadMobile.getInstance().getCommunicationManager().MessageReceived("WebSocket", message.Message, message.Date);
                            }
                        } else if (message.Command == 2) {
                            Log.i(TAG, "Message could not be delivered to spad");
                            // Rechecks connectivity only when WebSocket is the current peer path;
                            // otherwise the failed delivery is only logged.
                            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket) {
                                Log.i(TAG, "onMessage(message.Command=2)->CheckConnections()");
                                ConnectivityManager.CheckConnections(true, false, null);
                            }
                        }
                    }

                    @Override
                    public void onClose(int i, String s, boolean b) {
                        Log.i(TAG, "onClose()");
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket) {
                            // Waits one second on a fresh one-shot Timer before asking
                            // ConnectivityManager to re-evaluate the links.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "onClose()->CheckConnections()");
                                    ConnectivityManager.CheckConnections(false, false, null);
                                }
                            }, 1000);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors are only logged; reconnection is left to onClose and the periodic
                        // timer.
                        if (e != null) {
                            if (e.getMessage() != null) {
                                Log.i(TAG, "onError() ex: " + e.getMessage());
                            }
                        }
                    }
                };
                Log.i(TAG, "mWebSocketClient.connect()");
                mWebSocketClient.connect();
            } catch (Exception ex) {
                Log.e(TAG, " Exception websockketclient:" + ex.toString());
            }

        } else {
            registerWebSocket();
        }
    }

    private void stopCheckConnectionTimer() {
        Log.i(TAG, "stopCheckConnectionTimer()");
        //timer durdur
        if (mTimer != null) {
            try {
                // cancel stops further runs and purge drops the cancelled tasks, so a restart does
                // not leave two checking timers.
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCheckConnectionTimer() {
        // Locks the instance so concurrent restarts cannot interleave the stop with the creation
        // of the new timer.
        synchronized (this) {
            Log.i(TAG, "startCheckConnectionTimer()->stopCheckConnectionTimer()");
            stopCheckConnectionTimer();

            Log.i(TAG, "startCheckConnectionTimer()");
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Thread.currentThread().setName("SpadThreads: Timer - WebSocketService.Class startCheckConnectionTimer() connectWebSocketTimer.schedule delay: 300, period: 10 * 1000");
                    // Without internet it does nothing but log. With internet, a socket that is
                    // neither open nor connecting is reconnected; otherwise registration is
                    // re-sent unless the state is already Registered or P2pConnected.
                    if (ConnectivityManager.isInternetConnected) {
                        if (!isAvailable()) {
                            Log.i(TAG, "Already SpadMobile NOT connected to websocket server! ->connectWebSocket()");
                            connectWebSocket();
                        } else {
                            if (webSocketConnectionState != WebSocketConnectionStatus.P2pConnected) {
                                if (webSocketConnectionState != WebSocketConnectionStatus.Registered) {
                                    registerWebSocket();
                                } else {
                                    Log.i(TAG, "Already webSocketConnectionState: Registered");
                                }
                            } else {
                                Log.i(TAG, "Already webSocketConnectionState: P2pConnected!");
                            }
                        }
                    } else {
                        Log.e(TAG, "startCheckConnectionTimer() Already SpadMobile not connected to internet!");
                    }
                    // Runs on every tick, online or not, so the forced reconnect below also fires
                    // while offline.
                    tryCount++;
                    if (tryCount > 10) {
                        tryCount = 0;
                        Log.i(TAG, "startCheckConnectionTimer tryCount = 10 ->connectWebSocket()");
                        connectWebSocket();
                    }
                }
            };
            try {
                // The first check runs after 20 s, then every 15 s. schedule throws
                // IllegalStateException if the timer has already been cancelled.
                mTimer.schedule(mTimerTask, 20 * 1000, 15 * 1000);
            } catch (IllegalStateException ex) {
                Log.e(TAG, "startCheckConnectionTimer()  IllegalStateException : " + ex.toString());
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e(TAG, "startCheckConnectionTimer() Exception : " + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * The entry is stamped with the current time and delivery is tried at once. If sending fails,
     * the entry stays queued and is retried on later drains (the next sendMessage or a
     * registration reply) until it is sent or 10 s old.
     */
    public static void sendMessage(String to, String text) {
        Log.i(TAG, "sendMessage(To: " + to + ", Message: " + text + ")");
        synchronized (msgQueue) {
            msgQueue.add(new MessageObj(to, text, false, Calendar.getInstance().getTimeInMillis()));
        }
        checkSendQueue();
    }

    /**
     * Wraps the text as a Command 1 MessageModel, with this device's UUID as both From and
     * DeviceId and the current time as Date. When offline, the entry is left untouched for a later
     * drain.
     */
    private static void send(MessageObj msgObj) {
        if (ConnectivityManager.isInternetConnected) {
            try {
                MessageModel message = new MessageModel();
                message.Command = 1; //1 message
                message.To = msgObj.to;
                message.From = DeviceIdUtils.getDeviceUuid().toString();
                message.Message = msgObj.msg;
                message.DeviceId = DeviceIdUtils.getDeviceUuid().toString();
                message.Date = DateTimeUtils.getDateTime(new Date());
                String data = SPadMobile.gson.toJson(message);
                if (mWebSocketClient != null) {
                    mWebSocketClient.send(data);
                    // Set only when send returned without throwing, so a failed send keeps the
                    // entry queued.
                    msgObj.isSended = true;
                } else {
                    Log.e(TAG, "send()->mWebSocketClient.send() NULL");
                }
            } catch (WebsocketNotConnectedException ex) {
                Log.e(TAG, "send() WebsocketNotConnectedException: " + ex.getLocalizedMessage());
                ex.printStackTrace();
                Log.i(TAG, "send()->connectWebSocket()");
                // A closed socket triggers a reconnect; the unsent entry stays in the queue.
                connectWebSocket();
            } catch (Exception ex) {
                Log.e(TAG, "send() ex: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        } else {
            Log.i(TAG, "send() Already SpadMobile not connected to internet");
        }
    }

    /**
     * Sends a Command 0 message carrying only From. If the socket is unavailable, it calls
     * connectWebSocket instead, whose onOpen sends the registration once connected.
     */
    private static void registerWebSocket() {
        Log.i(TAG, "registerWebSocket()");
        if (ConnectivityManager.isInternetConnected) {
            MessageModel message = new MessageModel();
            message.Command = 0; //register
            message.From = DeviceIdUtils.getDeviceUuid().toString();
            if (isAvailable()) {
                try {
                    Log.i(TAG, "registerWebSocket()->mWebSocketClient.send(Text: " + SPadMobile.gson.toJson(message) + ")");
                    mWebSocketClient.send(SPadMobile.gson.toJson(message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "registerWebSocket()->connectWebSocket()");
                connectWebSocket();
            }
        } else {
            Log.e(TAG, "registerWebSocket() Already Spad not connected to internet");
        }
    }

    /**
     * send runs while the queue lock is held, so sendMessage callers on other threads wait for the
     * whole drain. Removal is collected in delList so the list is not changed during iteration.
     */
    private static void checkSendQueue() {
        synchronized (msgQueue) {
            Log.i(TAG, "checkSendQueue() before queue.size: " + msgQueue.size());
            List<MessageObj> delList = new ArrayList<>();
            Iterator<MessageObj> iterator = msgQueue.iterator();
            while (iterator.hasNext()) {
                MessageObj msgObj = iterator.next();
                // The check comes before send, so an entry sent in this pass is removed on the
                // next drain. Example: an entry queued at t=0 and still unsent at a drain at t=12
                // s is dropped without another attempt.
                if (msgObj.isSended || Calendar.getInstance().getTimeInMillis() - msgObj.date >= 10 * 1000) { //gönderilmiş ya da üzerinden 10 saniye geçmiş mesajı sil
                    delList.add(msgObj);
                    continue;
                }
                send(msgObj);
            }
            for (MessageObj delObj : delList) {
                msgQueue.remove(delObj);
            }
            Log.i(TAG, "checkSendQueue() after queue.size: " + msgQueue.size());
        }
    }

    public static boolean isAvailable() {
        // CONNECTING counts as available, so a handshake in progress is not interrupted by a
        // second connect; registration may then be tried before the socket is open.
        if (mWebSocketClient != null
                && mWebSocketClient.getReadyState() != null
                && (mWebSocketClient.getReadyState() == WebSocket.READYSTATE.OPEN || mWebSocketClient.getReadyState() == WebSocket.READYSTATE.CONNECTING)) {
            Log.i(TAG, "isAvailable() getReadyState(): " + mWebSocketClient.getReadyState().toString());
            return true;
        } else {
            Log.i(TAG, "isAvailable() false");
            return false;
        }
    }

    /**
     * Queue entry whose date is the enqueue time in epoch milliseconds, used for the 10 s expiry
     * in checkSendQueue.
     */
    static class MessageObj {
        String to;
        String msg;
        boolean isSended;
        long date;

        public MessageObj(String to, String msg, boolean isSended, long date) {
            this.to = to;
            this.msg = msg;
            this.isSended = isSended;
            this.date = date;
        }
    }
}
