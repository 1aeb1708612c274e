/*
 * Start screen that either loads the saved smart-home configuration for the current account and
 * moves on to Home, or shows buttons for auto, manual and IPKNX configuration, QR pairing,
 * skipping and a connection-status dialog. On a plain start with accounts present, onCreate
 * initializes the services and runs onCreateProcessAsyncTask, which waits up to about ten seconds
 * for a connection status and then picks a forced, a stored or an IPKNX load. LoadConfiguration
 * lets one LoadConfigurationAsync run at a time; that task starts loading on the UI thread, waits
 * for it in the background, and in onPostExecute opens Home or an error dialog. The static
 * instance and static flags are shared by the tasks, onResume's NewIntentCheck and the QR result
 * handler, which adds or selects an account and restarts the application.
 */
package com.belneria.spad.spadmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Cloud.MyFirebaseMessagingService;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Managers.MyNotificationService;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.UI.Configuration;
import com.belneria.spad.spadmobile.UI.ExtendedActionBarActivity;
import com.belneria.spad.spadmobile.UI.Home;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.KNX_Data;
import com.belneria.spad.spadmobile.UI.QrScanner;
import com.belneria.spad.spadmobile.UI.SpadAccount;
import com.belneria.spad.spadmobile.util.DataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;

/**
 * Implements IMessageListener so that MessageReceived can close the progress dialog when a
 * response times out.
 */
