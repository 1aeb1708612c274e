/*
 * Works out how the app can reach the host device of the current account: over a local socket, a
 * web socket, the cloud or MQTT. Each route is probed by a background AsyncTask, and the chosen
 * P2PConnectionStatus is passed to listeners. The probe tasks share static connected and completed
 * flags; each one polls a flag or service state in 100 ms steps up to a fixed cap, then marks
 * itself completed in onPostExecute and may call an IBooleanListener. CheckConnections runs a
 * round through CheckConnectionsAsyncTask, which waits on those flags and then ranks them in
 * setP2PConnectionStatus. CheckConnectionsOnStart instead staggers the probes with timers and lets
 * the first success report while waitingP2PConnectionStatus is set. Network and internet
 * reachability, taken from the Android ConnectivityManager and a one-packet ping, decide which
 * probes are tried at all.
 */
package com.belneria.spad.spadmobile.Managers;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Helpers.IBooleanListener;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.NetworkHelper;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.Services.Parse.ParseConnectionStatus;
import com.belneria.spad.spadmobile.Services.Parse.ParseMessage;
import com.belneria.spad.spadmobile.Services.Parse.ParseService;
import com.belneria.spad.spadmobile.Services.WebSocket.MessageModel;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketConnectionStatus;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.Welcome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so each method, AsyncTask and Timer thread reads and writes the same
 * fields, and there is one shared view of connectivity per process.
 */
public class ConnectivityManager {
    private static final String TAG = "SPM_" + ConnectivityManager.class.getSimpleName();
    /**
     * Starts as LocalHost rather than None, so a non-forced CheckConnectionsAsyncTask skips
     * probing until something sets None or CloudHost. It is reset to None at the start of each
     * probing round.
     */
    private static P2PConnectionStatus p2pConnectionStatus = P2PConnectionStatus.LocalHost;
    /**
     * Holds -1 until a NetworkInfo is seen. -1 never equals TYPE_WIFI, so until then local-socket
     * probing is not tried.
     */
    private static int networkConnectionType = -1;
    /**
     * Set false when a round starts its probes and true by each task's onPostExecute, or at once
     * for a probe that is not started, so "all completed" also covers skipped probes.
     */
    private static boolean checkLocalSocketConnectionTaskCompleted, checkWebSocketConnectionTaskCompleted,
            checkCloudConnectionTaskCompleted, checkParseConnectionTaskCompleted, checkMqttConnectionTaskCompleted;
    /**
     * Read by setP2PConnectionStatus in a fixed priority order. localSocketConnection and
     * mqttConnection are also polled by their own probe tasks while those tasks wait.
     */
    public static boolean localSocketConnection, cloudHostConnection, mqttConnection;
    private static boolean webSocketConnection, parseConnection;
    /**
     * Observers told on each ranking pass and, on the start path, on status changes;
     * AddConnectionStatusListener keeps it free of duplicates.
     */
    private static List<IConnectionStatusListener> connectionStatusListeners = new ArrayList<>();

    public static P2PConnectionStatus GetConnectionStatus() {
        return p2pConnectionStatus;
    }

    /**
     * Recreates the list if it is null and ignores a listener already in it, so one listener gets
     * at most one callback per notification loop.
     */
    public static void AddConnectionStatusListener(IConnectionStatusListener connectionStatusListener) {
        if (connectionStatusListeners == null) {
            connectionStatusListeners = new ArrayList<>();
        }
        if (!connectionStatusListeners.contains(connectionStatusListener)) {
            connectionStatusListeners.add(connectionStatusListener);
        }
    }

    /**
     * Removing a listener that is not registered, or calling this while the list is null, does
     * nothing.
     */
    public static void RemoveConnectionStatusListener(IConnectionStatusListener connectionStatusListener) {
        if (connectionStatusListeners != null && connectionStatusListeners.contains(connectionStatusListener)) {
            connectionStatusListeners.remove(connectionStatusListener);
        }
    }

    /**
     * force lets a round start even while one is running or a link is already chosen.
     * fromCheckInternetConnection marks calls coming back from CheckConnectionTask, so a missing
     * internet connection does not bounce back into another internet check.
     */
    public static void CheckConnections(final boolean force, final boolean fromCheckInternetConnection, final IConnectionStatusListener connectionStatusListener) {
        Log.i(TAG, "CheckConnections(force: " + force + ", fromCheckInternetConnection: " + fromCheckInternetConnection + ")");
        // Both early returns leave connectionStatusListener uncalled, so a caller waiting on it
        // gets no callback in these cases.
        if (Welcome.onStartConfigLoading) {
            Log.i(TAG, "CheckConnections() Already onStartConfigLoading");
            return;
        }

        // p2PConnectionCheckingNow stays true until CheckConnectionsAsyncTask.onPostExecute clears
        // it, so overlapping non-forced calls are dropped. A forced call starts a second task
        // alongside the running one.
        if (p2PConnectionCheckingNow && !force) {
            Log.i(TAG, "CheckConnections() Already checkingNow");
            return;
        }
        p2PConnectionCheckingNow = true;

        // With no known internet connection the round is handed to checkInternetConnection(true),
        // whose task calls CheckConnections(true, true, null) afterwards. The listener given here
        // is not carried into that call. Clearing the flag first lets later calls through, since
        // this call ends without starting a task.
        if (!fromCheckInternetConnection && !isInternetConnected) {
            p2PConnectionCheckingNow = false;
            Log.i(TAG, "CheckConnections()->checkInternetConnection()");
            checkInternetConnection(true);
            return;
        }

        new CheckConnectionsAsyncTask(force, fromCheckInternetConnection, connectionStatusListener).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckConnectionsAsyncTask"));
    }

    /**
     * Background half of CheckConnections. It starts the probe tasks with no callbacks and blocks
     * its worker thread polling their static flags; then, on the main thread, it hands the result
     * to setP2PConnectionStatus. The listener travels through as the task result so onPostExecute
     * can pass it on; null means only registered listeners are told.
     */
    public static class CheckConnectionsAsyncTask extends AsyncTask<Void, Void, IConnectionStatusListener> {
        boolean force, fromCheckInternetConnection;
        IConnectionStatusListener connectionStatusListener;

