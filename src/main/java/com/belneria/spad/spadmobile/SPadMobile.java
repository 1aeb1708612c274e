/*
 * Serves as the Android Application for the home-control client. It loads the saved list of paired
 * controllers ("spad accounts") from preferences and keeps the rooms, floors, scenarios and
 * favourite widgets built from their configuration. It also builds and sends command messages to
 * the selected controller. Outgoing calls go through createMessage, which picks cloud or local
 * addressing from the current connection status, and then through
 * CommunicationManager.SendMessage. Replies and pushes come back into MessageReceived, which
 * dispatches on the command name, updates the shared lists and widgets, and stores notifications.
 * The static instance, the accounts list and the current-position preference are shared by many
 * methods, so onCreate must run before any of them.
 */
package com.belneria.spad.spadmobile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Cloud.MessageTransferServiceListener;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.CallLog;
import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.CallType;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.Enum.CustomToastType;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Enum.NotificationType;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.NetworkHelper;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.CommunicationManager;
import com.belneria.spad.spadmobile.Managers.ConciergeManager;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Managers.GPIOManager;
import com.belneria.spad.spadmobile.Managers.KNXManager;
import com.belneria.spad.spadmobile.Managers.MediaManager;
import com.belneria.spad.spadmobile.Managers.MyNotificationManager;
import com.belneria.spad.spadmobile.Services.SocketReceiver;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.UI.AlarmSwitchComponent;
import com.belneria.spad.spadmobile.UI.BlindActuatorComponent;
import com.belneria.spad.spadmobile.UI.BlindComponent;
import com.belneria.spad.spadmobile.UI.BrightnessShowComponent;
import com.belneria.spad.spadmobile.UI.CustomToast;
import com.belneria.spad.spadmobile.UI.DimComponent;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.UI.FanControlComponent;
import com.belneria.spad.spadmobile.UI.FloorHeatingComponent;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.HumidityComponent;
import com.belneria.spad.spadmobile.UI.HumidityShowComponent;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.MediaPlayerComponent;
import com.belneria.spad.spadmobile.UI.PushPullComponent;
import com.belneria.spad.spadmobile.UI.RainShowComponent;
import com.belneria.spad.spadmobile.UI.ReadOnlyComponent;
import com.belneria.spad.spadmobile.UI.ScenariosComponent;
import com.belneria.spad.spadmobile.UI.Security;
import com.belneria.spad.spadmobile.UI.SpadAccount;
import com.belneria.spad.spadmobile.UI.SwingControlComponent;
import com.belneria.spad.spadmobile.UI.SwitchComponent;
import com.belneria.spad.spadmobile.UI.TemperatureShowComponent;
import com.belneria.spad.spadmobile.UI.TermostatModeComponent;
import com.belneria.spad.spadmobile.UI.ThermostatComponent;
import com.belneria.spad.spadmobile.UI.VolumeComponent;
import com.belneria.spad.spadmobile.UI.WindShowComponent;
import com.belneria.spad.spadmobile.util.UpCatcher;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Registers itself in onCreate as the IMessageListener for a set of command names, so one instance
 * both sends requests and handles the matching replies and pushes. Static fields and getInstance
 * let UI classes reach shared state without holding a Context.
 */
public class SPadMobile extends Application implements IMessageListener {

    private static final String TAG = "SPM_SpadMobile";
    /**
     * Idle time in seconds after which pool threads above the core size of the shared executor
     * below are allowed to end.
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * Preference wrapper created in onCreate. Account, position, locale and KNX-mode lookups all
     * read through it, so the static helpers that use it throw a NullPointerException if called
     * before onCreate has run.
     */
    public static UpCatcher upCatcher;
    public static boolean debug;
    private static MyNotificationManager myNotificationManager;
    /**
     * Static so it is shared by all callers; it is replaced whenever InitializeSipManager runs
     * with ForceRun or for the first time.
     */
    private static SipManager sipManager;

    /**
     * Port value handed out by GetHostSendPort; nothing in this class changes it after
     * construction.
     */
    private int HostSendPort = 4446;
    private SocketReceiver socketReceiverService;
    /**
     * Created by InitializeSocketReceiverService; this class never acquires or releases it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Set in onCreate and returned by getInstance, so getInstance returns null until the
     * Application has been created.
     */
    private static SPadMobile app;
    /**
     * Single Gson instance used to read and write the accounts JSON array stored under
     * PREFSPADACCOUNTS.
     */
    public static Gson gson = new Gson();
    /**
     * Home screen reference used by the door and toast handlers. Calls on it are wrapped in try
     * blocks, so a missing screen only prints a stack trace.
     */
    public static Home home;

    public static boolean registeredToSIP = false;
    public static boolean StateSIP = false;
    public static RequestQueue requestQueue;
    /**
     * Recomputed in onCreate as isKatzchenMode || isMioMode. Since onCreate sets both of those to
     * false just before, it ends up false after start-up.
     */
    public static boolean isEliteMode = false;
    public static boolean isKatzchenMode = false;
    public static boolean isMioMode = false;
    /**
     * Preference keys. The first holds all accounts as one Gson JSON array. The second holds the
     * selected account's list index as a decimal string, where "-1" means none is selected.
     */
    public static String PREFSPADACCOUNTS = "prefSpadAccounts";
    public static String PREFCURRSPADPOSOFLIST = "prefCurrSpadPosOfList";
    /**
     * Filled in onCreate with four drawable ids, in a fixed order that callers can index into.
     */
    public static int[] spadIcons;
    /**
     * In-memory cache of the accounts. It is refilled from preferences by getPrefSpadAccounts and
     * written back by updateSpadAccounts. The stored current position is an index into this list,
     * so removing or reordering entries must be followed by resetting that position.
     */
    private ArrayList<SpadAccount> spadAccounts = new ArrayList<>();

    /**
     * Reloads the cache from the stored JSON and also returns a separate list holding the same
     * SpadAccount objects. When nothing is stored (empty string), both lists end up empty.
     * Malformed JSON makes Gson throw to the caller.
     */
    public ArrayList<SpadAccount> getPrefSpadAccounts() {
        ArrayList<SpadAccount> result = new ArrayList<>();
        // Clearing first keeps a second call from appending the stored accounts twice.
        spadAccounts.clear();
        String spadAccountsStr = upCatcher.getString(PREFSPADACCOUNTS, "");
        if (!spadAccountsStr.equals("")) {
            if (spadAccountsStr.length() > 0) {
                // One parsed array feeds both lists. Changing a field on a returned account
                // therefore also changes the cached one, but adding to or removing from the
                // returned list does not touch the cache.
                SpadAccount[] spadAccArray = gson.fromJson(spadAccountsStr, SpadAccount[].class);
                spadAccounts.addAll(Arrays.asList(spadAccArray));
                result.addAll(Arrays.asList(spadAccArray));
            }
        } else {
            spadAccounts.clear();
        }
        return result;
    }

    /**
     * Parses the stored index and falls back to "-1" when none was saved. A stored value that is
     * not a decimal integer makes Integer.valueOf throw NumberFormatException.
     */
    public static int getCurrentSpadPosOfList() {
        return Integer.valueOf(upCatcher.getString(PREFCURRSPADPOSOFLIST, "-1"));
    }