public class Welcome extends ExtendedActionBarActivity implements
        View.OnClickListener, IMessageListener {

    private static final String TAG = "SPM_Welcome";
    /**
     * Instance field, so it only blocks a second start of the startup task within this activity
     * object; a newly created Welcome starts with it false.
     */
    private boolean onCreateAsyncTaskCalledOneTime = false;

    /**
     * Prefix for account names made in onActivityResult, giving names such as "Spad 1"; onCreate
     * switches it to "Profil " in elite mode.
     */
    private String nameStartWith = "Spad ";
    @SuppressLint("StaticFieldLeak")
    private static Welcome instance;
    /**
     * True while a startup or intent-driven load is in progress; cleared by
     * LoadConfigurationAsync.onPostExecute, by LoadConfiguration when a load is already running or
     * there is no account, and by the connection-failure dialog.
     */
    public static boolean onStartConfigLoading;
    /**
     * When true, onCreate skips startup loading and NewIntentCheck clears it while keeping this
     * screen open.
     */
    public static boolean addNewSpadAccountIntent;
    /**
     * Read from the "ConfigurationUpdate" extra in onCreate; makes NewIntentCheck force a reload
     * and makes onPostExecute ask the user before opening Home.
     */
    public static boolean configurationUpdate;
    public static boolean configurationUpdateIntent;
    /**
     * Set by the QR handler when the scanned device is already the current account; NewIntentCheck
     * then loads the stored configuration once.
     */
    public static boolean startWithCurrentSpadIntent;
    private AlertDialog.Builder builder = new AlertDialog.Builder(SPadMobile.getInstance());

    /**
     * Guard that lets only one LoadConfigurationAsync run at a time; set in LoadConfiguration and
     * cleared in onPostExecute or in the no-account branch.
     */
    private static boolean loadconfigurationcalled;
    /**
     * Filled in onCreate; its versionCode is compared with the stored "appLastVersionCode" to
     * decide whether a new app version forces a full load.
     */
    private static PackageInfo pInfo;

    /**
     * Loads the smart-home data, waits for it off the UI thread, optionally sends KNX read
     * requests, then moves to Home or reports failure.
     */
    private static class LoadConfigurationAsync extends AsyncTask<Void, Void, Void> {
        /**
         * True picks InitializeSmartHomeData in onPreExecute, false picks LoadSmartHomeDataFromDB.
         */
        private boolean force;
        /**
         * Only the value "Welcome" lets onPostExecute go on to navigation or the error dialog; any
         * other caller just gets the progress dialog closed.
         */
        private String from;
        /**
         * Start time in milliseconds that the 60 second wait in doInBackground is measured from.
         */
        long RequestTime;

        public LoadConfigurationAsync(boolean force, String from) {
            Log.i(TAG, "LoadConfigurationAsync(force: " + force + ", from: " + from + ")");
            this.force = force;
            this.from = from;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MQTTService.ConnectionTest();
            // The configuration buttons are hidden while loading; the try keeps a missing layout
            // from stopping the load.
            try {
                LinearLayout layoutConfigurationButtons = (LinearLayout) getmInstace().findViewById(R.id.layoutConfigurationButtons);
                layoutConfigurationButtons.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i(TAG, "LoadConfigurationAsync onPreExecute()->showCustomProgressMessageDialog()");
            // The 60000 passed here is the same figure as the wait limit in doInBackground.
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("",
                    ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_configuration_loading),
                    60000);
            // Taken after the dialog is shown, so the background wait counts from this point, not
            // from construction of the task.
            RequestTime = new Date().getTime();

            // The load itself is started here on the UI thread; doInBackground only polls the
            // status until it leaves the loading value.
            if (force) {
                Log.i(TAG, "LoadConfigurationAsync doInBackground()->InitializeSmartHomeData()");
                SPadMobile.getInstance().InitializeSmartHomeData(true);
            } else {
                Log.i(TAG, "LoadConfigurationAsync doInBackground()->LoadSmartHomeDataFromDB()");
                SPadMobile.getInstance().LoadSmartHomeDataFromDB();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int counter = 0;
            // wait while the smart home data is still loading, at most 60 seconds
            while (SPadMobile.getInstance().SmartHomeDataInitializeStatus() == 2 & (new Date().getTime() - RequestTime) < 60000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "LoadConfigurationAsync() doInBackground() ex: " + e.getMessage());
                }
                // Each turn sleeps 100 ms, so at counter 100 about ten seconds have passed and the
                // log prints 100 / 10 = 10, roughly the seconds waited.
                counter++;
                if (counter % 100 == 0)
                    Log.i(TAG, "LoadConfigurationAsync() doInBackground() waiting LoadingSmartHomeData " + counter / 10);
            }

            // KNX read requests go out from this background thread after the wait, so knxRead's 50
            // ms pauses between sends do not hold the UI thread.
            if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {

                Log.e(TAG, "Knx Reading");
                getmInstace().knxRead();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Cleared before the early return below, so a load started from any caller frees the
            // guard for the next LoadConfiguration call.
            loadconfigurationcalled = false;
            onStartConfigLoading = false;

            Log.i(TAG, "LoadConfigurationAsync onPostExecute()->hideCustomProgressMessageDialog()");
            ExtendedActionBarActivity.getInstance().hideCustomProgressMessageDialog();
            if (!from.equals("Welcome"))
                return;
            // Status 1 with at least one account counts as success; any other status, including
            // the loading value still left after the 60 second limit, leads to the error dialog.
            if (SPadMobile.getInstance().SmartHomeDataInitializeStatus() == 1
                    && !SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
                Log.i(TAG, "LoadConfigurationAsync onPostExecute()->startActivity(Home.class)");
                // On a configuration update, Home is opened only after the user confirms the
                // dialog, and pending notifications are cleared first. The flag is cleared here,
                // so a later resume of a Welcome does not load again.
                if (configurationUpdate) {
                    configurationUpdate = false;

                    Intent intent = new Intent(getmInstace(), Home.class);
                    MyNotificationService.getMyNotificationService().NotfyCancelAll();
                    AlerDialog(getmInstace().getResources().getString(R.string.config_update_title), getmInstace().getResources().getString(R.string.config_update), intent);

                } else {
                    Intent intent = new Intent(getmInstace(), Home.class);
                    getmInstace().startActivity(intent);
                }
            } else {
                // The configuration buttons are shown again so the user can configure by hand
                // after a failed load.
                getmInstace().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        // Looked up through ExtendedActionBarActivity.getInstance(), which can be
                        // another activity, so the null check lets the dialog still show when that
                        // screen has no such layout.
                        LinearLayout layoutConfigurationButtons = (LinearLayout) getInstance().findViewById(R.id.layoutConfigurationButtons);
                        if (layoutConfigurationButtons != null)
                            layoutConfigurationButtons.setVisibility(View.VISIBLE);

                        AlertDialog alertDialog = new AlertDialog.Builder(getmInstace()).create();
                        alertDialog.setTitle(getmInstace().getString(R.string.sorry));
                        // The account name is appended only when a current account exists, e.g.
                        // the server message followed by ": Spad 1".
                        if (SPadMobile.getCurrentSpadAccount() != null) {
                            alertDialog.setMessage(getmInstace().getString(R.string.inaccessible_to_server) + ": " + SPadMobile.getCurrentSpadAccount().getName());
                        } else
                            alertDialog.setMessage(getmInstace().getString(R.string.inaccessible_to_server));
                        alertDialog.show();
                    }
                });

            }
        }

        /**
         * Home opens only from the positive button; the dialog uses the default cancelable
         * setting, so dismissing it with back leaves the user on this screen.
         */
        public void AlerDialog(String title, String text, final Intent intent) {

            AlertDialog alertDialog = new AlertDialog.Builder(Welcome.getmInstace()).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(text);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Tamam",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (intent != null)
                                getmInstace().startActivity(intent);

                        }
                    });

            alertDialog.show();
        }
    }

    /**
     * Runs at startup, initializes services on older platforms and returns the first reported
     * connection status, or null when there is no account or no status arrives in time.
     */
    public static class onCreateProcessAsyncTask extends AsyncTask<Void, Void, P2PConnectionStatus> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getmInstace().showCustomProgressMessageDialog("", getmInstace().getResources().getString(R.string.please_wait_accessing_to_spad), 60000);
        }

        @Override
        protected P2PConnectionStatus doInBackground(Void... params) {
            Log.i(TAG, "onCreateProcessAsyncTask()");

            // One-element array so the anonymous listener can store the status from its callback
            // while the loop below polls it.
            final P2PConnectionStatus[] resConnStatus = {null};

            SPadMobile spadMobile = SPadMobile.getInstance();
            if (!spadMobile.getSpadAccounts().isEmpty()) {

                // Below Android O the services are started here on the background thread; from O
                // on, onCreate starts them on the UI thread before launching this task.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                    spadMobile.InitializeSocketReceiverService();
                    spadMobile.InitializeSipManager(true);
                    spadMobile.InitializeNotificationManager(true);
                    spadMobile.InitializeMessageTransferService(true);
                }

                ConnectivityManager.CheckConnectionsOnStart(new IConnectionStatusListener() {
                    @Override
                    public void ConnectionChanged(P2PConnectionStatus p2PConnectionStatus) {

                        Log.i(TAG, "onCreateProcessAsyncTask() ConnectionChanged(P2PConnectionStatus: " + p2PConnectionStatus.name() + ")");

                        resConnStatus[0] = p2PConnectionStatus;
                    }
                });

                int counter = 0;
                // The limit 10 * 10 + 1 allows 101 sleeps of 100 ms, about 10.1 seconds; the loop
                // ends early as soon as the callback sets a status.
                while (resConnStatus[0] == null & counter < 10 * 10 + 1) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    counter++;
                }
            }
            return resConnStatus[0];
        }

        @Override
        protected void onPostExecute(P2PConnectionStatus connectionStatus) {
            super.onPostExecute(connectionStatus);

            try {
                Log.i(TAG, "onCreateProcessAsyncTask() onPostExecute()->hideCustomProgressMessageDialog()");
                getmInstace().hideCustomProgressMessageDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
                // A null result (no status within the wait) or None means no path to the device,
                // so the failure dialog is shown instead of loading.
                if (connectionStatus != null && connectionStatus != P2PConnectionStatus.None) {

                    Log.i(TAG, "onPostExecute()->LoadConfiguration()");
                    SPadMobile.getInstance().AddNotificationListener("AddNotificationListener");

                    String lastImportedSpadsDeviceId = SPadMobile.upCatcher.getString("lastImportedSpadsDeviceId", "");

                    // Null when the extra is absent, which counts as not APP_DOWNLOAD and leads to
                    // a stored load.
                    SPadMobile.ConfigXMLType configXMLType = (SPadMobile.ConfigXMLType) getmInstace().getIntent().getSerializableExtra("START_APP_STATE");

                    // Three cases: an account with an EthMac loads via IPKNX download or from
                    // storage; an account matching the last imported device forces a load only
                    // after an app update; any other account always forces a full load.
                    if (SPadMobile.getCurrentSpadAccount().getEthMac() != null) {
                        // A default of -1 makes the very first run count as a new version. Any
                        // versionCode of 0 or more is greater.
                        int appLastVersionCode = SPadMobile.upCatcher.getInt("appLastVersionCode", -1);
                        // The new version code is stored before loading starts; a new version loads
                        // as any other start does.
                        if (pInfo.versionCode > appLastVersionCode)
                            SPadMobile.upCatcher.putInt("appLastVersionCode", pInfo.versionCode);
                        if (configXMLType == SPadMobile.ConfigXMLType.APP_DOWNLOAD)
                            LoadConfiguration_IPKNX();
                        else
                            LoadConfiguration(false, "Welcome");

                    } else if (lastImportedSpadsDeviceId != null && lastImportedSpadsDeviceId.equals(SPadMobile.getCurrentSpadAccount().getDeviceId())) {
                        // Example: stored code 5 and installed versionCode 6 store 6 and force a
                        // load; on the next start 6 > 6 is false, so the stored data is used.
                        int appLastVersionCode = SPadMobile.upCatcher.getInt("appLastVersionCode", -1);
                        if (pInfo.versionCode > appLastVersionCode) {
                            SPadMobile.upCatcher.putInt("appLastVersionCode", pInfo.versionCode);
                            LoadConfiguration(true, "Welcome");
                        } else
                            LoadConfiguration(false, "Welcome");
                    } else {
                        LoadConfiguration(true, "Welcome");
                    }
                } else {
                    // Failure case: buttons are shown and a dialog names the account that could
                    // not be reached.
                    getmInstace().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                LinearLayout layoutConfigurationButtons = (LinearLayout) getmInstace().findViewById(R.id.layoutConfigurationButtons);
                                layoutConfigurationButtons.setVisibility(View.VISIBLE);
                                AlertDialog alertDialog = new AlertDialog.Builder(getmInstace()).create();
                                alertDialog.setTitle(getmInstace().getString(R.string.sorry));
                                if (SPadMobile.getCurrentSpadAccount() != null) {
                                    alertDialog.setMessage(getmInstace().getString(R.string.inaccessible_to_server) + ": " + SPadMobile.getCurrentSpadAccount().getName());
                                } else
                                    alertDialog.setMessage(getmInstace().getString(R.string.inaccessible_to_server));
                                alertDialog.show();
                                // Cleared here because no LoadConfigurationAsync runs on this path
                                // to clear it.
                                onStartConfigLoading = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the activity stored by onCreate; if none has been stored yet it builds a Welcome
     * with new and keeps that object.
     */
    public static Welcome getmInstace() {
        if (instance == null)
            instance = new Welcome();
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned first, so every static task started from this onCreate reaches this activity
        // through getmInstace.
        instance = Welcome.this;
        Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        try {
            // If the lookup throws, pInfo keeps whatever value it had before; the error is only
            // logged.
            pInfo = Welcome.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i(TAG, "onCreate() AppVersionName: " + pInfo.versionName);
            Log.i(TAG, "onCreate() AppVersionCode: " + String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCrete() AppVersion req err: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "onCreate() AppVersion req err: " + e.getMessage());
            e.printStackTrace();
        }

        ImageView img_title = (ImageView) findViewById(R.id.img_title);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.rl_parent);


        // Elite mode changes the account-name prefix and background, and the logo for the two
        // sub-modes.
        if (SPadMobile.isEliteMode) {
            nameStartWith = "Profil ";
            parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            if (SPadMobile.isKatzchenMode) {
                img_title.setImageResource(R.drawable.logokatzchentransparent);
            } else if (SPadMobile.isMioMode) {
                img_title.setImageResource(R.drawable.logomiowhitetransparent);

            }
        }

        // Overwrites the static flag on every create, with false when the extra is missing.
        configurationUpdate = getIntent().getBooleanExtra("ConfigurationUpdate", false);

        Button btnAutoConfiguration = (Button) findViewById(R.id.buttonAutoConfig);

        btnAutoConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both configuration buttons open the same Configuration screen; only the
                // "AutoConfiguration" extra differs, true here and false for the manual button.
                Intent configActivity = new Intent(getApplicationContext(), Configuration.class);
                configActivity.putExtra("AutoConfiguration", true);
                Welcome.this.startActivity(configActivity);
            }
        });

        Button btnManualConfiguration = (Button) findViewById(R.id.buttonManualConfig);

        btnManualConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent configActivity = new Intent(getApplicationContext(), Configuration.class);
                configActivity.putExtra("AutoConfiguration", false);
                Welcome.this.startActivity(configActivity);
            }
        });

        Button btnConnectionState = (Button) findViewById(R.id.buttonConnectionState);

        btnConnectionState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverToState();
            }
        });

        Button btnEvaSistem = (Button) findViewById(R.id.buttonEvaSistem);
        btnEvaSistem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // IPKNX auto configuration needs internet; without it only an informational dialog
                // is shown.
                if (!ConnectivityManager.checkConnection()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);
                    builder.setMessage(getString(R.string.not_connected_to_internet)).setCancelable(true).
                            setPositiveButton(Welcome.this.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();

                } else {
                    Intent configActivity = new Intent(getApplicationContext(), Configuration.class);
                    configActivity.putExtra("IPKNXAutoConfiguration", true);
                    Welcome.this.startActivity(configActivity);
                }
            }
        });

        Button btnSkipConfiguration = (Button) findViewById(R.id.buttonSkipConfig);
        // Skipping to Home is offered only when at least one account exists; otherwise the button
        // is hidden.
        if (SPadMobile.getInstance().getSpadAccounts().size() > 0) {
            btnSkipConfiguration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent communicationActivity = new Intent(getApplicationContext(), Home.class);
                    Welcome.this.startActivity(communicationActivity);
                }
            });
        } else {
            btnSkipConfiguration.setVisibility(View.GONE);
        }

        final Button btnQRCode = (Button) findViewById(R.id.buttonQRCode);
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQRScanner();
            }
        });

        // Only these four buttons get the elite style; the IPKNX and connection-state buttons keep
        // their layout look.
        if (SPadMobile.isEliteMode) {
            btnAutoConfiguration.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
            btnManualConfiguration.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
            btnQRCode.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
            btnSkipConfiguration.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
        }

        // Startup loading runs only on a plain start: no configuration update, no add-account
        // request and at least one saved account.
        if (!configurationUpdate && !addNewSpadAccountIntent && !SPadMobile.getInstance().getSpadAccounts().isEmpty()) {

            if (!onCreateAsyncTaskCalledOneTime) {
                Log.i(TAG, "onCreateAsyncTaskCalled");
                onCreateAsyncTaskCalledOneTime = true;

                try {

                    // Marked before the services and task start, so other code sees a load in
                    // progress from this point.
                    onStartConfigLoading = true;

                    // Enables Firebase auto-init and sends the last stored token, which is null
                    // when none was saved.
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    MyFirebaseMessagingService.sendRegistrationToServer(SPadMobile.upCatcher.getString("firebaseLastToken", null));

                    // On Android O and later the services are initialized here on the UI thread,
                    // then the task only checks connections.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                        SPadMobile spadMobile = SPadMobile.getInstance();
                        if (!spadMobile.getSpadAccounts().isEmpty()) {
                            spadMobile.InitializeSocketReceiverService();
                            spadMobile.InitializeSipManager(true);
                            spadMobile.InitializeNotificationManager(true);
                            spadMobile.InitializeMessageTransferService(true);
                            new onCreateProcessAsyncTask().executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("Welcome onCreateProcessAsyncTask"));
                        }
                    } else {
                        new onCreateProcessAsyncTask().executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("Welcome onCreateProcessAsyncTask"));
                    }
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else Log.i(TAG, "onCreateAsyncTaskCalledOneTime called before then!");
        }


        // Stores the current language code, such as "en", under "locale".
        SPadMobile.upCatcher.putString("locale", SPadMobile.getInstance().getResources().getConfiguration().locale.getLanguage());


    }

    /**
     * Builds a connection-status dialog with two rows, one for the internet and WebSocket path and
     * one for the local socket.
     */
    public void serverToState() {
        LayoutInflater factory = LayoutInflater.from(SPadMobile.getInstance().getApplicationContext());
        final View view = factory.inflate(R.layout.server_state_layout, null);
        final TextView txtPhysicalDevice = (TextView) view.findViewById(R.id.txtPhysicalDevice1);
        final TextView txtPhysicalDevice2 = (TextView) view.findViewById(R.id.txtPhysicalDevice2);
        final ImageView imgState1 = (ImageView) view.findViewById(R.id.imgState1);
        final ImageView imgState2 = (ImageView) view.findViewById(R.id.imgState2);
        final ImageView imgState3 = (ImageView) view.findViewById(R.id.imgState3);
        final ImageView imgState11 = (ImageView) view.findViewById(R.id.imgState11);
        final ImageView imgState22 = (ImageView) view.findViewById(R.id.imgState22);

        // serverToState runs from a click on the UI thread, so runOnUiThread runs this at once and
        // the views are filled before the dialog below is shown.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked in order: internet and WebSocket but no account, then internet without
                // WebSocket, then no internet; the last branch is internet and WebSocket with at
                // least one account.
                if (ConnectivityManager.isInternetConnected && ConnectivityManager.isWebSocketConnection() && SPadMobile.getInstance().getSpadAccounts().size() == 0) {
                    txtPhysicalDevice.setText(Welcome.this.getString(R.string.str_only_constate));
                    imgState1.setImageResource(R.drawable.mobilenotconnectedicon);
                    imgState2.setImageResource(R.drawable.group);
                    imgState3.setImageResource(R.drawable.homeconnecticon);
                } else if (ConnectivityManager.isInternetConnected && !ConnectivityManager.isWebSocketConnection()) {
                    txtPhysicalDevice.setText(Welcome.this.getString(R.string.str_notconnect_state));
                    imgState1.setImageResource(R.drawable.mobilenotconnectedicon);
                    imgState2.setImageResource(R.drawable.socketnotrun);
                    imgState3.setImageResource(R.drawable.homeconnecticon);
                } else if (!ConnectivityManager.isInternetConnected) {
                    txtPhysicalDevice.setText(Welcome.this.getString(R.string.str_mobile_not_state));
                    imgState1.setImageResource(R.drawable.mobilenotknown);
                    imgState2.setImageResource(R.drawable.homepanelnotknown);
                    imgState3.setImageResource(R.drawable.homenotconnecticon);
                } else {
                    txtPhysicalDevice.setText(Welcome.this.getString(R.string.str_connect_allowall));
                    imgState1.setImageResource(R.drawable.mobileconnect);
                    imgState2.setImageResource(R.drawable.group);
                    imgState3.setImageResource(R.drawable.homeconnecticon);
                }

                // The second row depends only on the local socket flag, independent of the first
                // row.
                if (ConnectivityManager.localSocketConnection) {
                    txtPhysicalDevice2.setText(Welcome.this.getString(R.string.str_connect_allowall));
                    imgState11.setImageResource(R.drawable.mobileconnect);
                    imgState22.setImageResource(R.drawable.homeconnecticon);
                } else {
                    txtPhysicalDevice2.setText(Welcome.this.getString(R.string.str_netwrk_not_connect));
                    imgState11.setImageResource(R.drawable.mobilenotknown);
                    imgState22.setImageResource(R.drawable.homepanelnotknown);
                }
                Log.e(TAG, " : " + ConnectivityManager.isInternetConnected + " websocket : " + WebSocketService.isAvailable());
            }
        });

        // The positive button has an empty handler, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(getString(R.string.str_con_info))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    /**
     * Starts a QR-only scan with camera 0, locked orientation, no beep and QrScanner as capture
     * screen; the result arrives in onActivityResult.
     */
    public void launchQRScanner() {
        if (isCameraAvailable()) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(Collections.singleton("QR_CODE"));
            integrator.setPrompt(getResources().getString(R.string.zx_msg_default_status));
            integrator.setCameraId(0);
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(false);
            integrator.setCaptureActivity(QrScanner.class);
            integrator.initiateScan();
        } else {
            Toast.makeText(this, getResources().getString(R.string.rear_facing_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FEATURE_CAMERA reports a camera facing away from the screen, which is why the fallback toast
     * mentions the rear camera.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Empty; each button sets its own listener in onCreate.
     */
    @Override
    public void onClick(View v) {


    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // keep the screen in portrait
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for request codes not started by IntentIntegrator, which go to super
        // instead.
        final IntentResult finalResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (finalResult != null) {
            // Null contents mean the scan was cancelled.
            if (!(finalResult.getContents() == null)) {
                // The JSON work and account changes run on a new thread; only the dialog and
                // toasts are posted to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "onActivityResult()->showCustomProgressMessageDialog()");
                                ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", SPadMobile.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 30000);
                            }
                        });
                        try {
                            // The QR text must be a JSON object with string fields "DeviceId" and
                            // "HostId"; a missing field or non-JSON text throws JSONException and
                            // shows the invalid-code toast.
                            JSONObject jsonObject = new JSONObject(String.valueOf(finalResult.getContents()));
                            String deviceId = jsonObject.getString("DeviceId");
                            String hostId = jsonObject.getString("HostId");

                            // Both values must be non-empty, otherwise the code is reported
                            // invalid.
                            if (!deviceId.isEmpty() && !hostId.isEmpty()) {
                                SpadAccount tempSpadAccount = new SpadAccount();
                                tempSpadAccount.setDeviceId(deviceId);
                                tempSpadAccount.setHostId(hostId);
                                tempSpadAccount.setActiveNotifications(true);
                                tempSpadAccount.setActiveCall(true);
                                tempSpadAccount.setLanguage(Locale.getDefault().getLanguage());

                                boolean firstDetected = true;
                                // A scanned device that already has an account is selected instead
                                // of added; the loop does not break, so with duplicates the last
                                // match becomes current.
                                for (SpadAccount spadAccount : SPadMobile.getInstance().getSpadAccounts()) {
                                    if (spadAccount.getDeviceId().equals(tempSpadAccount.getDeviceId())) {
                                        if (SPadMobile.getCurrentSpadPosOfList() == spadAccount.getPosOfList()) {
                                            startWithCurrentSpadIntent = true;
                                        }
                                        SPadMobile.setCurrentSpadPosOfList(spadAccount.getPosOfList());
                                        firstDetected = false;
                                    }
                                }
                                if (firstDetected) {
                                    // posOfList is the index of the new account after adding,
                                    // found through indexOf.
                                    SPadMobile.getInstance().getSpadAccounts().add(tempSpadAccount);
                                    int posOfList = SPadMobile.getInstance().getSpadAccounts().indexOf(tempSpadAccount);


                                    if (tempSpadAccount.getName() == null) {

                                        // The new name uses one more than the highest number after
                                        // the prefix, e.g. "Spad 1" and "Spad 3" give "Spad 4";
                                        // names whose second word is no integer throw and are
                                        // skipped.
                                        int increment = 1;
                                        for (SpadAccount account1 : SPadMobile.getInstance().getSpadAccounts()) {
                                            if (account1.getName() != null && account1.getName().startsWith(nameStartWith)) {

                                                try {
                                                    int i = Integer.valueOf(account1.getName().split(" ")[1]);
                                                    if (i >= increment) {
                                                        increment = i + 1;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                        tempSpadAccount.setName(nameStartWith + increment);
                                    }

                                    // The new account is stored with its index, made current and
                                    // saved before the restart.
                                    tempSpadAccount.setPosOfList(posOfList);

                                    SPadMobile.setCurrentSpadPosOfList(posOfList);
                                    SPadMobile.getInstance().updateSpadAccounts();
                                }

                                // The application restarts both for a new and for an already known
                                // device.
                                SPadMobile.restartApplication();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Welcome.this, getResources().getString(R.string.qr_code_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Welcome.this, getResources().getString(R.string.qr_code_invalid), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            // Other failures are only printed; no toast is shown for them.
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // Checked apart from the scanner branch above: request code 1 cancelled with a returned
        // intent shows the invalid-code toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                if (intent != null) {
                    Toast.makeText(this, getResources().getString(R.string.qr_code_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Handles the static intent flags on resume, in priority order: add account, configuration
     * update, restart with the current account.
     */
    private void NewIntentCheck() {
        Log.i(TAG, "NewIntentCheck()");
        // Clearing the flag makes the next resume skip this branch.
        if (addNewSpadAccountIntent) {
            Log.i(TAG, "NewIntentCheck() addNewSpadAccountIntent = true");
            addNewSpadAccountIntent = false;
            // Home was shown for the first account; this Welcome stays open to pair another one.
            Home.appeared = false;
        } else if (configurationUpdateIntent || configurationUpdate) {

            // The SIP ID is deleted before the configuration is loaded again.
            LinphoneManager.getInstance().setSIPIDDelete();

            Log.i(TAG, "NewIntentCheck() configurationUpdateIntent = true");
            configurationUpdateIntent = false;

            Log.i(TAG, "NewIntentCheck()->LoadConfiguration()");
            onStartConfigLoading = true;
            // IPKNX controllers download their configuration; other modes force a full load.
            if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                LoadConfiguration_IPKNX();
            } else {
                LoadConfiguration(true, "Welcome");
            }
        } else {

            // The flag is cleared even when there is no connection, so the load is tried only
            // once.
            if (startWithCurrentSpadIntent) {
                Log.i(TAG, "NewIntentCheck() startWithCurrentSpadIntent = true");
                startWithCurrentSpadIntent = false;

                if (ConnectivityManager.GetConnectionStatus() != P2PConnectionStatus.None) {
                    Log.i(TAG, "NewIntentCheck()->LoadConfiguration()");
                    onStartConfigLoading = true;
                    LoadConfiguration(false, "Welcome");
                }
            }
        }

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // Shows a progress dialog while a connection check is still running.
        if (ConnectivityManager.p2PConnectionCheckingNow) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10000);
        }

        Log.i(TAG, "onResume()->NewIntentCheck()");
        // Must run before the Home.appeared check: in the add-account case it resets
        // Home.appeared, which keeps this activity from finishing below.
        NewIntentCheck();

        // Home has already been shown, so close this activity
        if (Home.appeared) {
            Home.appeared = false;
            finish();
        }

    }

    /**
     * Sends a KNX read request for every group address of every room component over MQTT, skipping
     * I/O module targets whose number was already sent.
     */
    public void knxRead() {
        Log.e(TAG, "knxRead() - > KnxMode : " + SPadMobile.getInstance().getKnxMode());

        // Keyed by the number after the first "/" for targets starting with "O" or "I"; a key
        // already present skips the send, so "O1/3" and "I2/3" share key 3 and only the first is
        // sent.
        Map<Integer, String> knxModelMapping = new HashMap<>();
        WeakReference<Map<Integer, String>> mapref = new WeakReference<>(knxModelMapping);
        for (int r = 0; r < SPadMobile.getInstance().getRooms().size(); r++) {
            Room room = SPadMobile.getInstance().GetRooms().get(r);
            for (int n = 0; n < room.getUIComponents().size(); n++) {
                IComponentUI component = room.getUIComponents().get(n);
                // Components with more than one group address send one request per address;
                // otherwise the single group address is used as target.
                List<String> groups = SmartHomeImport.getGroupAddresses(component.getRoomComponent().getGroupaddress());
                if (groups.size() > 1) {
                    for (String group : groups) {
                        KNX_Data knxData = new KNX_Data();
                        knxData.setDataType(1);
                        knxData.setTarget(group);

                        byte[] data;
                        int value = 0;
                        if (knxData.getTarget().startsWith("O") || knxData.getTarget().startsWith("I")) {

                            value = Integer.valueOf(knxData.getTarget().split("/")[1]);
                            // Both put branches act as put-if-absent: an empty map or a missing
                            // key stores the target, a present key skips this address.
                            if (knxModelMapping.size() == 0)
                                knxModelMapping.put(value, knxData.getTarget());
                            else if (!knxModelMapping.containsKey(value))
                                knxModelMapping.put(value, knxData.getTarget());
                            else
                                continue;
                            // I/O targets and OUTPUT1 to OUTPUT4 components use the external I/O
                            // package; any other target uses a KNX telegram.
                            data = TelegramHelper.CreateExternalIOPackage(knxData, true);
                        } else if (component.getRoomComponent().getType() == ComponentType.OUTPUT1.ordinal() ||
                                component.getRoomComponent().getType() == ComponentType.OUTPUT2.ordinal() ||
                                component.getRoomComponent().getType() == ComponentType.OUTPUT3.ordinal() ||
                                component.getRoomComponent().getType() == ComponentType.OUTPUT4.ordinal()) {

                            // Here value is still 0, so every output component whose target does
                            // not start with "O" or "I" shares key 0 and only the first of them is
                            // sent.
                            if (knxModelMapping.size() == 0)
                                knxModelMapping.put(value, knxData.getTarget());
                            else if (!knxModelMapping.containsKey(value))
                                knxModelMapping.put(value, knxData.getTarget());
                            else
                                continue;
                            data = TelegramHelper.CreateExternalIOPackage(knxData, true);
                        } else {
                            data = TelegramHelper.createTelegram(knxData, true).toByteArray();
                        }

                        knxData.setData(0.0F);

                        Log.e(TAG, "Send data  : " + component.getRoomComponent().getName() + " - " + knxData.getTarget() + " - " + DataUtils.getStringFromByteArray(data));
                        try {
                            // A 50 ms pause before each send, so 40 requests take at least two
                            // seconds.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CloudServiceCall.SendMQTT(data);


                    }
                } else {
                    KNX_Data knxData = new KNX_Data();
                    knxData.setDataType(1);
                    knxData.setTarget(component.getRoomComponent().getGroupaddress());

                    byte[] data;
                    int value = 0;
                    if (knxData.getTarget().startsWith("O") || knxData.getTarget().startsWith("I")) {

                        value = Integer.valueOf(knxData.getTarget().split("/")[1]);
                        if (knxModelMapping.size() == 0)
                            knxModelMapping.put(value, knxData.getTarget());
                        else if (!knxModelMapping.containsKey(value))
                            knxModelMapping.put(value, knxData.getTarget());
                        else
                            continue;
                        data = TelegramHelper.CreateExternalIOPackage(knxData, true);
                    } else if (component.getRoomComponent().getType() == ComponentType.OUTPUT1.ordinal() ||
                            component.getRoomComponent().getType() == ComponentType.OUTPUT2.ordinal() ||
                            component.getRoomComponent().getType() == ComponentType.OUTPUT3.ordinal() ||
                            component.getRoomComponent().getType() == ComponentType.OUTPUT4.ordinal()) {



                        if (knxModelMapping.size() == 0)
                            knxModelMapping.put(value, knxData.getTarget());
                        else if (!knxModelMapping.containsKey(value))
                            knxModelMapping.put(value, knxData.getTarget());
                        else
                            continue;
                        data = TelegramHelper.CreateExternalIOPackage(knxData, true);
                    } else {
                        data = TelegramHelper.createTelegram(knxData, true).toByteArray();
                    }

                    knxData.setData(0.0F);

                    Log.e(TAG, "Send data  : " + component.getRoomComponent().getName() + " - " + knxData.getTarget() + " - " + DataUtils.getStringFromByteArray(data));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CloudServiceCall.SendMQTT(data);
                    // Clearing the weak reference leaves knxModelMapping and its entries as they
                    // are, so skipping continues across components.
                    mapref.clear();
                }
            }
        }
    }

    /**
     * With accounts and no load running, starts LoadConfigurationAsync; with a load running it
     * only clears onStartConfigLoading; with no account it shows the buttons and hides the
     * progress dialog on the UI thread.
     */
    public static void LoadConfiguration(boolean force, String from) {
        Log.i(TAG, "LoadConfiguration(force: " + force + ", from: " + from + ")");
        if (SPadMobile.getInstance().getSpadAccounts().size() > 0) {

            Log.i(TAG, "SpadAccounts count: " + SPadMobile.getInstance().getSpadAccounts().size());
            if (!loadconfigurationcalled) {
                loadconfigurationcalled = true;
                Log.i(TAG, "LoadConfiguration()->LoadConfigurationAsync()");
                // Runs on the shared pool returned under the given name instead of the default
                // serial executor.
                new LoadConfigurationAsync(force, from).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("Welcome LoadConfigurationAsyncTask"));
            } else {
                onStartConfigLoading = false;
            }
        } else {
            Log.i(TAG, "There is not any SpadAccount!");
            getmInstace().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layoutConfigurationButtons = (LinearLayout) getmInstace().findViewById(R.id.layoutConfigurationButtons);
                    layoutConfigurationButtons.setVisibility(View.VISIBLE);
                    loadconfigurationcalled = false;
                    getmInstace().HideProgressDialog();
                    onStartConfigLoading = false;
                }
            });

        }
    }

    /**
     * Finds components whose group or feedback address ends with a match of address used as a
     * regular expression, or whose group address list holds address exactly after the operators
     * are removed.
     */
    public List<IComponentUI> getComponentsGeenHouse(String address) {


        List<IComponentUI> list = new ArrayList<>();
        list.clear();
        Room room;
        IComponentUI component;
        for (int i = 0; i < SPadMobile.getInstance().getRooms().size(); i++) {
            room = SPadMobile.getInstance().GetRooms().get(i);

            for (int j = 0; j < room.getUIComponents().size(); j++) {
                component = room.getUIComponents().get(j);

                // "(.*)" + address must match the whole string, so address "1/2/3" matches
                // "0/1/2/3"; address is a regex, so characters such as "." match any character.
                if (component.getRoomComponent().getGroupaddress().matches("(.*)" + address) || component.getRoomComponent().getFeedbackgroupaddress().matches("(.*)" + address)) {

                    list.add(component);
                } else {
                    // Each ";"-separated entry drops every "&&" and "!!" and is cut at the first
                    // "==", ">>" or "<<", e.g. "&&1/2/3==1" becomes "1/2/3"; break adds a
                    // component at most once.
                    String[] adressString = component.getRoomComponent().getGroupaddress().split(";");

                    for (String temp : adressString) {
                        temp = temp.replace("&&", "").replace("!!", "");
                        if (temp.contains("=="))
                            temp = temp.split("==")[0];
                        if(temp.contains(">>"))
                            temp = temp.split(">>")[0];
                        if(temp.contains("<<"))
                            temp = temp.split("<<")[0];

                        if (temp.equals(address)) {
                            list.add(component);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same search as getComponentsGeenHouse, but the group and feedback addresses must equal
     * address exactly.
     */
    public List<IComponentUI> getComponents(String address) {
        List<IComponentUI> list = new ArrayList<IComponentUI>();
        list.clear();
        Room room;
        IComponentUI component;
        for (int i = 0; i < SPadMobile.getInstance().getRooms().size(); i++) {
            room = SPadMobile.getInstance().GetRooms().get(i);

            for (int j = 0; j < room.getUIComponents().size(); j++) {
                component = room.getUIComponents().get(j);

                if (component.getRoomComponent().getGroupaddress().equals(address) || component.getRoomComponent().getFeedbackgroupaddress().equals(address)) {

                    list.add(component);
                } else {
                    String[] adressString = component.getRoomComponent().getGroupaddress().split(";");

                    for (String temp : adressString) {
                        temp = temp.replace("&&", "").replace("!!", "");
                        if (temp.contains("=="))
                            temp = temp.split("==")[0];
                        if(temp.contains(">>"))
                            temp = temp.split(">>")[0];
                        if(temp.contains("<<"))
                            temp = temp.split("<<")[0];

                        if (temp.equals(address)) {
                            list.add(component);
                            break;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Collects OUTPUT1 to OUTPUT4 components; getType is compared with the enum ordinal, so it
     * holds the ordinal value.
     */
    public List<IComponentUI> getComponentsOutputs() {

        List<IComponentUI> list = new ArrayList<>();
        list.clear();
        Room room;
        IComponentUI component;
        for (int i = 0; i < SPadMobile.getInstance().getRooms().size(); i++) {
            room = SPadMobile.getInstance().GetRooms().get(i);

            for (int j = 0; j < room.getUIComponents().size(); j++) {
                component = room.getUIComponents().get(j);

                if ((component.getRoomComponent().getType() == ComponentType.OUTPUT1.ordinal()) ||
                        (component.getRoomComponent().getType() == ComponentType.OUTPUT2.ordinal()) ||
                        (component.getRoomComponent().getType() == ComponentType.OUTPUT3.ordinal()) ||
                        (component.getRoomComponent().getType() == ComponentType.OUTPUT4.ordinal())) {

                    list.add(component);

                }
            }
        }

        return list;
    }

    /**
     * Starts the IPKNX configuration download for the current account's EthMac; any exception,
     * e.g. no current account, is only logged, and loadconfigurationcalled is not set here.
     */
    public static void LoadConfiguration_IPKNX() {
        Log.e(TAG, "LoadConfiguration_IPKNX()");
        try {
            Configuration.IPKNX_ConfigurationAsync ipknx_XMLImport_config = new Configuration.IPKNX_ConfigurationAsync(SPadMobile.getCurrentSpadAccount().getEthMac());
            ipknx_XMLImport_config.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("XML IPKNX Download and Parse Proccess"));
        } catch (Exception exception) {
            Log.e(TAG, "LoadConfiguration_IPKNX()-> Error : " + exception.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The log call is wrapped, but the command is read again below outside the try;
     * ResponseTimeout closes the progress dialog and ResponseRegisterClient does nothing.
     */
    @Override
    public void MessageReceived(Message message) {

        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            getmInstace().HideProgressDialog();
        } else if (message.getCommand().getCommand().equals("ResponseRegisterClient")) {

        }
    }

    /**
     * Runtime permission requests apply from API 23, the first level above LOLLIPOP_MR1; the
     * answer reaches the given activity with request code 101.
     */
    public static void checkPermissionsMicrophone(Activity activity) {
        // Check the SDK version and whether the permission is already granted or not.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                && !checkIfAlreadyhavePermission(activity, Manifest.permission.RECORD_AUDIO)) {
            requestForSpecificPermission(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * True only when the permission check returns PERMISSION_GRANTED.
     */
    private static boolean checkIfAlreadyhavePermission(Context activity, String permission) {
        int result = ContextCompat.checkSelfPermission(activity, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private static void requestForSpecificPermission(Activity activity, String permission) {
        // Asks for a single permission with request code 101.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 101);
    }

}