        public CheckConnectionsAsyncTask(boolean force, boolean fromCheckInternetConnection, IConnectionStatusListener connectionStatusListener) {
            this.force = force;
            this.fromCheckInternetConnection = fromCheckInternetConnection;
            this.connectionStatusListener = connectionStatusListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only when an activity instance exists, and it is hidden again in
            // onPostExecute.
            if (ExtendedActionBarActivity.getInstance() != null) {
                Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
                ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("",
                        SPadMobile.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10000);
            }
        }

        @Override
        protected IConnectionStatusListener doInBackground(Void... param) {
            // Probes only when forced, or when there is no link or only the cloud link. Otherwise
            // the earlier flags are kept and onPostExecute just ranks them again. Example: status
            // LocalHost with force false returns the listener at once.
            if (force || p2pConnectionStatus == P2PConnectionStatus.None || p2pConnectionStatus == P2PConnectionStatus.CloudHost) {
                // With no accounts nothing is probed, and onPostExecute ranks whatever flags
                // remain from earlier rounds.
                if (!SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
                    p2pConnectionStatus = P2PConnectionStatus.None;
                    boolean tryWebSocket = false, tryParse = false, tryCloud = false, tryMQTT = false, tryLocal;
                    // The local socket is tried only on Wi-Fi, with or without internet; the
                    // remote probes are tried only when the ping succeeded.
                    if (!isInternetConnected) {
                        tryLocal = networkConnectionType == android.net.ConnectivityManager.TYPE_WIFI;
                    } else {
                        tryLocal = networkConnectionType == android.net.ConnectivityManager.TYPE_WIFI;
                        if (true) {
                            tryWebSocket = true;
                            tryParse = true;
                            tryCloud = true;
                            tryMQTT = true;
                        }
                    }
                    // All connected flags are cleared before any probe starts, so stale results
                    // from an earlier round cannot end the wait loop early.
                    mqttConnection = false;
                    cloudHostConnection = webSocketConnection = localSocketConnection = parseConnection = false;
                    Log.i(TAG, "tryin lcl  1 - : " + tryLocal + ", ws: " + tryWebSocket + ", prs: " + tryParse + ", cld: " + tryCloud + ", tryMQTT : " + tryMQTT);
                    // When no probe is possible (not on Wi-Fi and no internet), this branch is
                    // skipped and onPostExecute ranks the cleared flags, which reports None.
                    if (tryLocal || tryWebSocket || tryParse || tryCloud || tryMQTT) {
                        checkLocalSocketConnectionTaskCompleted = checkWebSocketConnectionTaskCompleted = checkParseConnectionTaskCompleted = checkCloudConnectionTaskCompleted = checkMqttConnectionTaskCompleted = false;
                        // The local probe needs NetworkHelper.isActiveLocalSocket, Wi-Fi and a
                        // non-empty host id on the current account; otherwise it counts as
                        // completed.
                        if (NetworkHelper.isActiveLocalSocket && tryLocal &&
                                SPadMobile.getCurrentSpadAccount() != null && !SPadMobile.getCurrentSpadAccount().getHostId().isEmpty()) {
                            new CheckLocalSocketConnectionTask(null).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckLocalSocketConnectionTask"));
                        } else
                            checkLocalSocketConnectionTaskCompleted = true;
                        // Gives the local probe a half-second head start over the remote probes,
                        // and only when the local probe is tried.
                        if (tryLocal) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The remote probes need a device id. Without one, their completed flags
                        // stay false, so the wait below runs until local succeeds or the attempt
                        // cap is reached.
                        if (SPadMobile.getCurrentSpadAccount() != null && SPadMobile.getCurrentSpadAccount().getDeviceId() != null) {
                            if (tryWebSocket) {
                                new CheckWebSocketConnectionTask(null).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckWebSocketConnectionTask"));
                            } else
                                checkWebSocketConnectionTaskCompleted = true;
                            // The Parse probe is not started in this round and counts as
                            // completed, so it never holds up the wait.
                            checkParseConnectionTaskCompleted = true;
                            if (CloudServiceCall.isActiveCloud && tryCloud) {
                                new CheckCloudConnectionTask(null).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckCloudConnectionTask"));
                            } else
                                checkCloudConnectionTaskCompleted = true;

                            // MQTT also needs a non-empty getEthMac() value on the current
                            // account.
                            if (MQTTService.isActiveMQTT && tryMQTT && SPadMobile.getCurrentSpadAccount().getEthMac() != null && !SPadMobile.getCurrentSpadAccount().getEthMac().equals("")) {
                                new CheckMQTTConnectionTask(null).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckMQTTConnectionTask"));
                            } else
                                checkMqttConnectionTaskCompleted = true;
                        }
                        // Without an account, or with neither a host id nor a device id, returns
                        // null so onPostExecute tells only the registered listeners. Probes
                        // already started keep running and still update their flags.
                        if (SPadMobile.getCurrentSpadAccount() == null || (SPadMobile.getCurrentSpadAccount().getHostId().isEmpty() && (SPadMobile.getCurrentSpadAccount().getDeviceId() == null || SPadMobile.getCurrentSpadAccount().getDeviceId().isEmpty())))
                            return null;
                        // wait until one check has connected or all checks have completed
                        int attempts = 0;
                        // Ends on the first probe that is both completed and connected, once every
                        // probe has completed, or after 100 polls of 100 ms (about 10 s). Example:
                        // local completes false and cloud completes true; the cloud clause turns
                        // false and the loop exits.
                        while (!(checkLocalSocketConnectionTaskCompleted && localSocketConnection) &&
                                !(checkWebSocketConnectionTaskCompleted && webSocketConnection) &&
                                !(checkParseConnectionTaskCompleted && parseConnection) &&
                                !(checkCloudConnectionTaskCompleted && cloudHostConnection) &&
                                !(checkMqttConnectionTaskCompleted && mqttConnection) &&
                                !(checkLocalSocketConnectionTaskCompleted && checkWebSocketConnectionTaskCompleted && checkParseConnectionTaskCompleted && checkCloudConnectionTaskCompleted && checkMqttConnectionTaskCompleted) && attempts < 100) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            attempts++;
                            if (attempts % 10 == 0)
                                Log.i(TAG, "waiting check P2P Connection test completion! " + attempts);

                        }

                        // Ranking happens later on the main thread. A probe still running when the
                        // cap is hit can set its flag afterwards, and that flag is only ranked in
                        // a later round.
                        return connectionStatusListener;
                    }
                }
            }
            return connectionStatusListener;
        }