    /**
     * Returns null when no account is selected; otherwise returns the cached account at the stored
     * index.
     */
    public static SpadAccount getCurrentSpadAccount() {
        if (getCurrentSpadPosOfList() == -1)
            return null;


        // An out-of-range index, for example a stored 3 left over after the list shrank to two
        // accounts, lands in the catch below.
        try {
            return SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // Resets the selection to the first account, starts the Welcome screen again, and then
            // retries with index 0. The retry needs at least one cached account.
            setCurrentSpadPosOfList(0);
            restartApplication();
            return SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList());
        }

    }


    /**
     * Stored as a string so that getCurrentSpadPosOfList can parse it back with the same key.
     */
    public static void setCurrentSpadPosOfList(int spad_pos) {
        upCatcher.putString(PREFCURRSPADPOSOFLIST, String.valueOf(spad_pos));
    }


    /**
     * Serialises the whole cache and overwrites the previous JSON. Call it after adding, removing
     * or editing any account, or the change is lost on the next getPrefSpadAccounts.
     */
    public void updateSpadAccounts() {
        upCatcher.putString(PREFSPADACCOUNTS, gson.toJson(spadAccounts));
    }

    /**
     * Returns the live cache, not a copy. Edits made by callers are seen by every method here and
     * are what updateSpadAccounts persists.
     */
    public ArrayList<SpadAccount> getSpadAccounts() {
        return spadAccounts;
    }


    /**
     * Builds the shared services in a fixed order. Crash reporting and the preference wrapper come
     * first, then the HTTP queue and the saved accounts, then message routing, network monitoring
     * and the periodic connection test. Later steps read preferences and accounts, so the order
     * matters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        isKatzchenMode = false;
        isMioMode = false;

        // With both flags set to false just above, this always yields false.
        isEliteMode = isKatzchenMode || isMioMode;

        // Crash reporting is switched on explicitly (disabled(false)) before any other set-up, so
        // failures later in onCreate are reported.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled( false ).build();
        Fabric.with(this, new Crashlytics.Builder().core( core ).build() );
        // Both the instance and the preference wrapper must exist before the connectivity check
        // and the account load below, which reach them through getInstance and upCatcher.
        app = this;
        upCatcher = new UpCatcher(this);
        Log.i(TAG, "onCreate()->checkInternetConnection()");
        // Runs the initial internet check before any message is built.
        ConnectivityManager.checkInternetConnection(false);

        // Volley queue with no response cache, sending over HttpURLConnection. It is started here
        // so that requests added later by other classes are processed.
        NoCache cache = new NoCache();
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();

        // Loads accounts before the timer decision below and before any createMessage call, both
        // of which read the cache.
        getPrefSpadAccounts();

        spadIcons = new int[]{R.drawable.smart_homo_icon, R.drawable.profilehotel, R.drawable.profileoffice, R.drawable.profilerezidanss};

        // Replaces the list created at field initialisation with a fresh one, so favourites start
        // empty on each process start.
        favoriteComponents = new ArrayList<>();
        // The manager must exist before the listener registrations below. Each call binds one
        // incoming command name to MessageReceived, and the trailing 0 is passed through
        // unchanged.
        communicationManager = new CommunicationManager();
        Log.i(TAG, "onCreate()->AddMessageListener()");
        communicationManager.AddMessageListener("SmartHomeDataChange", this, 0);
        communicationManager.AddMessageListener("SmartHomeScenarioChange", this, 0);
        communicationManager.AddMessageListener("SetConfiguration", this, 0);
        communicationManager.AddMessageListener("SetComponentValues", this, 0);
        communicationManager.AddMessageListener("SetAlarmSystemStatus", this, 0);

        communicationManager.AddMessageListener("SecurityNotification", this, 0);
        communicationManager.AddMessageListener("ResponseNotification", this, 0);
        communicationManager.AddMessageListener("ConfigurationUpdate", this, 0);
        communicationManager.AddMessageListener("SetMessages", this, 0);
        communicationManager.AddMessageListener("SetContacts", this, 0);
        communicationManager.AddMessageListener("SetServices", this, 0);
        communicationManager.AddMessageListener("SetMediaList", this, 0);
        communicationManager.AddMessageListener("SetServiceReceipts", this, 0);
        communicationManager.AddMessageListener("MessageRefreshRequired", this, 0);
        communicationManager.AddMessageListener("RemoveThisSpad", this, 0);
        communicationManager.AddMessageListener("NotAnsweredCall", this, 0);

        communicationManager.AddMessageListener("Toast", this, 0);
        communicationManager.AddMessageListener("ConnectionTest", this, 0);

        communicationManager.AddMessageListener("SendDeviceId", this, 0);

        communicationManager.AddMessageListener("AddSIPNotificationListener", this, 0);
        communicationManager.AddMessageListener("RemoveSIPNotificationListener", this, 0);
        communicationManager.AddMessageListener("AddNotificationListener", this, 0);
        communicationManager.AddMessageListener("RemoveNotificationListener", this, 0);

        // The new instance is not kept; anything it needs to start happens inside its constructor.
        new WebSocketService();

        // Creates the GPIO manager once and keeps it, unlike the getter, which builds an unstored
        // one when this field is null.
        if (gpioManager == null) {
            gpioManager = new GPIOManager();
        }

        // Registers the network callbacks on API 21 and above; on older APIs the call returns at
        // once.
        registerConnectivityNetworkMonitorForAPI21AndUp();


        if (getInstance().getKnxMode() != KnxMode.IPKNXController) {
            checkP2pConnectionsTimerSchedule();
        }

        // Security receives GPIO input events from here on. This goes through the getter, which
        // returns the manager stored just above.
        getInstance().getGPIOManager().addInputListener(Security.getInstance());

    }

    /**
     * Created in onCreate; every send in this class goes through it, and it delivers the
     * registered commands back to MessageReceived.
     */
    private CommunicationManager communicationManager;

    /**
     * Static accessor for the instance stored in onCreate; it is null before onCreate has run.
     */
    public static SPadMobile getInstance() {
        return app;
    }

    public CommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    /**
     * Last known alarm system state. It is set through SetAlarmSystemStatus or by the incoming
     * "SetAlarmSystemStatus" message.
     */
    private boolean AlarmSystemStatus = false;

    public boolean GetAlarmSystemStatus() {
        return AlarmSystemStatus;
    }

    public void SetAlarmSystemStatus(boolean v) {
        this.AlarmSystemStatus = v;
    }

    private boolean notificationManagerInitialized = false;

    public MyNotificationManager GetNotificationManager() {
        return myNotificationManager;
    }

    /**
     * Creates the shared static notification manager on the first call. Later calls only replace
     * it when ForceRun is true, and the replacement is then seen by every caller.
     */
    public void InitializeNotificationManager(boolean ForceRun) {
        if (!notificationManagerInitialized || ForceRun) {
            myNotificationManager = new MyNotificationManager();
            notificationManagerInitialized = true;
        }
    }

    private boolean sipManagerInitialized = false;

    /**
     * Same first-time-or-forced rule as the notification manager. The configuration import at
     * SetConfiguration forces a rebuild when it reports imported settings.
     */
    public void InitializeSipManager(boolean ForceRun) {
        if (!sipManagerInitialized || ForceRun) {
            sipManager = new SipManager(this);
            sipManagerInitialized = true;
        }
    }

    private boolean messageTransferServiceInitialized = false;
    private MessageTransferServiceListener messageTransferServiceListener;

    /**
     * Creates the cloud message listener on the first run, or on any forced run when none exists
     * yet. On every call it starts short listening when the status is CloudHost and stops it for
     * any other status. The else branch lets repeated calls follow status changes without
     * rebuilding anything.
     */
    public void InitializeMessageTransferService(boolean ForceRun) {

        if (!messageTransferServiceInitialized || ForceRun) {
            if (messageTransferServiceListener == null) {
                messageTransferServiceListener = new MessageTransferServiceListener();
            }

            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost)
                messageTransferServiceListener.startListeningShort();
            else
                messageTransferServiceListener.stopListeningShort();

            messageTransferServiceInitialized = true;
        } else {


            if (messageTransferServiceListener != null) {
                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost)
                    messageTransferServiceListener.startListeningShort();
                else
                    messageTransferServiceListener.stopListeningShort();
            }
        }


    }

    public MessageTransferServiceListener GetMessageTransferServiceListener() {
        return messageTransferServiceListener;
    }

    /**
     * Accessor named after the type it returns; it returns null until InitializeSipManager has
     * run.
     */
    public SipManager SipManager() {
        return sipManager;
    }

    private GPIOManager gpioManager;

    /**
     * When the field is null, a new manager is built and returned without being stored, so each
     * such call gets a different instance.
     */
    public GPIOManager getGPIOManager() {
        if (gpioManager != null)
            return gpioManager;
        return new GPIOManager();
    }


    private KNXManager knx_manager;

    /**
     * When knx_manager is null, a new KNXManager is built and returned without being stored, so
     * repeated calls then return different objects.
     */
    public KNXManager getKNXManager() {
        if (knx_manager != null)
            return knx_manager;
        return new KNXManager();
    }

    /**
     * Static guard, so the socket receiver set-up below runs at most once per process.
     */
    private static boolean socketReceiverServiceInitialized = false;

    /**
     * Starts the socket listener and prepares a wake lock the first time it is called; later calls
     * return at once. The receiver is created only if the service binding has not already supplied
     * one.
     */
    public void InitializeSocketReceiverService() {
        Log.i(TAG, "InitializeSocketReceiverService()");
        if (socketReceiverServiceInitialized)
            return;

        if (socketReceiverService == null) {
            socketReceiverService = new SocketReceiver();
        }
        socketReceiverService.StartListening();

        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on once the lock is acquired.
        // Here it is only created and stored, and the literal "TAG" is its tag.
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        int levelAndFlags = PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP;
        wakeLock = pm.newWakeLock(levelAndFlags, "TAG");

        socketReceiverServiceInitialized = true;
    }

    /**
     * Keeps socketReceiverService pointing at the bound service's instance through its MyBinder,
     * and clears it on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SocketReceiver.MyBinder myBinder = (SocketReceiver.MyBinder) service;
            socketReceiverService = myBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            socketReceiverService = null;
        }
    };



    /**
     * Returns the host id of the selected account, or null when no accounts are cached. With
     * accounts present, the stored position must be a valid index, or get throws.
     */
    public String GetLocalHostIp() {

        if (!spadAccounts.isEmpty()) {
            if (BuildConfig.DEBUG) {
                return spadAccounts.get(getCurrentSpadPosOfList()).getHostId();
            } else {
                return spadAccounts.get(getCurrentSpadPosOfList()).getHostId();
            }
        } else {
            return null;
        }

    }



    public int GetHostSendPort() {
        return HostSendPort;
    }


    /**
     * These lists are replaced rather than cleared by LoadSmartHomeDataFromDB, SetConfiguration
     * and the setters. A caller holding a reference from GetRooms or GetScenarios can therefore
     * keep reading an older list.
     */
    private List<Room> rooms = new ArrayList<>();
    private List<Floor> floors = new ArrayList<>();
    private List<Scenario> scenarios = new ArrayList<>();
    /**
     * Filled as components and scenarios are loaded, by AddFavoriteComponent, and emptied by
     * Clear.
     */
    private List<IComponentUI> favoriteComponents = new ArrayList<>();

    public List<Room> GetRooms() {
        return rooms;
    }

    public List<Floor> GetFloors() {
        return floors;
    }

    public List<Scenario> GetScenarios() {
        return scenarios;
    }

    public List<IComponentUI> GetFavoriteComponents() {
        return favoriteComponents;
    }

    public void AddFavoriteComponent(IComponentUI componentUI) {
        favoriteComponents.add(componentUI);
    }

    /**
     * Removes the first entry that equals the given widget; nothing happens if it is not present.
     */
    public void RemoveFavoriteComponent(IComponentUI componentUI) {
        favoriteComponents.remove(componentUI);
    }

    /**
     * Load state. 0 means never requested. InitializeSmartHomeData sets it to 2 when it starts a
     * request, and finishLoading sets it to 1 once data is in memory.
     */
    private int SmartHomeDataInitializeStatus = 0;

    public int SmartHomeDataInitializeStatus() {
        return SmartHomeDataInitializeStatus;
    }

    public void setSmartHomeDataInitializeStatus(int value) {
        SmartHomeDataInitializeStatus = value;
    }

    /**
     * Asks the controller for its full configuration unless data is already loaded (status 1) or
     * force is set. With no accounts, only the status changes, to 2.
     */
    public void InitializeSmartHomeData(boolean force) {
        Log.i(TAG, "InitializeSmartHomeData(" + force + ")");

        if (SmartHomeDataInitializeStatus != 1 || force) {
            SmartHomeDataInitializeStatus = 2;
            if (!spadAccounts.isEmpty()) {


                // Opens a fresh DbHelper to count stored room components. A non-empty database
                // with force false leaves the status at 2 and sends nothing, on the expectation
                // that data will come from the database instead.
                long roomComponentCount = new DbHelper(this).getRoomComponentRuntimeDao().countOf();

                // For example, on a first launch the count is 0 and the configuration is
                // requested. On a later launch with 40 stored components, only force triggers a
                // request.
                if (roomComponentCount == 0 || force) {
                    // The three requests go out back to back without waiting for each other. Their
                    // replies arrive separately in MessageReceived as SetConfiguration,
                    // SetComponentValues and SetScenariosValues.
                    Message msg = createMessage("GetConfiguration", "-");
                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetConfigurationTimeout, this);
                    GetComponentValues();
                    GetScenariosValues();
                }

            }
        }
    }

    /**
     * All the simple fetchers below follow one pattern. With at least one account, they send the
     * named command with the placeholder value "-" and the component-value timeout, and
     * MessageReceived handles the reply through this instance.
     */
    public void GetContacts() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetContacts", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }

    public void GetMessages() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetMessages", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }

    public void GetMediaList() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetMediaList", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }


    /**
     * Set by OpenDoorKNX to 1, 2, 4 or 8 depending on which output command was chosen; any other
     * command leaves it unchanged.
     */
    public static int OpenDoorValue = 0;

    /**
     * The caller argument is ignored, and the same shared executor is returned every time.
     */
    public static Executor getmTHREAD_POOL_EXECUTOR(String caller) {
        return mTHREAD_POOL_EXECUTOR;
    }

    /**
     * Pool sizing follows the processor count. For example, with 4 processors the core size is 5
     * and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, using an atomic counter that is
     * never reset.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * The queue holds at most 128 waiting tasks. ThreadPoolExecutor starts threads beyond the core
     * size only once this queue is full, and with the default policy it rejects tasks when the
     * maximum threads are busy and the queue is full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(128);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor mTHREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory);

    /**
     * Listener set through OpenListener; OpenDoorKNX replaces it each time it runs.
     */
    public OutputOpendoorListener doorOpenListener;

    /**
     * Callback that receives a door command value; OpenDoorKNX installs one that shows a toast for
     * any non-zero value.
     */
    public interface OutputOpendoorListener {
        public void doorListener(int doorCommand);
    }

    /**
     * Sends an "OpenDoor" command with the device id, door name and its configured command, then
     * closes the door-choice dialog and starts the opening animation. Nothing happens with no
     * accounts.
     */
    public void OpenDoor(final Home.DoorObject doorName) {
        Log.e(TAG, "OpenDoor()");
        if (!spadAccounts.isEmpty()) {
            JSONObject values = new JSONObject();
            try {
                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                values.put("DoorName", doorName.name);
                values.put("OpenDoorCommand", doorName.openDoorcCommand);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If one of the puts above failed, the partly filled object is still sent.
            Message msg = createMessage("OpenDoor", values.toString());
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
            // The dialog and animation calls each sit in their own try, so a missing Home screen
            // does not stop the other call.
            try {
                home.getChooseDoorDialog().cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                home.startOpenDoorAnim();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void OpenListener(OutputOpendoorListener doorOpenListener) {
        this.doorOpenListener = doorOpenListener;
    }

    /**
     * Sends the door-open frame over MQTT for a KNX controller, then sends the same frame again
     * after about two seconds with index 4 cleared. The calling thread is blocked for that wait,
     * so this should not run on the UI thread.
     */
    public void OpenDoorKNX(final Home.DoorObject doorObject) {
        Log.e(TAG, "OpenDoorKNX()");

        // Fourteen-byte frame template. The branches below overwrite indexes 2 to 4, and every
        // other byte is sent exactly as written here.
        byte[] outputFrame = {0x02, 0x5, 0x0, 0x00, 0x00, 0x00, 0x00, 0xd, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};

        Log.e(TAG, "Kapılar : " + doorObject.name + " - " + doorObject.openDoorcCommand + "  - " + doorObject.number);

        // Maps "#Output0" through "#Output3" to the values 1, 2, 4 and 8, written both to
        // OpenDoorValue and to index 3. Any other command string leaves the template unchanged,
        // and it is still sent.
        if (doorObject.openDoorcCommand.equals("#Output0")) {

            OpenDoorValue = 1;
            outputFrame[2] = 0x0;
            outputFrame[3] = 0x1;

            outputFrame[4] = 0x8;

        } else if (doorObject.openDoorcCommand.equals("#Output1")) {

            OpenDoorValue = 2;
            outputFrame[2] = 0x0;
            outputFrame[3] = 0x2;

            outputFrame[4] = 0x8;

        } else if (doorObject.openDoorcCommand.equals("#Output2")) {

            OpenDoorValue = 4;
            outputFrame[2] = 0x0;
            outputFrame[3] = 0x4;

            outputFrame[4] = 0x8;

        } else if (doorObject.openDoorcCommand.equals("#Output3")) {

            OpenDoorValue = 8;
            outputFrame[2] = 0x0;
            outputFrame[3] = 0x8;

            outputFrame[4] = 0x8;

        }

        CloudServiceCall.SendMQTT(outputFrame);

        // The dialog and animation work is posted to the UI thread, because this method itself
        // goes on to block for two seconds.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    SPadMobile.home.getChooseDoorDialog().cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    home.startOpenDoorAnim();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // wait(2000) holds this object's monitor only while waiting. It returns after about two
        // seconds, or earlier if notify is called on the instance. If the thread is interrupted,
        // the second frame is skipped.
        try {
            synchronized (this) {
                wait(2000);
            }
            outputFrame[4] = 0x0;
            CloudServiceCall.SendMQTT(outputFrame);


        } catch (InterruptedException e) {
        }

        // The listener is installed only after both frames are sent. It shows a ten-second info
        // toast with the door name whenever it is called with a non-zero command.
        OpenListener(new OutputOpendoorListener() {
            @Override
            public void doorListener(int doorCommand) {

                if (doorCommand != 0) {
                    new CustomToast().show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, ExtendedActionBarActivity.getInstance().getString(R.string.door_open_process), doorObject.name, 10000, null);
                }

            }
        });


    }

    public void GetServices() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetServices", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }

    public void GetServiceReceipts() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetServiceReceipts", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }

    /**
     * Sends the "GetAppointments" command; its reply arrives as "SetAppointments".
     */
    public void GetServiceAppointments() {
        if (!spadAccounts.isEmpty()) {
            Message msg = createMessage("GetAppointments", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }


    /**
     * Marks a component-values request as outstanding with 2; the "SetComponentValues" handler
     * sets it to 1 when a reply arrives.
     */
    public static int lastReqStatsGetCompVals = 2;

    public void GetComponentValues() {

        if (!spadAccounts.isEmpty()) {
            lastReqStatsGetCompVals = 2;
            Message msg = createMessage("GetComponentValues", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }

    /**
     * Same 2 (sent) and 1 (answered) scheme for scenario values, set to 1 by the
     * "SetScenariosValues" handler.
     */
    public static int lastReqStatsGetScenVals = 2;

    public void GetScenariosValues() {

        if (!spadAccounts.isEmpty()) {
            lastReqStatsGetScenVals = 2;
            Message msg = createMessage("GetScenariosValues", "-");
            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, this);
        }
    }


    /**
     * Builds a UI widget for each supported component of each room and attaches it to its Room.
     * Only rooms with at least one supported component are returned. Components come either from
     * the database (isDatabase true) or from the Room objects themselves.
     */
    public List<Room> LoadRoomComponents(List<Room> roomList, boolean isDatabase) {
        Log.i(TAG, "LoadRoomComponents()");

        // One DAO is opened for the whole call and used only when isDatabase is true.
        RuntimeExceptionDao<RoomComponent, Integer> roomComponentDao = new DbHelper(this).getRoomComponentRuntimeDao();
        List<Room> returnRooms = new ArrayList<>();

        for (Room item : roomList) {
            // The try covers one room at a time, so a failing room is logged and skipped while the
            // rest still load.
            try {

                boolean roomVisible = false;
                List<IComponentUI> components = new ArrayList<>();

                List<RoomComponent> roomComponents;
                // The database query is ordered by the "index" column and filtered by the room
                // foreign key; the other branch keeps whatever order the imported Room holds.
                if (isDatabase)
                    roomComponents = roomComponentDao.queryBuilder().orderBy("index", true).where().eq("room", item.getId()).query();
                else
                    roomComponents = item.getComponents();

                for (RoomComponent component : roomComponents) {
                    // Each component gets a back-reference to its room before its widget is built.
                    component.setRoomInfo(item);

                    // Only the types listed here produce widgets. A room whose components are all
                    // of other types does not become visible and is left out of the result.
                    if (component.getType() == ComponentType.ON_OFF.ordinal() ||
                            component.getType() == ComponentType.DIM.ordinal() ||
                            component.getType() == ComponentType.BLIND_CONTROL.ordinal() ||
                            component.getType() == ComponentType.BLIND_ONLY_LONG_CONTROL.ordinal() ||
                            component.getType() == ComponentType.TERMOSTAT_CONTROL.ordinal() ||
                            component.getType() == ComponentType.TEMPERATURE_INFO_CONTROL.ordinal() ||
                            component.getType() == ComponentType.FAN_CONTROL.ordinal() ||
                            component.getType() == ComponentType.OUTPUT1.ordinal() ||
                            component.getType() == ComponentType.OUTPUT2.ordinal() ||
                            component.getType() == ComponentType.OUTPUT3.ordinal() ||
                            component.getType() == ComponentType.OUTPUT4.ordinal() ||
                            component.getType() == ComponentType.HEAT_COOL.ordinal() ||
                            component.getType() == ComponentType.VOLUME_CONTROL.ordinal() ||
                            component.getType() == ComponentType.MEDIA_CONTROL.ordinal() ||
                            component.getType() == ComponentType.TERMOSTAT_MODE.ordinal() ||
                            component.getType() == ComponentType.WIND_INFO.ordinal() ||
                            component.getType() == ComponentType.BRIGHNETSS_INFO.ordinal() ||
                            component.getType() == ComponentType.RAIN_INFO.ordinal() ||
                            component.getType() == ComponentType.FLOOR_HEATING.ordinal() ||
                            component.getType() == ComponentType.PUSH_PULL.ordinal() ||
                            component.getType() == ComponentType.HUMIDITY_CONTROL.ordinal() ||
                            component.getType() == ComponentType.HUMIDITY_INFO.ordinal() ||
                            component.getType() == ComponentType.SWING_CONTROL.ordinal() ||
                            component.getType() == ComponentType.BLIND_ACTUATOR_CONTROL.ordinal() ||
                            component.getType() == ComponentType.CENTRAL_ON_OFF.ordinal() ||
                            component.getType() == ComponentType.ON_OFF_READ_ONLY.ordinal()
                            ) {

                        // Plain switches, the four outputs, heat/cool and central on/off all share
                        // the same switch widget.
                        if (component.getType() == ComponentType.ON_OFF.ordinal() ||
                                component.getType() == ComponentType.OUTPUT1.ordinal() ||
                                component.getType() == ComponentType.OUTPUT2.ordinal() ||
                                component.getType() == ComponentType.OUTPUT3.ordinal() ||
                                component.getType() == ComponentType.OUTPUT4.ordinal() ||
                                component.getType() == ComponentType.HEAT_COOL.ordinal() ||
                                component.getType() == ComponentType.CENTRAL_ON_OFF.ordinal()) {
                            SwitchComponent switchComponent = new SwitchComponent();
                            switchComponent.setRoomComponent(component);
                            component.setComponentUI(switchComponent);
                            components.add(switchComponent);
                        } else if (component.getType() == ComponentType.ON_OFF_READ_ONLY.ordinal()) {
                            ReadOnlyComponent readOnlyComponent = new ReadOnlyComponent();
                            readOnlyComponent.setRoomComponent(component);
                            component.setComponentUI(readOnlyComponent);
                            components.add(readOnlyComponent);

                        } else if (component.getType() == ComponentType.BLIND_ACTUATOR_CONTROL.ordinal()) {
                            BlindActuatorComponent blindComponent = new BlindActuatorComponent();
                            blindComponent.setRoomComponent(component);
                            component.setComponentUI(blindComponent);
                            components.add(blindComponent);
                        } else if (component.getType() == ComponentType.DIM.ordinal()) {
                            DimComponent dimComponent = new DimComponent();
                            dimComponent.setRoomComponent(component);
                            component.setComponentUI(dimComponent);
                            components.add(dimComponent);
                        } else if (component.getType() == ComponentType.BLIND_CONTROL.ordinal() || component.getType() == ComponentType.BLIND_ONLY_LONG_CONTROL.ordinal()) {
                            BlindComponent blindComponent = new BlindComponent();
                            blindComponent.setRoomComponent(component);
                            component.setComponentUI(blindComponent);
                            components.add(blindComponent);
                        } else if (component.getType() == ComponentType.TERMOSTAT_CONTROL.ordinal()) {

                            // Gives the current thread a Looper before a thermostat widget is
                            // built. The null check is needed because Looper.prepare throws when
                            // the thread already has one.
                            if (Looper.myLooper() == null)
                                Looper.prepare();

                            ThermostatComponent thermostatComponent = new ThermostatComponent();
                            thermostatComponent.setRoomComponent(component);
                            component.setComponentUI(thermostatComponent);
                            components.add(thermostatComponent);
                        } else if (component.getType() == ComponentType.TEMPERATURE_INFO_CONTROL.ordinal()) {

                            TemperatureShowComponent temperatureShowComponent = new TemperatureShowComponent();
                            temperatureShowComponent.setRoomComponent(component);
                            component.setComponentUI(temperatureShowComponent);
                            components.add(temperatureShowComponent);
                        } else if (component.getType() == ComponentType.FAN_CONTROL.ordinal()) {

                            FanControlComponent fanControlComponent = new FanControlComponent();
                            fanControlComponent.setRoomComponent(component);
                            component.setComponentUI(fanControlComponent);
                            components.add(fanControlComponent);
                        } else if (component.getType() == ComponentType.VOLUME_CONTROL.ordinal()) {

                            VolumeComponent volumeComponent = new VolumeComponent();
                            volumeComponent.setRoomComponent(component);
                            component.setComponentUI(volumeComponent);
                            components.add(volumeComponent);
                        } else if (component.getType() == ComponentType.MEDIA_CONTROL.ordinal()) {

                            MediaPlayerComponent mediaPlayerComponent = new MediaPlayerComponent();
                            mediaPlayerComponent.setRoomComponent(component);
                            component.setComponentUI(mediaPlayerComponent);
                            components.add(mediaPlayerComponent);
                        } else if (component.getType() == ComponentType.TERMOSTAT_MODE.ordinal()) {

                            TermostatModeComponent termostatModeComponent = new TermostatModeComponent();
                            termostatModeComponent.setRoomComponent(component);
                            component.setComponentUI(termostatModeComponent);
                            components.add(termostatModeComponent);
                        } else if (component.getType() == ComponentType.WIND_INFO.ordinal()) {

                            WindShowComponent windShowComponent = new WindShowComponent();
                            windShowComponent.setRoomComponent(component);
                            component.setComponentUI(windShowComponent);
                            components.add(windShowComponent);
                        } else if (component.getType() == ComponentType.BRIGHNETSS_INFO.ordinal()) {

                            BrightnessShowComponent brightnessShowComponent = new BrightnessShowComponent();
                            brightnessShowComponent.setRoomComponent(component);
                            component.setComponentUI(brightnessShowComponent);
                            components.add(brightnessShowComponent);
                        } else if (component.getType() == ComponentType.RAIN_INFO.ordinal()) {

                            RainShowComponent rainShowComponent = new RainShowComponent();
                            rainShowComponent.setRoomComponent(component);
                            component.setComponentUI(rainShowComponent);
                            components.add(rainShowComponent);
                        } else if (component.getType() == ComponentType.FLOOR_HEATING.ordinal()) {

                            FloorHeatingComponent floorHeatingComponent = new FloorHeatingComponent();
                            floorHeatingComponent.setRoomComponent(component);
                            component.setComponentUI(floorHeatingComponent);
                            components.add(floorHeatingComponent);
                        } else if (component.getType() == ComponentType.PUSH_PULL.ordinal()) {

                            PushPullComponent pushPullComponent = new PushPullComponent();
                            pushPullComponent.setRoomComponent(component);
                            component.setComponentUI(pushPullComponent);
                            components.add(pushPullComponent);
                        } else if (component.getType() == ComponentType.HUMIDITY_CONTROL.ordinal()) {

                            // Same Looper guard as for thermostats, applied before building a
                            // humidity widget.
                            if (Looper.myLooper() == null)
                                Looper.prepare();

                            HumidityComponent humidityComponent = new HumidityComponent();
                            humidityComponent.setRoomComponent(component);
                            component.setComponentUI(humidityComponent);
                            components.add(humidityComponent);
                        } else if (component.getType() == ComponentType.HUMIDITY_INFO.ordinal()) {

                            HumidityShowComponent humidityShowComponent = new HumidityShowComponent();
                            humidityShowComponent.setRoomComponent(component);
                            component.setComponentUI(humidityShowComponent);
                            components.add(humidityShowComponent);
                        } else if (component.getType() == ComponentType.SWING_CONTROL.ordinal()) {

                            SwingControlComponent swingControlComponent = new SwingControlComponent();
                            swingControlComponent.setRoomComponent(component);
                            component.setComponentUI(swingControlComponent);
                            components.add(swingControlComponent);
                        }

                        // Favourites are collected as they load, so the favourites list follows
                        // room order and then component order.
                        if (component.isFavorite()) {
                            AddFavoriteComponent(component.getComponentUI());
                        }
                        roomVisible = true;

                    }
                }
                // Reorders the widgets by module index, taking every 0 first, then 1, then 2, and
                // keeping the original order within each group. For example, module indexes [2, 0,
                // 1, 0] give 0, 0, 1, 2. A widget with any other module index is not attached.
                if (roomVisible) {

                    List<IComponentUI> componentsFinal = new ArrayList<>();

                    for (IComponentUI it : components) {
                        if (it.getRoomComponent().getModuleindex() == 0) {
                            componentsFinal.add(it);
                        }
                    }
                    for (IComponentUI it : components) {
                        if (it.getRoomComponent().getModuleindex() == 1) {
                            componentsFinal.add(it);
                        }
                    }
                    for (IComponentUI it : components) {
                        if (it.getRoomComponent().getModuleindex() == 2) {
                            componentsFinal.add(it);
                        }
                    }
                    // Appends to the Room's existing widget list; it does not clear it first.
                    for (IComponentUI it : componentsFinal) {
                        item.addUIComponent(it);
                    }
                    returnRooms.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnRooms;

    }

    /**
     * Wraps each scenario in a scenario widget backed by a made-up RoomComponent, so scenarios can
     * appear beside room components and in favourites. Any exception stops the loop, and only the
     * scenarios handled before it are returned.
     */
    public List<Scenario> LoadScenarioComponents(List<Scenario> scenarioList) {
        Log.i(TAG, "LoadScenarioComponents()");

        List<Scenario> returnScenarios = new ArrayList<>();

        try {

            for (Scenario scn : scenarioList) {

                ScenariosComponent scenariosComponent = new ScenariosComponent();
                scenariosComponent.SetScenario(scn);

                RoomComponent scenarioComponent = new RoomComponent();
                // Names longer than 20 characters are cut to their first 20. A 25-character name
                // keeps characters 0 to 19.
                if (scn.getName().length() > 20) {
                    scenarioComponent.setName(scn.getName().substring(0, 20));
                } else {
                    scenarioComponent.setName(scn.getName());
                }
                // The widget's component id comes from getOltpid, and its value is 1 while the
                // scenario is running and 0 otherwise.
                scenarioComponent.setId(scn.getOltpid());
                scenarioComponent.setFavorite(scn.isFavorite());
                scenarioComponent.setValue(scn.isRunning() ? 1 : 0);
                // A throwaway Room carrying a fixed label gives the widget its room name; it is
                // never stored or added to rooms.
                Room room = new Room();
                room.setName("Senaryo");
                scenarioComponent.setRoomInfo(room);

                scenariosComponent.setRoomComponent(scenarioComponent);

                scn.setComponentUI(scenariosComponent);
                if (scenarioComponent.isFavorite()) {
                    AddFavoriteComponent(scenariosComponent);
                }
                returnScenarios.add(scn);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return returnScenarios;
    }

    /**
     * True from StartLoading until finishLoading. It keeps a second StartLoading from clearing
     * data that is still being filled.
     */
    public boolean loading = false;

    /**
     * Clears the loaded data and marks loading as started, but only when no load is already
     * running.
     */
    public void StartLoading() {
        Log.i(TAG, "StartLoading()");
        if (!loading) {
            Clear();
            loading = true;
        }
    }

    private AlarmSwitchComponent alarmSwitchComponent = new AlarmSwitchComponent();


    /**
     * Empties rooms, scenarios and favourites and gives the alarm switch a fresh widget. Floors
     * are not cleared, so they are only replaced when new floors arrive.
     */
    public void Clear() {
        Log.i(TAG, "Clear()");
        alarmSwitchComponent = new AlarmSwitchComponent();
        rooms.clear();
        scenarios.clear();
        favoriteComponents.clear();
    }

    /**
     * Rebuilds everything in memory from the local database on the UI thread. It follows the same
     * StartLoading, then build, then finishLoading sequence as the SetConfiguration handler.
     */
    public void LoadSmartHomeDataFromDB() {
        Log.i(TAG, "LoadSmartHomeDataFromDB()");

        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "LoadSmartHomeDataFromDB()->StartLoading()");
                StartLoading();

                DbHelper dbHelper = new DbHelper(SPadMobile.this);
                RuntimeExceptionDao<Room, Integer> roomDao = dbHelper.getRoomRuntimeDao();
                RuntimeExceptionDao<Scenario, Integer> scenarioDao = dbHelper.getScenarioRuntimeDao();
                RuntimeExceptionDao<Floor, Integer> floorDao = dbHelper.getFloorRuntimeDao();


                List<Room> roomList = new ArrayList<>();
                try {
                    // Rooms and floors are both ordered by "index". If the room query throws,
                    // roomList stays empty and floors keeps its earlier value.
                    roomList = roomDao.queryBuilder().orderBy("index", true).query();
                    floors = floorDao.queryBuilder().orderBy("index", true).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                    Log.e(TAG, "SQL EXP ERROR : " + e.getSQLState());
                }

                // The database branch re-queries each room's components and drops rooms with no
                // supported component.
                rooms = LoadRoomComponents(roomList, true);

                List<Scenario> scenarioList = new ArrayList<>();
                try {
                    scenarioList = scenarioDao.queryBuilder().query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                scenarios = LoadScenarioComponents(scenarioList);

                Log.i(TAG, "LoadSmartHomeDataFromDB()->finishLoading()");
                // Marks the data as loaded (status 1) and hides the progress dialog even if the
                // queries above failed.
                finishLoading();

            }
        });


    }

    /**
     * Ends a load by setting the status to 1, hiding the progress dialog when an activity exists,
     * and allowing the next StartLoading to clear data again.
     */
    public void finishLoading() {
        Log.i(TAG, "finishLoading()");
        SmartHomeDataInitializeStatus = 1;

        if (ExtendedActionBarActivity.getInstance() != null)
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        loading = false;
    }


    /**
     * Persists a component on a new background thread with its own DbHelper. Two quick calls for
     * the same component are not ordered, so the later write can land first.
     */
    public void UpdateComponentValue(final RoomComponent component) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<RoomComponent, Integer> roomComponentDao = new DbHelper(getInstance()).getRoomComponentRuntimeDao();
                roomComponentDao.update(component);
            }
        });
        t.start();

    }

    /**
     * Redraws every attached widget. Dimmer widgets with the dim filter flag set are skipped and
     * only logged, so an in-progress dim change is not overwritten.
     */
    public void UpdateComponentUIs() {
        if (rooms != null) {
            for (Room room : rooms) {
                if (room.getUIComponents() != null) {
                    for (IComponentUI compUi : room.getUIComponents()) {
                        if (compUi.getRoomComponent().getType() == ComponentType.DIM.ordinal()) {

                            if (((DimComponent) compUi).isIsdimFilter()) {
                                Log.e(TAG, "dimverim update :  " + compUi.getRoomComponent().getValue());
                            } else {
                                compUi.UpdateScreen();
                            }
                        } else {
                            compUi.UpdateScreen();
                        }
                    }
                }
            }
        }
    }

    /**
     * For each scenario, starts a background database update and then redraws its widget straight
     * away, without waiting for the write.
     */
    public void UpdateScenarioUIs() {
        if (scenarios != null) {
            for (Scenario scenario : scenarios) {
                UpdateScenarioValue(scenario);
                scenario.getComponentUI().UpdateScreen();
            }
        }
    }

    public void UpdateScenarioValue(final Scenario scenario) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                RuntimeExceptionDao<Scenario, Integer> scenarioDao = new DbHelper(getInstance()).getScenarioRuntimeDao();
                scenarioDao.update(scenario);
            }
        });
        t.start();

    }

    /**
     * Builds an addressed message for the selected account. With status CloudHost, WebSocket or
     * Parse, it goes from this device's UUID to the account's device id; otherwise it goes from
     * this phone's wlan0 address to the account's host id. The selected position must be valid in
     * both cases.
     */
    public Message createMessage(String command, String value) {
        Message msg = new Message();

        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
            msg.setCloud(true);
            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
            // For example, with two accounts and stored position 1, the cloud message is addressed
            // to the second account's device id.
            msg.setTo(spadAccounts.get(getCurrentSpadPosOfList()).getDeviceId());
            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
        } else {
            msg.setCloud(false);
            // The wlan0 address is looked up each time; the boolean argument is passed to
            // NetworkHelper unchanged.
            msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
            msg.setTo(GetLocalHostIp());
            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
        }

        Command cmd = new Command();
        cmd.setCommand(command);
        cmd.setValue(value);
        msg.setCommand(cmd);
        // Every message gets a fresh random UUID as its id.
        msg.setId(UUID.randomUUID().toString());

        return msg;
    }

    /**
     * Lets the caller choose the transport and the receiver directly. The handlers use it to reply
     * to whichever controller sent the message, even when that is not the selected one.
     */
    public Message createMessage(String command, String value, boolean isCloud, String to) {
        Message msg = new Message();
        if (isCloud) {
            msg.setCloud(true);
            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
        } else {
            msg.setCloud(false);
            msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
        }
        msg.setTo(to);
        msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());

        Command cmd = new Command();
        cmd.setCommand(command);
        cmd.setValue(value);
        msg.setCommand(cmd);
        msg.setId(UUID.randomUUID().toString());

        return msg;
    }

    /**
     * Like the two-argument form, but the caller chooses cloud or local and the connection status
     * is not consulted.
     */
    public Message createMessage(String command, String value, boolean isCloud) {
        Message msg = new Message();
        if (isCloud) {
            msg.setCloud(true);
            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
            msg.setTo(spadAccounts.get(getCurrentSpadPosOfList()).getDeviceId());
            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
        } else {
            msg.setCloud(false);
            msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
            msg.setTo(GetLocalHostIp());
            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
        }

        Command cmd = new Command();
        cmd.setCommand(command);
        cmd.setValue(value);
        msg.setCommand(cmd);
        msg.setId(UUID.randomUUID().toString());

        return msg;
    }

    /**
     * Addressing only: no command, id or device id is set, so callers must set the command, and
     * usually the id, before sending.
     */
    public Message createMessage() {
        Message msg = new Message();

        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
            msg.setCloud(true);
            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
            msg.setTo(spadAccounts.get(getCurrentSpadPosOfList()).getDeviceId());
        } else {
            msg.setCloud(false);
            msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
            msg.setTo(GetLocalHostIp());
        }
        return msg;
    }

    /**
     * Sends "RunSmartHomeFunction" with type, id, value and an extra value. When no connection is
     * known yet (status None), building and sending are deferred to the connection check's
     * callback, which runs whatever status it reports.
     */
    public void SendSmartHomeFunction(final int type, final int id, final float value, final String extValue, final IMessageListener messageListener) {


        if (!spadAccounts.isEmpty()) {
            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                    @Override
                    public void ConnectionChanged(P2PConnectionStatus status) {
                        JSONObject values = new JSONObject();
                        try {

                            values.put("Type", type);
                            values.put("Id", id);
                            // The float is stored as a JSON number, so a value of 1 is sent as
                            // 1.0.
                            values.put("Value", value);
                            values.put("ExtValue", extValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = createMessage("RunSmartHomeFunction", values.toString());
                        communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);
                    }
                });

            } else {


                JSONObject values = new JSONObject();
                try {
                    values.put("Type", type);
                    values.put("Id", id);
                    values.put("Value", value);
                    values.put("ExtValue", extValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = createMessage("RunSmartHomeFunction", values.toString());
                communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);
            }
        }
    }

    /**
     * Same as the overload above but without the ExtValue field in the payload.
     */
    public void SendSmartHomeFunction(final int type, final int id, final float value, final IMessageListener messageListener) {

        if (!spadAccounts.isEmpty()) {
            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                    @Override
                    public void ConnectionChanged(P2PConnectionStatus status) {
                        JSONObject values = new JSONObject();
                        try {
                            values.put("Type", type);
                            values.put("Id", id);
                            values.put("Value", value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = createMessage("RunSmartHomeFunction", values.toString());
                        communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);
                    }
                });

            } else {

                JSONObject values = new JSONObject();
                try {
                    values.put("Type", type);
                    values.put("Id", id);
                    values.put("Value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = createMessage("RunSmartHomeFunction", values.toString());
                communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);
            }
        }
    }


    /**
     * Requests the alarm status on a new thread. The reply goes to the given listener, not to
     * MessageReceived.
     */
    public void GetAlarmStatus(final IMessageListener messageListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!spadAccounts.isEmpty()) {
                    try {
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                            ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                                @Override
                                public void ConnectionChanged(P2PConnectionStatus status) {
                                    final Message msg = createMessage("GetAlarmSystemStatus", "-");
                                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);


                                }
                            });

                        } else {
                            final Message msg = createMessage("GetAlarmSystemStatus", "-");
                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.SmartHomeFunctionResponseTimeout, messageListener);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Registers this phone with the selected controller for data-change pushes, sending its UUID,
     * model name and whether the link is cloud. The send does not wait for a reply (null
     * listener), and the schedule below repeats it.
     */
    public void AddSmartHomeDataChangeListener() {
        if (!spadAccounts.isEmpty()) {
            Log.i(TAG, "AddSmartHomeDataChangeListener()");
            try {
                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                    ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                        @Override
                        public void ConnectionChanged(P2PConnectionStatus status) {
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                values.put("DeviceName", Build.MODEL);
                                // isCloud is read inside the callback, after the connection check,
                                // so it reflects the status found then.
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    values.put("isCloud", true);
                                } else {
                                    values.put("isCloud", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = createMessage("AddSmartHomeDataListener", values.toString());
                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                        }
                    });

                } else {
                    JSONObject values = new JSONObject();
                    try {
                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                        values.put("DeviceName", Build.MODEL);
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                            values.put("isCloud", true);
                        } else {
                            values.put("isCloud", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = createMessage("AddSmartHomeDataListener", values.toString());
                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timer for the repeated listener registration; only the latest schedule is kept.
     */
    Timer scheduleTimer;

    /**
     * Re-registers for data-change pushes at once and then every 30 seconds. It does nothing in
     * IPKNXController mode or without accounts.
     */
    public void AddSmartHomeDataChangeListenerSchedule() {

        if (getInstance().getKnxMode() == KnxMode.IPKNXController) {
            return;
        }
        if (!spadAccounts.isEmpty()) {
            Log.i(TAG, "AddSmartHomeDataChangeListenerSchedule()");
            try {
                // Cancelling and purging the old timer keeps repeated calls from stacking several
                // 30-second loops.
                if (scheduleTimer != null) {
                    scheduleTimer.cancel();
                    scheduleTimer.purge();
                }

                scheduleTimer = new Timer();

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(TAG, "AddSmartHomeDataChangeListenerSchedule() schedule ->AddSmartHomeDataChangeListener()");
                        AddSmartHomeDataChangeListener();
                    }
                };
                scheduleTimer.schedule(timerTask, 0, 30 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Timer checkP2pConnectionsTimer;

    /**
     * Sends a "ConnectionTest" to the selected controller every 10 seconds, starting after one
     * minute. It is scheduled from onCreate only when accounts exist at start-up.
     */
    private void checkP2pConnectionsTimerSchedule() {
        if (!spadAccounts.isEmpty()) {
            Log.i(TAG, "checkP2pConnectionsTimerSchedule()");
            try {
                if (checkP2pConnectionsTimer != null) {
                    checkP2pConnectionsTimer.cancel();
                    checkP2pConnectionsTimer.purge();
                }

                checkP2pConnectionsTimer = new Timer();

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Checked on every tick, so the test stops being sent while the list is
                        // empty even though the timer keeps running.
                        if (!spadAccounts.isEmpty()) {
                            Log.i(TAG, "checkP2pConnectionsTimerSchedule() ->CommunicationManager().SendMessage(ConnectionTest)");
                            Message msg = SPadMobile.getInstance().createMessage("ConnectionTest", "-");
                            // Uses a 100 ms timeout and no listener; any reply lands in
                            // MessageReceived as a no-op "ConnectionTest" case.
                            SPadMobile.getInstance().getCommunicationManager().SendMessage(msg, 100, null);
                        }

                    }
                };
                checkP2pConnectionsTimer.schedule(timerTask, 60 * 1000, 10 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of AddSmartHomeDataChangeListener that sends "RemoveSmartHomeDataListener" with the
     * same payload. It does not stop the 30-second re-registration timer.
     */
    public void RemoveSmartHomeDataChangeListener() {
        if (!spadAccounts.isEmpty()) {
            try {
                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                    ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                        @Override
                        public void ConnectionChanged(P2PConnectionStatus status) {
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                values.put("DeviceName", Build.MODEL);
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    values.put("isCloud", true);
                                } else {
                                    values.put("isCloud", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = createMessage("RemoveSmartHomeDataListener", values.toString());
                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                        }
                    });

                } else {
                    JSONObject values = new JSONObject();
                    try {
                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                        values.put("DeviceName", Build.MODEL);
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                            values.put("isCloud", true);
                        } else {
                            values.put("isCloud", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = createMessage("RemoveSmartHomeDataListener", values.toString());
                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the given command name, with device id, model, transport flag and language, on a new
     * thread. It sends only when the selected account has notifications or calls enabled.
     */
    public void AddNotificationListener(final String notificationType) {


        new Thread(new Runnable() {
            @Override
            public void run() {


                if (!spadAccounts.isEmpty()) {
                    try {
                        if (getCurrentSpadAccount() != null && (getCurrentSpadAccount().isActiveNotifications() || getCurrentSpadAccount().isActiveCall())) {
                            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                                ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                                    @Override
                                    public void ConnectionChanged(P2PConnectionStatus status) {
                                        JSONObject values = new JSONObject();
                                        try {

                                            values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                            values.put("DeviceName", Build.MODEL);
                                            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                                values.put("isCloud", true);
                                            } else {
                                                values.put("isCloud", false);
                                            }
                                            // Language comes from the "locale" preference, with
                                            // the literal given here as the default.
                                            values.put("language", upCatcher.getString("locale", "tr"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Message msg = createMessage(notificationType, values.toString());
                                        communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                                    }
                                });

                            } else {
                                JSONObject values = new JSONObject();
                                try {
                                    values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    values.put("DeviceName", Build.MODEL);
                                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                        values.put("isCloud", true);
                                    } else {
                                        values.put("isCloud", false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                values.put("language", upCatcher.getString("locale", "tr"));

                                Message msg = createMessage(notificationType, values.toString());
                                communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Counterpart of AddNotificationListener without the account-flag check or the language field,
     * so it always sends when accounts exist.
     */
    public void RemoveNotificationListener(final String notificationType) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!spadAccounts.isEmpty()) {
                    try {
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                            ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                                @Override
                                public void ConnectionChanged(P2PConnectionStatus status) {
                                    JSONObject values = new JSONObject();
                                    try {

                                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                        values.put("DeviceName", Build.MODEL);
                                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                            values.put("isCloud", true);
                                        } else {
                                            values.put("isCloud", false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = createMessage(notificationType, values.toString());
                                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                                }
                            });

                        } else {
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                values.put("DeviceName", Build.MODEL);
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    values.put("isCloud", true);
                                } else {
                                    values.put("isCloud", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = createMessage(notificationType, values.toString());
                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Tells a controller that this phone is leaving, both over the live link and as a cloud
     * client-to-client message, and then unregisters push notifications. In IPKNXController mode
     * it only unregisters from the MQTT notify service. mListener gets the response of the first
     * cloud copy, so it is never called when the account list is empty.
     */
    public void RemoveThisSpadMobile(final SpadAccount spadAccount, final boolean removeServer, final IVolleyResponseListener mListener) {


        if (getInstance().getKnxMode() != KnxMode.IPKNXController) {
            if (!spadAccounts.isEmpty()) {
                try {
                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                        ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                            @Override
                            public void ConnectionChanged(P2PConnectionStatus status) {
                                JSONObject values = new JSONObject();
                                try {

                                    values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    values.put("DeviceName", Build.MODEL);
                                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                        values.put("isCloud", true);
                                    } else {
                                        values.put("isCloud", false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Built by hand rather than with createMessage, so it is addressed
                                // to the given account instead of the selected one.
                                Message msg = new Message();
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    msg.setCloud(true);
                                    msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
                                    msg.setTo(spadAccount.getDeviceId());
                                    msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
                                } else {
                                    msg.setCloud(false);
                                    msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
                                    msg.setTo(spadAccount.getHostId());
                                    msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
                                }

                                Command cmd = new Command();
                                cmd.setCommand("RemoveThisSpadMobile");
                                cmd.setValue(values.toString());
                                msg.setCommand(cmd);
                                msg.setId(UUID.randomUUID().toString());

                                communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                                // The same message is wrapped as JSON text and also sent through
                                // the cloud relay, so it can arrive even if the live link is local
                                // or down.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("From", DeviceIdUtils.getDeviceUuid().toString());
                                    data.put("To", spadAccount.getDeviceId());
                                    data.put("Message", msg.getJSON().toString());
                                    data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_ClientToClientMessage, data.toString(), mListener, 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        JSONObject values = new JSONObject();
                        try {
                            values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                            values.put("DeviceName", Build.MODEL);
                            if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                values.put("isCloud", true);
                            } else {
                                values.put("isCloud", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                            msg.setCloud(true);
                            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
                            msg.setTo(spadAccount.getDeviceId());
                            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
                        } else {
                            msg.setCloud(false);
                            msg.setFrom(NetworkHelper.getLocalIPAddress(true, "wlan0"));
                            msg.setTo(spadAccount.getHostId());
                            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());
                        }

                        Command cmd = new Command();
                        cmd.setCommand("RemoveThisSpadMobile");
                        cmd.setValue(values.toString());
                        msg.setCommand(cmd);
                        msg.setId(UUID.randomUUID().toString());

                        communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                        JSONObject data = new JSONObject();
                        try {
                            data.put("From", DeviceIdUtils.getDeviceUuid().toString());
                            data.put("To", spadAccount.getDeviceId());
                            data.put("Message", msg.getJSON().toString());
                            data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_ClientToClientMessage, data.toString(), mListener, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When removeServer is set, one more copy goes out, always marked as cloud and without
            // a listener.
            if (removeServer) {
                try {
                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                        ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                            @Override
                            public void ConnectionChanged(P2PConnectionStatus status) {
                                JSONObject values = new JSONObject();
                                try {
                                    values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    values.put("isCloud", true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Message msg = new Message();
                                msg.setCloud(true);
                                msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
                                msg.setTo(spadAccount.getDeviceId());
                                msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());


                                Command cmd = new Command();
                                cmd.setCommand("RemoveThisSpadMobile");
                                cmd.setValue(values.toString());
                                msg.setCommand(cmd);
                                msg.setId(UUID.randomUUID().toString());

                                communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                                JSONObject data = new JSONObject();
                                try {
                                    data.put("From", DeviceIdUtils.getDeviceUuid().toString());
                                    data.put("To", spadAccount.getDeviceId());
                                    data.put("Message", msg.getJSON().toString());
                                    data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                    CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_ClientToClientMessage, data.toString(), null, 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        JSONObject values = new JSONObject();
                        try {
                            values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                            values.put("isCloud", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        msg.setCloud(true);
                        msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
                        msg.setTo(spadAccount.getDeviceId());
                        msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());


                        Command cmd = new Command();
                        cmd.setCommand("RemoveThisSpadMobile");
                        cmd.setValue(values.toString());
                        msg.setCommand(cmd);
                        msg.setId(UUID.randomUUID().toString());

                        communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);

                        JSONObject data = new JSONObject();
                        try {
                            data.put("From", DeviceIdUtils.getDeviceUuid().toString());
                            data.put("To", spadAccount.getDeviceId());
                            data.put("Message", msg.getJSON().toString());
                            data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_ClientToClientMessage, data.toString(), null, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Removes this phone's push registration for the controller. It uses the controller's
            // device id, or its host id when the device id is null; when both are null, the field
            // is left out.
            Log.i("notifyserver", "remove");
            try {
                JSONObject values = new JSONObject();

                values.put("mobileDeviceId", DeviceIdUtils.getDeviceUuid().toString());
                if (spadAccount.getDeviceId()!=null){
                    values.put("spadDeviceId", spadAccount.getDeviceId());
                }
                else if (spadAccount.getHostId()!=null){
                    values.put("spadDeviceId", spadAccount.getHostId());
                }


                IVolleyResponseListener mIFirebaseNotifyListener = new IVolleyResponseListener() {

                    @Override
                    public void onResponse(String response_data) {
                        Log.i(TAG, "AddFirebaseNotifyListener onResponse: " + response_data);

                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Log.e(TAG, "AddFirebaseNotifyListener errorResponse: " + error);

                    }
                };

                CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_AddFirebaseNotifyListener, values.toString(), mIFirebaseNotifyListener, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
        {
            // Only the first cached account's Ethernet MAC is sent, so this path needs at least
            // one account; otherwise the failure is logged.
            try {
                JSONObject values = new JSONObject();
                values.put("ethMacAddress", SPadMobile.getInstance().getSpadAccounts().get(0).getEthMac());
                values.put("mobileDeviceId", DeviceIdUtils.getDeviceUuid().toString());

                IVolleyResponseListener mIFirebaseNotifyListener = new IVolleyResponseListener() {

                    @Override
                    public void onResponse(String response_data) {
                        Log.i(TAG, "AddMQTTAddNotifyListener onResponse: " + response_data);

                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Log.e(TAG, "AddMQTTAddNotifyListener errorResponse: " + error);
                    }
                };

                // The endpoint base comes from the "spad.mqttlistener.uri" system property, with
                // the literal default used when it is unset.
                CloudServiceCall.cloudRequestCall(System.getProperty("spad.mqttlistener.uri", "https://mqttlistener.example:8181") + "/AddMqttNotifyListener", values.toString(), mIFirebaseNotifyListener, 0);

            } catch (Exception e) {
                Log.e(TAG, "MQTT Account " + "AddMQTTAddNotifyListener " + " Error : " + e.toString());
            }

        }


    }

    /**
     * Sends a new concierge message on a new thread, using a bare envelope whose id is the fixed
     * string "ResponseNewMessage" instead of a random UUID. The reply goes to messageListener.
     */
    public void SendNewMessage(final com.belneria.spad.spadmobile.Database.Message messageNew, final IMessageListener messageListener) {


        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!spadAccounts.isEmpty()) {

                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                        ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                            @Override
                            public void ConnectionChanged(P2PConnectionStatus status) {

                                try {
                                    Message msg = createMessage();
                                    msg.setId("ResponseNewMessage");
                                    JSONObject values = new JSONObject();
                                    try {
                                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                        values.put("isCloud", msg.isCloud());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Command cmd = new Command();
                                    cmd.setCommand("SendNewMessage");

                                    // The payload copies the receiver id, receiver, header and
                                    // detail of the database message as JSON text.
                                    JSONObject data = new JSONObject();
                                    data.put("ReceiverId", messageNew.getReceiverId());
                                    data.put("Receiver", messageNew.getReceiver());
                                    data.put("Header", messageNew.getHeader());
                                    data.put("Detail", messageNew.getDetail());
                                    cmd.setValue(data.toString());
                                    msg.setCommand(cmd);

                                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else {

                        try {
                            Message msg = createMessage();
                            msg.setId("ResponseNewMessage");
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                values.put("isCloud", msg.isCloud());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Command cmd = new Command();
                            cmd.setCommand("SendNewMessage");

                            JSONObject data = new JSONObject();
                            data.put("ReceiverId", messageNew.getReceiverId());
                            data.put("Receiver", messageNew.getReceiver());
                            data.put("Header", messageNew.getHeader());
                            data.put("Detail", messageNew.getDetail());
                            cmd.setValue(data.toString());
                            msg.setCommand(cmd);

                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();

    }

    /**
     * Asks the controller to delete a service request by id. It uses the same fixed message id,
     * "ResponseNewMessage", as SendNewMessage.
     */
    public void DeleteServiceRequest(final int RequestId, final IMessageListener messageListener) {


        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!spadAccounts.isEmpty()) {

                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                        ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                            @Override
                            public void ConnectionChanged(P2PConnectionStatus status) {

                                try {
                                    Message msg = createMessage();
                                    msg.setId("ResponseNewMessage");
                                    JSONObject values = new JSONObject();
                                    try {
                                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                            values.put("isCloud", true);
                                        } else {
                                            values.put("isCloud", false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Command cmd = new Command();
                                    cmd.setCommand("DeleteServiceRequest");

                                    JSONObject data = new JSONObject();
                                    data.put("RequestId", RequestId);
                                    cmd.setValue(data.toString());
                                    msg.setCommand(cmd);

                                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else {

                        try {
                            Message msg = createMessage();
                            msg.setId("ResponseNewMessage");
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    values.put("isCloud", true);
                                } else {
                                    values.put("isCloud", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Command cmd = new Command();
                            cmd.setCommand("DeleteServiceRequest");

                            JSONObject data = new JSONObject();
                            data.put("RequestId", RequestId);
                            cmd.setValue(data.toString());
                            msg.setCommand(cmd);

                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();

    }

    /**
     * Sends a service appointment with the fixed message id "ResponseNewServiceAppointment". Dates
     * are formatted by DateTimeUtils.getDateTime and the other fields are sent as given.
     */
    public void SendNewServiceAppointment(final int ServiceId, final int SubType, final String Description, final boolean isNow, final Date StartDate, final Date EndDate, final int Amount, final IMessageListener messageListener) {


        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!spadAccounts.isEmpty()) {

                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                        ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                            @Override
                            public void ConnectionChanged(P2PConnectionStatus status) {

                                try {
                                    Message msg = createMessage();
                                    msg.setId("ResponseNewServiceAppointment");
                                    JSONObject values = new JSONObject();
                                    try {
                                        values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                        if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                            values.put("isCloud", true);
                                        } else {
                                            values.put("isCloud", false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Command cmd = new Command();
                                    cmd.setCommand("SendNewServiceAppointment");

                                    JSONObject data = new JSONObject();
                                    data.put("ServiceId", ServiceId);
                                    data.put("SubType", SubType);
                                    data.put("Amount", Amount);
                                    data.put("isNow", isNow);
                                    data.put("Description", Description);
                                    data.put("StartDate", DateTimeUtils.getDateTime(StartDate));
                                    data.put("EndDate", DateTimeUtils.getDateTime(EndDate));
                                    cmd.setValue(data.toString());
                                    msg.setCommand(cmd);

                                    communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else {

                        try {
                            Message msg = createMessage();
                            msg.setId("ResponseNewServiceAppointment");
                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                                    values.put("isCloud", true);
                                } else {
                                    values.put("isCloud", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Command cmd = new Command();
                            cmd.setCommand("SendNewServiceAppointment");

                            JSONObject data = new JSONObject();
                            data.put("ServiceId", ServiceId);
                            data.put("SubType", SubType);
                            data.put("Amount", Amount);
                            data.put("isNow", isNow);
                            data.put("Description", Description);
                            data.put("StartDate", DateTimeUtils.getDateTime(StartDate));
                            data.put("EndDate", DateTimeUtils.getDateTime(EndDate));
                            cmd.setValue(data.toString());
                            msg.setCommand(cmd);

                            communicationManager.SendMessage(msg, ExtendedActionBarActivity.GetComponentValueTimeout, messageListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();

    }

    /**
     * Handles each incoming command by name. Unknown names fall through the switch and do nothing.
     * Every case catches its own exceptions, so one bad payload never reaches
     * CommunicationManager.
     */
    @Override
    public void MessageReceived(final Message message) {

        // A null message or a message without a command is ignored before the switch reads its
        // name.
        if (message == null)
            return;

        Log.i(TAG, "MessageReceived(Message: " + message.getJSON() + ")");

        if (message.getCommand() == null) return;

        switch (message.getCommand().getCommand()) {
            // The connection tests only need to arrive; their reply needs no handling here.
            case "ConnectionTest":
                // Nothing to do
                break;
            case "P2PConnectionTest":
                // Nothing to do
                break;
            // Pushes one component's new value, for example {"Id":"12","Value":"1.0"}. Both fields
            // are read with getString and parsed, so numeric JSON values also work.
            case "SmartHomeDataChange":
                try {
                    JSONObject data = new JSONObject(message.getCommand().getValue());
                    final int ComponentId = Integer.valueOf(data.getString("Id"));
                    final Float Value = Float.valueOf(data.getString("Value"));

                    // Ids of zero or below are ignored.
                    if (ComponentId > 0) {
                        final JSONObject jsonObject = data;

                        // The search runs on a new thread over the rooms list as it is at that
                        // moment. Only the first widget with a matching id is updated, and the
                        // return ends that thread's work.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    for (Room room : rooms) {
                                        for (IComponentUI compUI : room.getUIComponents()) {
                                            if (compUI.getRoomComponent().getId() == ComponentId) {
                                                compUI.getRoomComponent().setValue(Value);

                                                // Media widgets also get the ExtValue text when the
                                                // push carries one.
                                                if (compUI.getRoomComponent().getType() == ComponentType.MEDIA_CONTROL.ordinal() && jsonObject.has("ExtValue")) {
                                                    String extVal = jsonObject.getString("ExtValue");
                                                    ((MediaPlayerComponent) compUI).SetExtValue(extVal);
                                                }

                                                compUI.UpdateScreen();
                                                return;
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Sets one scenario's running flag. Boolean.valueOf accepts "true" in any letter case,
            // and any other text means false.
            case "SmartHomeScenarioChange":
                try {
                    JSONObject data = new JSONObject(message.getCommand().getValue());
                    int ScenarioId = Integer.valueOf(data.getString("Id"));
                    Boolean Value = Boolean.valueOf(data.getString("Value"));

                    if (ScenarioId > 0) {
                        if (ScenarioId > 0) {
                            try {
                                for (Scenario scn : scenarios) {
                                    // Matches on getId, while the scenario widget's component id
                                    // comes from getOltpid. The return leaves MessageReceived
                                    // entirely once the first match is found.
                                    if (scn.getId() == ScenarioId) {
                                        scn.setRunning(Value);
                                        scn.getComponentUI().UpdateScreen();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Replaces the in-memory configuration with the XML sent by the controller. It parses
            // on the UI thread between StartLoading and finishLoading.
            case "SetConfiguration":
                try {
                    // Gives the delivering thread a Looper if it has none; prepare would throw if
                    // one already existed.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(message.getCommand().getValue()));

                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                                Document doc = dBuilder.parse(is);
                                Log.i(TAG, "MessageReceived() case:SetConfiguration->StartLoading()");
                                // StartLoading empties rooms and scenarios. When the XML has no
                                // rooms or scenarios, those lists therefore stay empty, while
                                // floors keep their previous value.
                                StartLoading();

                                List<Floor> resultFloor = SmartHomeImport.ImportFloor(app, doc);
                                if (!resultFloor.isEmpty()) {
                                    floors = resultFloor;
                                }

                                List<Room> resultRooms = SmartHomeImport.ImportRooms(app, doc);
                                if (!resultRooms.isEmpty()) {
                                    // Imported rooms use their embedded components (isDatabase
                                    // false) and go through the same visibility and ordering rules
                                    // as database rooms.
                                    rooms = LoadRoomComponents(resultRooms, false);
                                }

                                List<Scenario> resultScenarios = SmartHomeImport.ImportScenarios(app, doc);
                                if (!resultScenarios.isEmpty()) {
                                    scenarios = LoadScenarioComponents(resultScenarios);
                                }

                                // When the import reports settings taken from the XML, the SIP
                                // manager is rebuilt so it picks them up.
                                boolean fromXML = SmartHomeImport.ImportSettings(app, doc);
                                if (fromXML) {
                                    InitializeSipManager(true);
                                }

                                // Records which controller supplied this configuration, but only
                                // for a non-empty sender.
                                String spadDeviceId = message.getFrom();
                                if (spadDeviceId != null) {
                                    if (!spadDeviceId.isEmpty()) {
                                        upCatcher.putString("lastImportedSpadsDeviceId", spadDeviceId);
                                    }
                                }

                                finishLoading();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "SetComponentValues":
                // Marked as answered before parsing, so the request counts as done even if the XML
                // fails to parse.
                lastReqStatsGetCompVals = 1;
                try {
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(message.getCommand().getValue()));

                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(is);

                    // The import writes the values into the existing widgets; the progress dialog
                    // is then hidden when an activity exists.
                    SmartHomeImport.ImportComponentForUI(doc);
                    if (ExtendedActionBarActivity.getInstance() != null)
                        ExtendedActionBarActivity.getInstance().HideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Registered by no listener call in onCreate, unlike most names here.
            case "SetScenariosValues":
                lastReqStatsGetScenVals = 1;
                try {
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(message.getCommand().getValue()));

                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(is);

                    SmartHomeImport.ImportScenariosForUI(doc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "SetAlarmSystemStatus":
                try {
                    JSONObject data = new JSONObject(message.getCommand().getValue());
                    // Value is required; a missing value throws and skips the rest.
                    AlarmSystemStatus = data.getBoolean("Value");
                    // An older controller that omits isHomeEmpty triggers the update warning, and
                    // the previous Security.isHomeEmpty is saved unchanged below.
                    if (!data.isNull("isHomeEmpty")) {
                        Security.isHomeEmpty = data.getBoolean("isHomeEmpty");
                    } else {
                        showUpdateSpadWarning();
                    }

                    upCatcher.putBool("prefAlarmStateHome", Security.isHomeEmpty);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shows a security alert from a known controller. The sender must equal an account's
            // device id or host id. Each matching account gets an acknowledgement and a stored
            // entry, and a system notification only when its notifications are on and the mode is
            // not IPKNXController.
            case "SecurityNotification":
                try {

                    if (myNotificationManager == null) {
                        InitializeNotificationManager(true);
                    }
                    for (SpadAccount spd : spadAccounts) {
                        if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                            // The acknowledgement goes back over the same transport and to the
                            // same sender the alert came from, with a 100 ms timeout.
                            Message genel = createMessage("ResponseNotification", "-", message.isCloud(), message.getFrom());
                            communicationManager.SendMessage(genel, 100, null);

                            myNotificationManager.NotificationSaveDatabase("local 2", spd.getName() + ": " + message.getCommand().getValue(), message.getDate(), NotificationType.SecuritySystemInfo);
                            if (spd.isActiveNotifications() && getKnxMode() != KnxMode.IPKNXController) {
                                myNotificationManager.AddNotification(NotificationType.SecuritySystemInfo, spd.getName() + ": " + message.getCommand().getValue(), message.getDate());
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Reads a JSON body from getMessage, not from the command value, and uses its
            // "Notification" text. Notifications are stored for every matching account and shown
            // only for those with notifications active.
            case "ConfigurationUpdate":
                try {

                    for (SpadAccount spd : spadAccounts) {
                        if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                            Message genel = createMessage("ResponseNotification", "-", message.isCloud(), message.getFrom());
                            communicationManager.SendMessage(genel, 100, null);
                            String updateMessageVal = message.getMessage();
                            String updateMessage = new JSONObject(updateMessageVal).getString("Notification");
                            myNotificationManager.NotificationSaveDatabase("local 2", spd.getName() + ": " + updateMessage, message.getDate(), NotificationType.SystemUpdate);
                            if (spd.isActiveNotifications())
                                myNotificationManager.AddNotification(NotificationType.SystemUpdate, spd.getName() + ": " + updateMessage, message.getDate());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SetMessages":
                try {
                    // The new-message notification is raised only when the import reports that it
                    // took in messages.
                    if (ConciergeManager.ImportMessages(message.getCommand().getValue())) {

                        if (myNotificationManager == null) {
                            InitializeNotificationManager(true);
                        }
                        for (SpadAccount spd : spadAccounts) {
                            if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                                // The stored entry keeps the message's own date, while the shown
                                // notification uses the current time.
                                myNotificationManager.NotificationSaveDatabase("local 2", String.format(getResources().getString(R.string.spad_n), spd.getName()) + getResources().getString(R.string.new_message), message.getDate(), NotificationType.NewMessage);
                                if (spd.isActiveNotifications())
                                    myNotificationManager.AddNotification(NotificationType.NewMessage, String.format(getResources().getString(R.string.spad_n), spd.getName()) + getResources().getString(R.string.new_message), new Date());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The contact, service, media, receipt and appointment lists are handed to their
            // managers as raw text, and each import failure is only logged.
            case "SetContacts":
                try {
                    ConciergeManager.ImportContacts(message.getCommand().getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SetServices":
                try {
                    ConciergeManager.ImportServices(message.getCommand().getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SetMediaList":
                try {
                    MediaManager.ImportMediaList(message.getCommand().getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SetServiceReceipts":
                try {
                    ConciergeManager.ImportServiceReceipts(message.getCommand().getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Not among the names registered in onCreate.
            case "SetAppointments":
                try {
                    ConciergeManager.ImportServiceAppointments(message.getCommand().getValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A refresh push just re-requests contacts and messages; their replies arrive as
            // SetContacts and SetMessages.
            case "MessageRefreshRequired":
                try {
                    GetContacts();
                    GetMessages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A controller has removed this phone. For each matching account, the phone answers
            // with a cloud "RemoveThisSpadMobile" and then drops the account locally.
            case "RemoveThisSpad":
                for (SpadAccount spd : spadAccounts) {
                    if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                        try {

                            JSONObject values = new JSONObject();
                            try {
                                values.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());

                                values.put("isCloud", true);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Message msg = new Message();
                            msg.setCloud(true);
                            msg.setFrom(DeviceIdUtils.getDeviceUuid().toString());
                            msg.setTo(spd.getDeviceId());
                            msg.setDeviceId(DeviceIdUtils.getDeviceUuid().toString());


                            Command cmd = new Command();
                            cmd.setCommand("RemoveThisSpadMobile");
                            cmd.setValue(values.toString());
                            msg.setCommand(cmd);
                            msg.setId(UUID.randomUUID().toString());

                            JSONObject data = new JSONObject();
                            try {
                                data.put("From", DeviceIdUtils.getDeviceUuid().toString());
                                data.put("To", spd.getDeviceId());
                                data.put("Message", msg.getJSON().toString());
                                data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());

                                // Captured in a final local so both callbacks remove the same
                                // account after the loop has moved on.
                                final SpadAccount spdtbr = spd;
                                IVolleyResponseListener mListener = new IVolleyResponseListener() {

                                    // Success and error do the same work, so the account is
                                    // removed whether or not the cloud call succeeds. The
                                    // selection resets to -1 when the list becomes empty and to 0
                                    // otherwise, the list is persisted, and the app restarts.
                                    @Override
                                    public void onResponse(String response_data) {
                                        spadAccounts.remove(spdtbr);
                                        if (spadAccounts.isEmpty())
                                            setCurrentSpadPosOfList(-1);
                                        else
                                            setCurrentSpadPosOfList(0);

                                        updateSpadAccounts();
                                        myNotificationManager.NotificationSaveDatabase("local 2", String.format(getResources().getString(R.string.spad_removed_you), spdtbr.getName()), message.getDate(), NotificationType.SpadRemoved);
                                        myNotificationManager.AddNotification(NotificationType.SpadRemoved, String.format(getResources().getString(R.string.spad_removed_you), spdtbr.getName()), message.getDate());
                                        SPadMobile.restartApplication();
                                    }

                                    @Override
                                    public void onErrorResponse(String error) {
                                        spadAccounts.remove(spdtbr);
                                        if (spadAccounts.isEmpty())
                                            setCurrentSpadPosOfList(-1);
                                        else
                                            setCurrentSpadPosOfList(0);
                                        updateSpadAccounts();
                                        myNotificationManager.NotificationSaveDatabase("local 2", String.format(getResources().getString(R.string.spad_removed_you), spdtbr.getName()), message.getDate(), NotificationType.SpadRemoved);
                                        myNotificationManager.AddNotification(NotificationType.SpadRemoved, String.format(getResources().getString(R.string.spad_removed_you), spdtbr.getName()), message.getDate());
                                        SPadMobile.restartApplication();
                                    }
                                };

                                CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_ClientToClientMessage, data.toString(), mListener, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Shows a text pushed by a known controller on the UI thread. Door results get a
            // dedicated toast, and any other text goes to the Home screen along with the update
            // warning.
            case "Toast":
                try {
                    ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                for (SpadAccount spd : spadAccounts) {

                                    if (spd.getDeviceId().equals(message.getFrom())
                                            || spd.getHostId().equals(message.getFrom())) {

                                        String messageVal = message.getCommand().getValue();

                                        // "DoorNotOpened" does not contain "DoorOpened" as a
                                        // substring, so the order of these two checks does not
                                        // matter.
                                        if (messageVal.contains("DoorOpened")) {
                                            // The door name is the text before the first '-'. For
                                            // example, "Garden-DoorOpened" gives "Garden".
                                            String doorName = (messageVal.split("-"))[0];

                                            String toast = null;

                                            // With more than one account, the controller's name is
                                            // added so the user can tell which home the door
                                            // belongs to.
                                            if (spadAccounts.size() > 1) {
                                                toast = String.format(getResources().getString(R.string.spad_n), spd.getName()) + "\n" + getString(R.string.doorOpened) + ": " + doorName;
                                            } else {
                                                toast = getString(R.string.doorOpened) + ": " + doorName;
                                            }

                                            new CustomToast().show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, getString(R.string.door_open_process), toast, 2000, null);

                                        } else if (messageVal.contains("DoorNotOpened")) {
                                            String doorName = (messageVal.split("-"))[0];

                                            String toast = null;

                                            if (spadAccounts.size() > 1) {
                                                toast = String.format(getResources().getString(R.string.spad_n), spd.getName()) + "\n" + getString(R.string.doorNotOpened) + ": " + doorName;
                                            } else {
                                                toast = getString(R.string.doorNotOpened) + ": " + doorName;
                                            }

                                            new CustomToast().show(ExtendedActionBarActivity.getInstance(), CustomToastType.Warning, getString(R.string.door_open_process), toast, 2000, null);

                                        } else {
                                            String toast = String.format(getResources().getString(R.string.spad_n), spd.getName()) + "\n" + messageVal;
                                            home.ShowToast(toast);
                                            showUpdateSpadWarning();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Logs a missed intercom call. It stores the caller, an optional base64 image and the
            // current time, then dismisses active notifications, raises a missed-call notice for
            // matching controllers and acknowledges the sender.
            case "NotAnsweredCall":
                Log.e(TAG, "case Commands.NotAnsweredCall:");
                try {
                    try {
                        JSONObject data = new JSONObject(message.getCommand().getValue());

                        RuntimeExceptionDao<CallLog, Integer> callLogDao = new DbHelper(getInstance()).getCallLogRuntimeDao();
                        CallLog log = new CallLog();
                        log.setCallerName(data.getString("Caller"));

                        log.setType(CallType.Intercom.ordinal());
                        log.setDate(new Date(System.currentTimeMillis()));
                        log.setStatus(CallStatus.NotAnswer.ordinal());
                        // A bad image string is caught on its own, so the call log row is still
                        // written without a picture.
                        try {
                            if (data.has("Image"))
                                log.setImage(Base64.decode(data.getString("Image"), Base64.DEFAULT));
                        } catch (Exception etc) {
                            etc.printStackTrace();
                        }
                        callLogDao.create(log);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when the JSON fails, so the missed-call notice still appears,
                        // but only if a notification manager exists. The notice is stored for each
                        // matching account and shown only when that account has calls active.
                        if (SPadMobile.getInstance().GetNotificationManager() != null) {
                            SPadMobile.getInstance().GetNotificationManager().NotificationsDissmissed();
                            for (SpadAccount spd : spadAccounts) {
                                if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                                    myNotificationManager.NotificationSaveDatabase("local 2", String.format(getResources().getString(R.string.spad_n), spd.getName()) + getResources().getString(R.string.missed_call), new Date(), NotificationType.NotAnsweredCall);
                                    if (spd.isActiveCall())
                                        SPadMobile.getInstance().GetNotificationManager().AddNotification(NotificationType.NotAnsweredCall, String.format(getResources().getString(R.string.spad_n), spd.getName()) + getResources().getString(R.string.missed_call), new Date());
                                }
                            }
                        }
                    }
                    // The acknowledgement is sent outside the finally block, after the
                    // notifications have been handled.
                    for (SpadAccount spd : spadAccounts) {
                        if (spd.getDeviceId().equals(message.getFrom()) || spd.getHostId().equals(message.getFrom())) {
                            Message genel = createMessage("ResponseNotification", "-", message.isCloud(), message.getFrom());
                            communicationManager.SendMessage(genel, 100, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The controller sends its device id in the message id field. Accounts whose host id
            // equals the sender take that id, and the phone then registers the pair with the
            // cloud's mobile listener service.
            case "SendDeviceId": {

                JSONObject data = new JSONObject();
                try {
                    data.put("SpadDeviceId", message.getId());
                    data.put("DeviceId", DeviceIdUtils.getDeviceUuid().toString());
                    // Sends the last saved push token, or an empty string if none has been saved
                    // yet.
                    data.put("Token", upCatcher.getString("firebaseLastToken", ""));
                    data.put("Type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Changes only the cached accounts; the stored JSON changes only when
                // updateSpadAccounts runs.
                for (SpadAccount spdAcc : getSpadAccounts()) {
                    if (spdAcc.getHostId().equals(message.getFrom()))
                        spdAcc.setDeviceId(message.getId());
                }
                CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_AddMobileListener, data.toString(), null, 0);

                break;
            }

            // The four listener toggles below each find the first account whose device id equals
            // the sender and flip a single flag on it. These flags are what
            // AddNotificationListener and the notification handlers check.
            case "AddSIPNotificationListener":
                try {
                    for (int i = 0; i < spadAccounts.size(); i++) {
                        if (spadAccounts.get(i).getDeviceId().equals(message.getFrom())) {
                            Log.e(TAG, "VAR EKLE");
                            spadAccounts.get(i).setActiveCall(true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "hata : addSIP : " + e.toString());
                    e.printStackTrace();
                }
                break;

            case "RemoveSIPNotificationListener":
                try {
                    for (int i = 0; i < spadAccounts.size(); i++) {
                        if (spadAccounts.get(i).getDeviceId().equals(message.getFrom())) {

                            Log.e(TAG, "VAR SIL");
                            spadAccounts.get(i).setActiveCall(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "hata : removeSIP : " + e.toString());
                    e.printStackTrace();
                }
                break;

            case "AddNotificationListener":
                try {
                    for (int i = 0; i < spadAccounts.size(); i++) {
                        if (spadAccounts.get(i).getDeviceId().equals(message.getFrom())) {
                            Log.e(TAG, "VAR2 EKLE");
                            spadAccounts.get(i).setActiveNotifications(true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "hata2 : add : " + e.toString());
                    e.printStackTrace();
                }
                break;

            case "RemoveNotificationListener":
                try {
                    for (int i = 0; i < spadAccounts.size(); i++) {
                        if (spadAccounts.get(i).getDeviceId().equals(message.getFrom())) {

                            Log.e(TAG, "VAR2 SIL");
                            spadAccounts.get(i).setActiveNotifications(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "hata2 : remove : " + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Creates the alarm switch widget lazily; Clear also replaces it with a new one.
     */
    public AlarmSwitchComponent GetAlarmSwitchComponent() {

        if (alarmSwitchComponent == null) {
            alarmSwitchComponent = new AlarmSwitchComponent();
        }
        return alarmSwitchComponent;
    }


    /**
     * Converts dp to pixels with the current activity's density, rounding to nearest. For example,
     * 16 dp at density 2.625 gives 42.0 + 0.5 = 42.5, which truncates to 42. It needs a live
     * ExtendedActionBarActivity.
     */
    public static int getDP(int dp) {
        Resources r = ExtendedActionBarActivity.getInstance().getResources();
        float px = dp * r.getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * Same as getDP but with scaledDensity, so the user's font scale is included.
     */
    public static int getSP(int sp) {
        Resources r = ExtendedActionBarActivity.getInstance().getResources();
        float px = sp * r.getDisplayMetrics().scaledDensity;
        return (int) (px + 0.5f);
    }

    public static int getResColor(int color) {
        return ContextCompat.getColor(ExtendedActionBarActivity.getInstance(), color);
    }


    /**
     * Starts the Welcome activity from the application context. FLAG_ACTIVITY_NEW_TASK is set only
     * on API 21 and above.
     */
    public static void restartApplication() {
        Log.i(TAG, "restartApplication()");
        Intent i = new Intent(getInstance(), Welcome.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getInstance().startActivity(i);
    }

    /**
     * Same restart, but passes the given start state to Welcome under "START_APP_STATE".
     */
    public static void restartApplicationState(ConfigXMLType configXMLType) {
        Log.i(TAG, "restartApplication()");
        Intent i = new Intent(getInstance(), Welcome.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("START_APP_STATE", configXMLType);
        getInstance().startActivity(i);
    }

    /**
     * Sends a picture to the selected controller as a "SetPictureFrame" command. The bitmap is
     * compressed before checking for accounts, so that work is done even when nothing is sent.
     */
    public void SendPicToSpad(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, which gives the largest payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text; it is sent as given.
        String ba1 = Base64.encodeToString(ba, Base64.DEFAULT);

        if (!spadAccounts.isEmpty()) {
            try {
                JSONObject values = new JSONObject();
                try {
                    values.put("Bitmap", ba1);
                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket || ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                        values.put("isCloud", true);
                    } else {
                        values.put("isCloud", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = createMessage("SetPictureFrame", values.toString());
                communicationManager.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a name from the controller is one of the app's own built-in translations or
     * a custom name. For a built-in translation, the phone's current-language text is used
     * instead. With a TextView, the text is set there and the controller's value is returned;
     * without one, the resolved text is returned.
     */
    public String changeWithLocaleString(TextView tvChange, String SPadValue, int stringId) {
        String clientValue = getString(stringId);
        // An empty controller value falls back to the phone's own string, which matches
        // clientValue, so nothing below runs.
        String result = SPadValue.isEmpty() ? clientValue : SPadValue;

        if (!result.equals(clientValue)) {
            boolean isSPadValue = false;
            // For example, if the controller sends the English text of stringId while the phone
            // runs in German, a match against "en" marks it as built-in and the German text is
            // shown. Each of the eight locales is checked.
            String[] defaultLanguages = {"en", "ar", "de", "fa", "fr", "ja", "ru", "tr"};
            for (String item : defaultLanguages) {
                String spadLanguageValue = getStringByLocal(stringId, item);
                if (result.equals(spadLanguageValue))
                    isSPadValue = true;
            }
            // When the value equals the phone's own string, the TextView is not touched at all.
            if (tvChange != null) {
                if (isSPadValue)
                    tvChange.setText(clientValue);
                else
                    tvChange.setText(result);
            } else {
                if (isSPadValue)
                    result = clientValue;
            }
        }
        return result;
    }

    /**
     * Reads one string resource in the given language by copying the activity's configuration,
     * setting its locale and creating a configuration context. The activity's own configuration is
     * left unchanged.
     */
    public static String getStringByLocal(int stringId, String locale) {
        Configuration configuration = new Configuration(ExtendedActionBarActivity.getInstance().getResources().getConfiguration());
        configuration.setLocale(new Locale(locale));
        return ExtendedActionBarActivity.getInstance().createConfigurationContext(configuration).getResources().getString(stringId);
    }

    /**
     * Shows the "please update" warning toast for 10 seconds. It is posted to the UI thread and
     * delayed 2 seconds, so it appears after any toast shown by the same message.
     */
    public static void showUpdateSpadWarning() {
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new CustomToast().show(ExtendedActionBarActivity.getInstance(), CustomToastType.Warning, ExtendedActionBarActivity.getInstance().getString(R.string.warning), ExtendedActionBarActivity.getInstance().getString(R.string.please_update_spad), 10000, null);
                    }
                }, 2000);

            }
        });
    }

    /**
     * The network most recently reported as gained or lost. onLost compares against it to see
     * whether something newer arrived during its one-second delay.
     */
    private Network lastNetworkState;

    /**
     * Watches all networks, since the default NetworkRequest is used. Gains and losses are
     * forwarded to checkReachability, which rate-limits them before updating ConnectivityManager.
     */
    @SuppressLint("NewApi")
    public void registerConnectivityNetworkMonitorForAPI21AndUp() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new android.net.ConnectivityManager.NetworkCallback() {

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                Log.i(TAG, "ConnectivityNetwork onLosing()");
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.i(TAG, "ConnectivityNetwork onUnavailable()");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                Log.i(TAG, "ConnectivityNetwork onLinkPropertiesChanged()");
            }

            // The first available callback after start-up is skipped, and so is any arriving while
            // Welcome is loading its configuration. Every later one triggers a reachability check
            // with the active network info.
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(TAG, "ConnectivityNetwork onAvailable()");
                lastNetworkState = network;
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ignoreFirstTime || Welcome.onStartConfigLoading) {
                    Log.i(TAG, "ConnectivityNetwork onAvailable() ignoreFirstTime");
                    ignoreFirstTime = false;
                } else {
                    Log.i(TAG, "ConnectivityNetwork onAvailable()->checkReachability()");
                    checkReachability(ni);
                }
            }

            // Waits one second after a loss and then checks reachability, but only if no other
            // network was reported in the meantime. A quick network switch is therefore handled by
            // onAvailable alone.
            @Override
            public void onLost(final Network network) {
                super.onLost(network);
                Log.i(TAG, "ConnectivityNetwork onLost()");
                lastNetworkState = network;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastNetworkState == network) {
                            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo ni = cm.getActiveNetworkInfo();
                            Log.i(TAG, "ConnectivityNetwork onLost()->checkReachability()");
                            checkReachability(ni);
                        } else {
                            Log.i(TAG, "ConnectivityNetwork onLost() lastNetworkState == network same");

                        }
                    }
                }, 1000);

            }
        });

    }

    /**
     * Cleared by the first onAvailable, so only that first callback is ignored.
     */
    boolean ignoreFirstTime = true;

    /**
     * Time in milliseconds of the last reachability update that was passed on; zero until then.
     */
    long lastchangetime = 0;

    /**
     * Passes a network change on only if more than 1500 ms have passed since the last one. For
     * example, with a change at 10000 ms, another at 11000 ms (diff 1000) is dropped and one at
     * 11600 ms (diff 1600) goes through.
     */
    private void checkReachability(NetworkInfo ni) {
        long tc = Calendar.getInstance().getTimeInMillis();
        long diff = tc - lastchangetime;
        if (diff > 1500) {
            lastchangetime = tc;
            Log.i(TAG, "checkReachability()->updateNetworkReachability()");
            ConnectivityManager.updateNetworkReachability(ni);
        } else {
            Log.i(TAG, "checkReachability() lastchangetime ignore diff: " + diff);
        }
    }


    /**
     * Builds a broadcast intent with a custom connectivity action and a noConnectivity extra.
     */
    private Intent getConnectivityIntent(boolean noConnectivity) {
        Intent intent = new Intent();
        intent.setAction("com.belneria.spad.spadmobile.CONNECTIVITY_CHANGE");
        intent.putExtra("noConnectivity", noConnectivity);
        return intent;
    }

    /**
     * Reads the mode from the "prefKnxMode" preference, with "3" as the default when unset, and
     * lets KnxMode.GetMode map the string.
     */
    public KnxMode getKnxMode() {
        String spt = upCatcher.getString("prefKnxMode", "3");
        return KnxMode.GetMode(spt);
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Stores the list and attaches widgets to its rooms. The filtered list that LoadRoomComponents
     * returns is discarded, so rooms without visible components stay in rooms.
     */
    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
        LoadRoomComponents(rooms, false);
    }

    public List<Scenario> getScenarios() {
        return scenarios;
    }

    /**
     * Stores the list and builds the scenario widgets, which also adds favourite scenarios to the
     * favourites list.
     */
    public void setScenarios(List<Scenario> scenarios) {
        this.scenarios = scenarios;
        LoadScenarioComponents(scenarios);
    }

    /**
     * Start state passed to Welcome by restartApplicationState.
     */
    public enum ConfigXMLType {APP_START, APP_DOWNLOAD}

    /**
     * Accepts colon-separated hex pairs, either 6 pairs or 20 pairs: five pairs with colons, an
     * optional block of fourteen more, then a final pair. For example, "0A:1B:2C:3D:4E:5F"
     * matches, while 7 pairs or a '-' separator does not. The ^ and $ anchors make find() test the
     * whole string.
     */
    public boolean validate(final String hex) {

        Pattern pattern = Pattern.compile("^([0-9A-Fa-f]{2}:){5}(([0-9A-Fa-f]{2}:){14})?([0-9A-Fa-f]{2})$");

        return pattern.matcher(hex).find();

    }
}