        @Override
        protected void onPostExecute(IConnectionStatusListener connectionStatusListener) {
            super.onPostExecute(connectionStatusListener);
            Log.i(TAG, "compl ls: " + checkLocalSocketConnectionTaskCompleted + ", ws: " + checkWebSocketConnectionTaskCompleted + ", prs: " + checkParseConnectionTaskCompleted + ", cld: " + checkCloudConnectionTaskCompleted + ", MQTT: " + checkMqttConnectionTaskCompleted);
            Log.i(TAG, "state ls: " + localSocketConnection + ", ws: " + webSocketConnection + ", prs: " + parseConnection + ", cld: " + cloudHostConnection + ", MQTT: " + mqttConnection);
            Log.i(TAG, "CheckConnections()->hideCustomProgressMessageDialog()");
            if (ExtendedActionBarActivity.getInstance() != null) {
                ExtendedActionBarActivity.getInstance().hideCustomProgressMessageDialog();
            }
            setP2PConnectionStatus(connectionStatusListener);
            p2PConnectionCheckingNow = false;
        }
    }

    /**
     * isNetworkConnected means an active network exists; isInternetConnected means the last ping
     * got a reply.
     */
    public static boolean isNetworkConnected = false, isInternetConnected = false;
    /**
     * Guards against overlapping CheckConnections rounds: set in CheckConnections and cleared
     * after ranking or when handing off to the internet check.
     */
    public static boolean p2PConnectionCheckingNow = false;
    /**
     * Snapshots taken just before CheckConnectionTask or checkConnection update the reachability
     * flags, so CheckConnectionTask.onPostExecute can tell whether anything changed.
     */
    private static boolean tempNetworkConnection = false, tempInternetConnection = false;

    /**
     * Takes the NetworkInfo of a network change. A CONNECTING or other transitional state leaves
     * both flags as they were but still triggers a forced round.
     */
    public static void updateNetworkReachability(NetworkInfo networkInfo) {
        Log.i(TAG, "updateNetworkReachability()");
        if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            isInternetConnected = false;
            isNetworkConnected = false;
            // On DISCONNECTED the type is still recorded, so networkConnectionType reflects the
            // last network even while offline.
            if (networkInfo != null) {
                networkConnectionType = networkInfo.getType();
            }
        } else if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            isNetworkConnected = true;
            // The ping runs synchronously, so this call blocks its thread until the ping process
            // exits.
            isInternetConnected = isOnline();
            networkConnectionType = networkInfo.getType();
        }
        // A forced round, so it starts even while another round runs or a link is already chosen.
        if (!SPadMobile.getInstance().getSpadAccounts().isEmpty() && !Welcome.onStartConfigLoading) {
            Log.i(TAG, "updateNetworkReachability()->CheckConnections()");
            CheckConnections(true, false, null);
        }
    }

    /**
     * Runs the system ping binary for one packet against the host named by the spad.ping.host
     * system property, or the built-in default. Exit code 0 means a reply came back; an IO failure
     * or an interruption counts as offline.
     */
    private static boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("spad.ping.host", "8.8.8.8"));
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With asyncCheck true, starts CheckConnectionTask and returns false at once, even if the
     * network is fine, so callers must rely on the round that follows. With asyncCheck false,
     * blocks on checkConnection and returns its ping result.
     */
    public static boolean checkInternetConnection(boolean asyncCheck) {
        Log.i(TAG, "checkInternetConnection(callAsync:" + asyncCheck + ")");
        if (asyncCheck) {
            try {
                new CheckConnectionTask().executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckConnectionTask"), true);

            } catch (RejectedExecutionException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else
            return checkConnection();
    }

    /**
     * Asynchronous counterpart of checkConnection. The Boolean passed to execute comes back
     * unchanged as the result, and onPostExecute uses it to decide whether to force a round.
     */
    private static class CheckConnectionTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... async) {
            try {
                Log.i(TAG, "CheckConnectionTask doInBackground()");

                android.net.ConnectivityManager cm =
                        (android.net.ConnectivityManager) SPadMobile.getInstance().getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                boolean isConnected = false;
                // A null active NetworkInfo means no network; the type then keeps its previous
                // value.
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    isConnected = true;
                    networkConnectionType = cm.getActiveNetworkInfo().getType();
                }

                // Old values are saved before the update, so onPostExecute compares the state
                // before and after this check.
                tempNetworkConnection = isNetworkConnected;
                tempInternetConnection = isInternetConnected;
                isNetworkConnected = isConnected;

                // Without a network the internet flag is left as it was rather than cleared.
                if (isNetworkConnected) {
                    isInternetConnected = isOnline();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returns the flag it was given; the outcome of the check lives only in the static
            // fields.
            return async[0];
        }

        @Override
        protected void onPostExecute(Boolean async) {
            Log.i(TAG, "CheckConnectionTask onPostExecute()");
            // Forces a round when network or internet reachability changed, when async is true, or
            // when the current link is CloudHost. From checkInternetConnection async is true, so
            // that path always leads to a round. fromCheckInternetConnection is true, so the round
            // does not loop back into another internet check.
            if (!(tempNetworkConnection == isNetworkConnected && tempInternetConnection == isInternetConnected) || async || p2pConnectionStatus == P2PConnectionStatus.CloudHost) {
                Log.i(TAG, "CheckConnectionTask()->CheckConnections()");
                CheckConnections(true, true, null);
            } else
                Log.i(TAG, "CheckConnectionTask onPostExecute() tempNetworkConnection == isNetworkConnected");
        }
    }

    /**
     * Blocking version of CheckConnectionTask. It updates the same flags and snapshots but starts
     * no round and returns the internet flag. With no network, it returns the previous internet
     * value.
     */
    public static boolean checkConnection() {
        boolean isConnected = false;
        try {

            android.net.ConnectivityManager cm =
                    (android.net.ConnectivityManager) SPadMobile.getInstance().getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                isConnected = true;
                networkConnectionType = cm.getActiveNetworkInfo().getType();
            }

            Log.i(TAG, "networkConnectionState: " + isConnected);

            tempNetworkConnection = isNetworkConnected;
            tempInternetConnection = isInternetConnected;
            isNetworkConnected = isConnected;

            if (isNetworkConnected) {
                isInternetConnected = isOnline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInternetConnected;
    }

    /**
     * Also set through setWebSocketConnection and by the web socket probe's onPostExecute; ranked
     * second after the local socket.
     */
    public static boolean isWebSocketConnection() {
        return webSocketConnection;
    }

    public static void setWebSocketConnection(boolean webSocketConnection) {
        ConnectivityManager.webSocketConnection = webSocketConnection;
    }

    /**
     * True from the start of CheckConnectionsOnStart until the first probe result is reported. The
     * delayed web socket and cloud probes check it before starting, and their callbacks check it
     * before reporting.
     */
    public static boolean waitingP2PConnectionStatus = false;

    /**
     * Reporter for the start path. It does nothing unless waitingP2PConnectionStatus is set, so
     * only the first result after CheckConnectionsOnStart gets through. It calls the given
     * listener, tells registered listeners only if the status changed, then clears the flag.
     * Example: status None, local reports LocalHost; everyone is told, and a later MQTT success is
     * ignored.
     */
    private static void setP2PConnectionStatus(P2PConnectionStatus p2PConnectionStatus, IConnectionStatusListener connectionStatusListener) {
        if (waitingP2PConnectionStatus) {
            P2PConnectionStatus previousStatus = ConnectivityManager.p2pConnectionStatus;
            ConnectivityManager.p2pConnectionStatus = p2PConnectionStatus;
            connectionStatusListener.ConnectionChanged(ConnectivityManager.p2pConnectionStatus);

            if (previousStatus != p2PConnectionStatus && connectionStatusListeners != null) {
                for (int i = 0; i < connectionStatusListeners.size(); i++) {
                    connectionStatusListeners.get(i).ConnectionChanged(ConnectivityManager.p2pConnectionStatus);
                }
            }
            waitingP2PConnectionStatus = false;
        }
    }

    /**
     * Ranks the connected flags in the order local socket, web socket, Parse, cloud, MQTT, stores
     * the first match and starts the message transfer service for it. Example: local false, web
     * socket true and cloud true gives WebSocket. Registered listeners are told on each call, even
     * when the status did not change, and then the given listener if there is one.
     */
    private static void setP2PConnectionStatus(IConnectionStatusListener connectionStatusListener) {
        Log.i(TAG, "setP2PConnectionStatus()");
        try {

            P2PConnectionStatus previousStatus = ConnectivityManager.p2pConnectionStatus;
            if (localSocketConnection) {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: localSocketConnection");
                ConnectivityManager.p2pConnectionStatus = P2PConnectionStatus.LocalHost;
                SPadMobile.getInstance().InitializeMessageTransferService(false);
            } else if (webSocketConnection) {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: webSocketConnection");
                ConnectivityManager.p2pConnectionStatus = P2PConnectionStatus.WebSocket;
                SPadMobile.getInstance().InitializeMessageTransferService(false);
            } else if (parseConnection) {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: parseConnection");
                ConnectivityManager.p2pConnectionStatus = P2PConnectionStatus.Parse;
                SPadMobile.getInstance().InitializeMessageTransferService(false);
            } else if (cloudHostConnection) {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: cloudHostConnection");
                ConnectivityManager.p2pConnectionStatus = P2PConnectionStatus.CloudHost;
                // The cloud transfer service is started with true only on a change into CloudHost,
                // so rounds that keep CloudHost do not start it again; the other links start it
                // with false on every pass.
                if (previousStatus != ConnectivityManager.p2pConnectionStatus) {
                    SPadMobile.getInstance().InitializeMessageTransferService(true);
                }

                Log.i(TAG, "setP2PConnectionStatus()->AddSmartHomeDataChangeListener()");
                Log.i(TAG, "setP2PConnectionStatus()->AddNotificationListener()");
            } else if (mqttConnection && SPadMobile.getCurrentSpadAccount().getEthMac() != null && !SPadMobile.getCurrentSpadAccount().getEthMac().equals("")) {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: MQTTConnection");
                ConnectivityManager.p2pConnectionStatus = P2PConnectionStatus.MQTT;
                SPadMobile.getInstance().InitializeMessageTransferService(false);
            } else {
                Log.i(TAG, "setP2PConnectionStatus() p2pConnectionStatus: NONE");
                p2pConnectionStatus = P2PConnectionStatus.None;
            }

            if (connectionStatusListeners != null) {
                for (int i = 0; i < connectionStatusListeners.size(); i++) {
                    connectionStatusListeners.get(i).ConnectionChanged(p2pConnectionStatus);
                }
            }

            if (connectionStatusListener != null) {
                Log.i(TAG, "connectionStatusListener.ConnectionChanged: " + p2pConnectionStatus.name());
                connectionStatusListener.ConnectionChanged(p2pConnectionStatus);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no link, a one-shot Timer retries after 5 s with a forced round, but only if the
        // status is still None by then. A round that ends in None schedules another, so retries
        // repeat roughly every 5 s until a link is found.
        if (p2pConnectionStatus == P2PConnectionStatus.None) {
            new Timer().schedule(new TimerTask() {
                public void run() {
                    if (p2pConnectionStatus == P2PConnectionStatus.None) {
                        Log.i(TAG, "setP2PConnectionStatus()->CheckConnections()");
                        CheckConnections(true, false, null);
                    }
                }
            }, 5000);
        }
    }

    /**
     * Start-up probe. It starts local at once, MQTT and web socket after 4 s and cloud after 6 s
     * on Timer threads, and reports through the two-argument setP2PConnectionStatus. The first
     * success wins, cancels the other tasks and closes reporting. A failure reports None only once
     * every other tried probe has completed.
     */
    public static void CheckConnectionsOnStart(final IConnectionStatusListener connectionStatusListener) {

        // With no accounts, reports None straight away and changes no state;
        // waitingP2PConnectionStatus stays as it was.
        if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            connectionStatusListener.ConnectionChanged(P2PConnectionStatus.None);
            return;
        }

        waitingP2PConnectionStatus = true;

        boolean hasInternet = true;
        // When the flag says there is no internet, checks again synchronously, which pings and
        // blocks the calling thread.
        if (!isInternetConnected) {
            Log.i(TAG, "CheckConnectionsOnStart()->checkInternetConnection()");
            hasInternet = checkInternetConnection(false);
        }
        // The status is set to None without notifying anyone; listeners learn the outcome only
        // through the reporting calls below.
        p2pConnectionStatus = P2PConnectionStatus.None;
        // tryParse stays false on this path, so Parse is never started here.
        boolean tryLocal, tryWebSocket = false, tryParse = false, tryCloud = false, tryMQTT = false;
        if (!hasInternet) {
            tryLocal = networkConnectionType == android.net.ConnectivityManager.TYPE_WIFI;
        } else {
            tryLocal = networkConnectionType == android.net.ConnectivityManager.TYPE_WIFI;
            if (true) {
                tryWebSocket = true;
                tryCloud = true;
                tryMQTT = true;
            }
        }

        Log.i(TAG, "tryin lcl 2 - : " + tryLocal + ", ws: " + tryWebSocket + ", prs: " + tryParse + ", cld: " + tryCloud + ", tryMQTT : " + tryMQTT);
        if (tryLocal || tryWebSocket || tryParse || tryCloud || tryMQTT) {
            mqttConnection = false;
            parseConnection = false;
            cloudHostConnection = false;
            webSocketConnection = false;
            localSocketConnection = false;
            checkMqttConnectionTaskCompleted = false;
            checkCloudConnectionTaskCompleted = false;
            // Parse is never tried on this path, and a check that is not started counts as
            // finished, so the last check to fail can report None.
            checkParseConnectionTaskCompleted = true;
            checkWebSocketConnectionTaskCompleted = false;
            checkLocalSocketConnectionTaskCompleted = false;
            // The local probe starts immediately and needs Wi-Fi and
            // NetworkHelper.isActiveLocalSocket; otherwise it is marked completed.
            if (tryLocal && NetworkHelper.isActiveLocalSocket) {
                Log.e(TAG, "Select Connected isActiveLocalSocket");
                final boolean finalTryWebSocket = tryWebSocket;
                final boolean finalTryParse = tryParse;
                final boolean finalTryCloud = tryCloud;
                final boolean finalTryMQTT = tryMQTT;
                mCheckLocalSocketConnectionTask = new CheckLocalSocketConnectionTask(new IBooleanListener() {
                    @Override
                    public void result(Boolean result) {
                        if (result) {
                            setP2PConnectionStatus(P2PConnectionStatus.LocalHost, connectionStatusListener);

                            // AsyncTask.cancel makes the cancelled tasks skip onPostExecute, so
                            // their completed flags are never set and their callbacks never fire.
                            if (mCheckCloudConnectionTask != null)
                                mCheckCloudConnectionTask.cancel(true);
                            if (mCheckParseConnectionTask != null)
                                mCheckParseConnectionTask.cancel(true);
                            if (mCheckWebSocketConnectionTask != null)
                                mCheckWebSocketConnectionTask.cancel(true);
                            if (mCheckMQTTConnectionTask != null)
                                mCheckMQTTConnectionTask.cancel(true);

                            waitingP2PConnectionStatus = false;
                        } else if ((!finalTryWebSocket || checkWebSocketConnectionTaskCompleted) &&
                                (!finalTryParse || checkParseConnectionTaskCompleted) &&
                                (!finalTryCloud || checkCloudConnectionTaskCompleted) &&
                                (!finalTryMQTT || checkMqttConnectionTaskCompleted)) {
                            // None is reported only when every other tried probe has finished; an
                            // untried probe passes its clause. Example: local fails at about 6 s
                            // while the web socket probe, started at 4 s, is still waiting, so
                            // nothing is reported and the web socket callback decides later.
                            setP2PConnectionStatus(P2PConnectionStatus.None, connectionStatusListener);
                        }

                    }
                });
                mCheckLocalSocketConnectionTask.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckLocalSocketConnectionTask"));
            } else
                checkLocalSocketConnectionTaskCompleted = true;
            // MQTT needs isActiveMQTT and a non-empty getEthMac() value; otherwise it counts as
            // completed.
            if (tryMQTT && MQTTService.isActiveMQTT && SPadMobile.getCurrentSpadAccount().getEthMac() != null && !SPadMobile.getCurrentSpadAccount().getEthMac().equals("")) {
                Log.e(TAG, "Select Connected isActiveMQTT");
                final boolean finalTryWebSocket = tryWebSocket;
                final boolean finalTryParse = tryParse;
                final boolean finalTryCloud = tryCloud;
                final boolean finalTryLocal = tryLocal;
                // Starts MQTT 4 s later on a Timer thread. Unlike the web socket and cloud timers,
                // it does not check waitingP2PConnectionStatus before starting, though its report
                // still goes through the guarded overload.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        mCheckMQTTConnectionTask = new CheckMQTTConnectionTask(new IBooleanListener() {
                            @Override
                            public void result(Boolean result) {
                                if (result) {
                                    setP2PConnectionStatus(P2PConnectionStatus.MQTT, connectionStatusListener);


                                    if (mCheckCloudConnectionTask != null)
                                        mCheckCloudConnectionTask.cancel(true);
                                    if (mCheckParseConnectionTask != null)
                                        mCheckParseConnectionTask.cancel(true);
                                    if (mCheckWebSocketConnectionTask != null)
                                        mCheckWebSocketConnectionTask.cancel(true);
                                    if (mCheckLocalSocketConnectionTask != null)
                                        mCheckLocalSocketConnectionTask.cancel(true);

                                    waitingP2PConnectionStatus = false;
                                } else if ((!finalTryWebSocket || checkWebSocketConnectionTaskCompleted) &&
                                        (!finalTryParse || checkParseConnectionTaskCompleted) &&
                                        (!finalTryCloud || checkCloudConnectionTaskCompleted) &&
                                        (!finalTryLocal || checkLocalSocketConnectionTaskCompleted)) {
                                    setP2PConnectionStatus(P2PConnectionStatus.None, connectionStatusListener);
                                }
                            }
                        });
                        mCheckMQTTConnectionTask.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager mCheckMQTTConnectionTask"));
                    }
                }, 4000);
            } else
                checkMqttConnectionTaskCompleted = true;
            // Without an account device id, neither remote probe can address the host, so both are
            // marked completed in the else branch.
            if (SPadMobile.getCurrentSpadAccount() != null && SPadMobile.getCurrentSpadAccount().getDeviceId() != null) {

                if (tryWebSocket) {
                    Log.e(TAG, "Select Connected tryWebSocket");
                    final boolean finalTryLocal = tryLocal;
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            // Skipped if another probe already reported during the 4 s delay.
                            if (waitingP2PConnectionStatus) {
                                mCheckWebSocketConnectionTask = new CheckWebSocketConnectionTask(new IBooleanListener() {
                                    @Override
                                    public void result(Boolean result) {
                                        // Callbacks that arrive after another probe won are
                                        // ignored here.
                                        if (waitingP2PConnectionStatus) {
                                            if (result) {
                                                setP2PConnectionStatus(P2PConnectionStatus.WebSocket, connectionStatusListener);


                                                if (mCheckCloudConnectionTask != null)
                                                    mCheckCloudConnectionTask.cancel(true);
                                                if (mCheckParseConnectionTask != null)
                                                    mCheckParseConnectionTask.cancel(true);
                                                if (mCheckLocalSocketConnectionTask != null)
                                                    mCheckLocalSocketConnectionTask.cancel(true);
                                                if (mCheckMQTTConnectionTask != null)
                                                    mCheckMQTTConnectionTask.cancel(true);

                                                waitingP2PConnectionStatus = false;
                                            } else if ((!finalTryLocal || checkLocalSocketConnectionTaskCompleted) &&
                                                    checkCloudConnectionTaskCompleted &&
                                                    checkParseConnectionTaskCompleted &&
                                                    checkMqttConnectionTaskCompleted) {
                                                // The failure test needs cloud, Parse and MQTT
                                                // completed whether or not they were tried; those
                                                // not started were marked completed above.
                                                setP2PConnectionStatus(P2PConnectionStatus.None, connectionStatusListener);
                                            }
                                        }
                                    }
                                });
                                mCheckWebSocketConnectionTask.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckWebSocketConnectionTask"));
                            }
                        }
                    }, 4000);
                } else
                    checkWebSocketConnectionTaskCompleted = true;
                if (CloudServiceCall.isActiveCloud && tryCloud) {
                    Log.e(TAG, "Select Connected tryCloud");
                    final boolean finalTryLocal = tryLocal;
                    // Cloud starts last, after 6 s, so the faster local, MQTT and web socket
                    // results usually arrive first.
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            if (waitingP2PConnectionStatus) {
                                mCheckCloudConnectionTask = new CheckCloudConnectionTask(new IBooleanListener() {
                                    @Override
                                    public void result(Boolean result) {
                                        if (waitingP2PConnectionStatus) {
                                            if (result) {
                                                // When cloud succeeds but the web socket is already
                                                // registered or connected, a non-forced
                                                // CheckConnections round runs instead of reporting
                                                // CloudHost, so the ranking can choose the web
                                                // socket. The status is still None here, so that
                                                // round probes even though it is not forced, and
                                                // waitingP2PConnectionStatus stays set.
                                                if (WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.Registered || WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.P2pConnected) {
                                                    CheckConnections(false, true, null);
                                                } else {
                                                    setP2PConnectionStatus(P2PConnectionStatus.CloudHost, connectionStatusListener);


                                                    if (mCheckWebSocketConnectionTask != null)
                                                        mCheckWebSocketConnectionTask.cancel(true);
                                                    if (mCheckParseConnectionTask != null)
                                                        mCheckParseConnectionTask.cancel(true);
                                                    if (mCheckLocalSocketConnectionTask != null)
                                                        mCheckLocalSocketConnectionTask.cancel(true);
                                                    if (mCheckMQTTConnectionTask != null)
                                                        mCheckMQTTConnectionTask.cancel(true);

                                                    waitingP2PConnectionStatus = false;
                                                }
                                            } else if ((!finalTryLocal || checkLocalSocketConnectionTaskCompleted) &&
                                                    checkWebSocketConnectionTaskCompleted &&
                                                    checkParseConnectionTaskCompleted &&
                                                    checkMqttConnectionTaskCompleted) {
                                                setP2PConnectionStatus(P2PConnectionStatus.None, connectionStatusListener);
                                            }
                                        }
                                    }
                                });
                                mCheckCloudConnectionTask.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckCloudConnectionTask"));
                            }
                        }
                    }, 6000);
                } else
                    checkCloudConnectionTaskCompleted = true;
            } else
                checkWebSocketConnectionTaskCompleted = checkCloudConnectionTaskCompleted = true;
        } else {
            // No probe possible, so None is reported right away while waitingP2PConnectionStatus
            // is still true.
            setP2PConnectionStatus(P2PConnectionStatus.None, connectionStatusListener);
        }
    }


    /**
     * Calls NetworkHelper.ConnectionTest on the local host IP, then waits up to 61 polls of 100 ms
     * (about 6.1 s) for localSocketConnection to turn true. This task reads that flag but never
     * sets it.
     */
    private static class CheckLocalSocketConnectionTask extends AsyncTask<Void, Void, Boolean> {
        IBooleanListener mResult;

        public CheckLocalSocketConnectionTask(IBooleanListener mResult) {
            this.mResult = mResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.i(TAG, "CheckLocalSocketConnectionTask()");
            try {

                // A failure to start the test is only logged; the wait below still runs to its
                // cap.
                NetworkHelper.ConnectionTest(SPadMobile.getInstance().GetLocalHostIp());

            } catch (Exception ex) {
                Log.e(TAG, "CheckLocalSocketConnectionTask() ex: " + ex.getMessage());
                ex.printStackTrace();
            }

            int waitCount = 0;
            while (!localSocketConnection && waitCount < 61) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;

            }

            return localSocketConnection;
        }

        @Override
        protected void onPostExecute(Boolean P2PConnection) {
            super.onPostExecute(P2PConnection);
            // Marks completion but leaves localSocketConnection as it is; the callback gets the
            // polled value, and only when one was given.
            checkLocalSocketConnectionTaskCompleted = true;
            if (P2PConnection != null && mResult != null) {
                Log.i(TAG, "CheckLocalSocketConnectionTask() onPostExecute P2PConnection: " + P2PConnection);
                mResult.result(P2PConnection);
            }
        }
    }

    /**
     * Handles to the start-path tasks, kept so the winning callback can cancel the rest; assigned
     * when each task is created.
     */
    private static CheckWebSocketConnectionTask mCheckWebSocketConnectionTask;
    private static CheckMQTTConnectionTask mCheckMQTTConnectionTask;
    private static CheckLocalSocketConnectionTask mCheckLocalSocketConnectionTask;
    private static CheckParseConnectionTask mCheckParseConnectionTask;
    private static CheckCloudConnectionTask mCheckCloudConnectionTask;

    /**
     * Connects the web socket, waits for registration, then sends a ConnectionTest message to the
     * account's device and waits for the peer connection state. The result is true only if
     * WebSocketService reaches P2pConnected.
     */
    private static class CheckWebSocketConnectionTask extends AsyncTask<Void, Void, Boolean> {
        IBooleanListener mResult;


        public CheckWebSocketConnectionTask(IBooleanListener mResult) {
            this.mResult = mResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.i(TAG, "CheckWebSocketConnectionTask()");
            // The state is reset first, so a Registered value left from an earlier connection
            // cannot end the wait at once.
            WebSocketService.webSocketConnectionState = WebSocketConnectionStatus.None;
            Boolean isResultReturned = false;
            Log.i(TAG, "CheckWebSocketConnectionTask() doInBackground()->connectWebSocket()");
            WebSocketService.connectWebSocket();
            int waitCount = 0;
            // Up to 41 polls of 100 ms (about 4.1 s) for registration, with a second
            // connectWebSocket call at the 20th poll, about 2 s in.
            while (WebSocketService.webSocketConnectionState != WebSocketConnectionStatus.Registered && waitCount < 41) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
                if (waitCount % 10 == 0)
                    Log.i(TAG, "waiting webSocketConnection to Server! " + waitCount);
                if (waitCount == 20) {
                    Log.i(TAG, "CheckWebSocketConnectionTask() doInBackground()->connectWebSocket() waitCount == 20");
                    WebSocketService.connectWebSocket();
                }
            }
            if (WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.Registered) {
                try {
                    // Builds the test message from this device's UUID to the account's device id,
                    // with the app's ConnectionTest message as JSON inside, and sends it
                    // serialized by Gson.
                    MessageModel message = new MessageModel();
                    message.Command = 1;
                    message.To = SPadMobile.getCurrentSpadAccount().getDeviceId();
                    message.From = DeviceIdUtils.getDeviceUuid().toString();
                    message.Message = SPadMobile.getInstance().createMessage("ConnectionTest", "-", true).getJSON().toString();
                    message.DeviceId = DeviceIdUtils.getDeviceUuid().toString();
                    message.Date = DateTimeUtils.getDateTime(new Date());
                    String jsonMessage = SPadMobile.gson.toJson(message);

                    try {
                        WebSocketService.mWebSocketClient.send(jsonMessage);
                    } catch (WebsocketNotConnectedException websocketNotConnectedException) {
                        Log.e(TAG, "CheckConnections() send(P2PConnectionTest) WebsocketNotConnectedException: " + websocketNotConnectedException.getMessage());
                    }
                    waitCount = 0;
                    // Then up to 61 polls (about 6.1 s) for P2pConnected, sending the test again
                    // at polls 30 and 60; the worst case in total is about 4.1 + 6.1 = 10.2 s.
                    while (WebSocketService.webSocketConnectionState != WebSocketConnectionStatus.P2pConnected && waitCount < 61) {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitCount++;
                        if (waitCount % 30 == 0) {
                            try {
                                WebSocketService.mWebSocketClient.send(jsonMessage);
                            } catch (WebsocketNotConnectedException websocketNotConnectedException) {
                                Log.e(TAG, "CheckConnections() send(P2PConnectionTest) WebsocketNotConnectedException: " + websocketNotConnectedException.getMessage());
                            }
                            Log.i(TAG, "waiting webSocketConnection to Server! " + waitCount);
                        }
                    }
                    if (WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.P2pConnected)
                        isResultReturned = true;

                } catch (Exception ex) {
                    Log.e(TAG, "CheckConnections() mWebSocketClient.send(P2PConnectionTest) ex: " + ex.getMessage());
                    ex.printStackTrace();
                    // Any other failure while building or sending, such as a missing current
                    // account, makes the result false.
                    return false;
                }
            }
            return isResultReturned;
        }

        @Override
        protected void onPostExecute(Boolean P2PConnection) {
            super.onPostExecute(P2PConnection);
            // onPostExecute writes webSocketConnection, which CheckConnectionsAsyncTask polls and
            // setP2PConnectionStatus ranks.
            checkWebSocketConnectionTaskCompleted = true;
            if (P2PConnection != null) {
                webSocketConnection = P2PConnection;
                if (mResult != null) {
                    Log.i(TAG, "CheckWebSocketConnectionTask() onPostExecute P2PConnection: " + P2PConnection);
                    mResult.result(webSocketConnection);
                }
            }
        }
    }

    /**
     * Sends a ConnectionTest ParseMessage to the account's device id, then polls
     * ParseService.parseConnectionState up to 61 times at 100 ms (about 6.1 s) for P2pConnected.
     */
    private static class CheckParseConnectionTask extends AsyncTask<Void, Void, Boolean> {
        IBooleanListener mResult;

        public CheckParseConnectionTask(IBooleanListener mResult) {
            this.mResult = mResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.i(TAG, "CheckParseConnectionTask()");
            // The state is reset first, so an earlier P2pConnected value cannot count as this
            // test's answer.
            ParseService.parseConnectionState = ParseConnectionStatus.None;
            Message P2PConnectionTestMessage = SPadMobile.getInstance().createMessage("ConnectionTest", "-", true);
            try {
                ParseMessage parseMessage = new ParseMessage(1, DeviceIdUtils.getDeviceUuid().toString(),
                        SPadMobile.getCurrentSpadAccount().getDeviceId(), P2PConnectionTestMessage.getJSON().toString(),
                        DeviceIdUtils.getDeviceUuid().toString(), DateTimeUtils.getDateTime(new Date()));
                parseMessage.send(parseMessage);
            } catch (Exception ex) {
                Log.e(TAG, "CheckParseConnectionTask() parseMessage.send(P2PConnectionTest) ex: " + ex.getMessage());
                ex.printStackTrace();
                // A send failure returns false at once without waiting.
                return false;
            }
            int waitCount = 0;
            while (!(ParseService.parseConnectionState == ParseConnectionStatus.P2pConnected) && waitCount < 61) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
                if (waitCount % 100 == 0)
                    Log.i(TAG, "waiting parse P2pConnected to Spad! " + waitCount);
            }
            if (!(ParseService.parseConnectionState == ParseConnectionStatus.P2pConnected))
                return false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean P2PConnection) {
            super.onPostExecute(P2PConnection);
            // onPostExecute writes parseConnection, which the ranking checks third.
            checkParseConnectionTaskCompleted = true;
            if (P2PConnection != null) {
                parseConnection = P2PConnection;
                if (mResult != null) {
                    Log.i(TAG, "CheckParseConnectionTask() onPostExecute P2PConnection: " + P2PConnection);
                    mResult.result(parseConnection);
                }
            }
        }
    }

    /**
     * Posts a connection test to the cloud service and waits for a response whose Status is true.
     */
    private static class CheckCloudConnectionTask extends AsyncTask<Void, Void, Boolean> {
        IBooleanListener mResult;


        public CheckCloudConnectionTask(IBooleanListener mResult) {
            this.mResult = mResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.i(TAG, "CheckCloudConnectionTask()");
            // One-element arrays let the anonymous response listener write results that the
            // polling loop reads.
            final Boolean[] retrn = {false};

            final JSONObject[] response = {null};
            JSONObject jObj = new JSONObject();
            try {
                // Without a device id, the request body is an empty JSON object.
                if (SPadMobile.getCurrentSpadAccount() != null && SPadMobile.getCurrentSpadAccount().getDeviceId() != null)
                    jObj.put("DeviceId", SPadMobile.getCurrentSpadAccount().getDeviceId());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_P2PConnectionTest, jObj.toString(), new IVolleyResponseListener() {
                @Override
                public void onResponse(String result) {
                    Log.i(TAG, "CheckCloudConnectionTask() onResponse: " + result);
                    if (result != null) {
                        try {
                            response[0] = new JSONObject(result);
                            // Succeeds only when the response's Status field is the string true; a
                            // missing field throws JSONException, which is logged and leaves the
                            // result false.
                            retrn[0] = response[0].getString("Status").equals("true");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Log.e(TAG, "CheckCloudConnectionTask() onErrorResponse: " + error);
                    // An error reply sets false but does not end the wait; the loop below runs its
                    // full 61 polls, about 6.1 s, unless a true Status arrives.
                    retrn[0] = false;
                }
            }, 1);


            int waitCount = 0;
            while (!retrn[0] && waitCount < 61) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
                if (waitCount % 100 == 0)
                    Log.i(TAG, "waiting cloud P2pConnected to Spad! " + waitCount);
            }


            return retrn[0];
        }

        @Override
        protected void onPostExecute(Boolean P2PConnection) {
            super.onPostExecute(P2PConnection);

            // Both branches mark the check completed; a null result counts as not connected and
            // calls no callback.
            if (P2PConnection != null) {
                cloudHostConnection = P2PConnection;
                checkCloudConnectionTaskCompleted = true;
                if (mResult != null) {
                    Log.i(TAG, "CheckCloudConnectionTask() onPostExecute P2PConnection: " + P2PConnection);
                    mResult.result(cloudHostConnection);
                }
            } else
            {
                cloudHostConnection = false;
                checkCloudConnectionTaskCompleted = true;
            }
        }
    }

    /**
     * Starts an MQTT connection on MQTTService.searchTopic and waits up to 41 polls of 100 ms
     * (about 4.1 s) for mqttConnection to turn true. The task writes that flag itself only after
     * the wait.
     */
    public static class CheckMQTTConnectionTask extends AsyncTask<Void, Void, Boolean> {
        IBooleanListener mResult;

        public CheckMQTTConnectionTask(IBooleanListener mResult) {
            this.mResult = mResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.i(TAG, "CheckMQTTConnectionTask()");
            Log.i(TAG, "CheckMQTTConnectionTask() doInBackground()->connectMQTT()");
            new MQTTService().connectMQTT(MQTTService.searchTopic);


            int waitCount = 0;
            while (!mqttConnection && waitCount < 41) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount++;
            }


            return mqttConnection;
        }

        @Override
        protected void onPostExecute(Boolean P2PConnection) {
            super.onPostExecute(P2PConnection);

            // The polled value is stored back into mqttConnection and passed to the callback when
            // one was given.
            checkMqttConnectionTaskCompleted = true;
            if (P2PConnection != null) {
                mqttConnection = P2PConnection;
                if (mResult != null) {
                    Log.i(TAG, "CheckMQTTConnectionTask() onPostExecute P2PConnection: " + P2PConnection);
                    mResult.result(mqttConnection);
                }
            }
        }
    }

}
