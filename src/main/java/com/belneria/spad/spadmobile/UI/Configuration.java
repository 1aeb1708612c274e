/*
 * Builds SpadAccount profiles in one of three ways: from a typed IP address, from local host IPs
 * found by the configuration wizard, or from an MQTT reply that carries an Ethernet MAC. Each new
 * profile is stored in the shared account list held by SPadMobile, and the app restarts at the new
 * current position. onResume picks the flow from the intent extras AutoConfiguration and
 * IPKNXAutoConfiguration; with neither extra, only the manual form wired in onCreate acts. In the
 * MQTT flow the activity registers a listener through the static
 * IPKNX_ConfigurationAsync.setInfoUI, so each step that task reports appears here as a line of
 * text or a button. The nested task points the MQTT topics at the MAC and posts a form to a
 * configuration server. It then imports floors, rooms and settings from the returned XML and, on
 * success, opens Home through the Welcome instance.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.ConfigurationWizard;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.CommunicationManager;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Managers.MyNotificationService;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.Welcome;
import com.belneria.spad.spadmobile.util.DataUtils;
import com.belneria.spad.spadmobile.util.LocalHostIps;
import com.belneria.spad.spadmobile.util.URLTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Lets the user add a SPad profile manually, from discovered local IPs or via the MQTT smart assistant.
 */
public class Configuration extends Activity {

    /**
     * Holds the IP address the user types for a manual profile; it is read only when the OK button
     * is pressed.
     */
    private EditText editTextLocalIp;
    /**
     * Three panels for manual entry, the discovered-IP list and the smart-assistant progress
     * lines; onResume changes their visibility to match the flow the intent asks for.
     */
    private LinearLayout ll_manualconf, ll_autoconf,ll_smarthomeLaoyut;
    private ListView lst_localIps;
    /**
     * The header logo. onCreate picks its image by mode, the auto flow makes it visible and the
     * MQTT flow hides it.
     */
    ImageView img_title;
    private String TAG = "SPM_Configuration";
    /**
     * The one progress dialog created by ShowCustomProgressDialog; a new call first hides the
     * previous dialog if it is still showing.
     */
    private ProgressDialog m_CustomProgressDialog = null;
    /**
     * Timer cancelled each time the progress dialog is shown or hidden, so a pending close does
     * not act on a later dialog.
     */
    private Timer CustomProgressDialogCloser;
    /**
     * Prefix for generated profile names. The trailing space matters because the numbering code
     * splits names on a space and reads the second part as the number, so "Spad 3" yields 3.
     */
    private String nameStartWith = "Spad ";

    /**
     * Applies the elite-mode look, binds the views and wires the two buttons of the manual form;
     * the flow-specific set-up is left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        img_title =  (ImageView) findViewById(R.id.img_title);
        RelativeLayout rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        // In elite mode, a different background and logo are used, and the name prefix changes to
        // "Profil ", so generated names read "Profil 1", "Profil 2" and so on.
        if(SPadMobile.isEliteMode) {
            //noinspection deprecation
            rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            // Katzchen mode only matters inside elite mode here; outside elite mode the layout's
            // default logo stays.
            if(SPadMobile.isKatzchenMode){
                img_title.setImageResource(R.drawable.logokatzchentransparent);
            }else {
                img_title.setImageResource(R.drawable.logomiowhitetransparent);
            }
            nameStartWith = "Profil ";
        }
        editTextLocalIp = (EditText) findViewById(R.id.editTextLocalIp);
        ll_manualconf =  (LinearLayout) findViewById(R.id.ll_manualconfig);
        ll_autoconf =  (LinearLayout) findViewById(R.id.ll_autoconfig);
        ll_smarthomeLaoyut = (LinearLayout) findViewById(R.id.ll_smarthomeLaoyut);
        lst_localIps = (ListView) findViewById(R.id.lst_localIps);
        // The skip button leaves configuration without creating a profile and goes to the Welcome
        // screen.
        Button btn = (Button) findViewById(R.id.buttonSkipConfig);
        if(SPadMobile.isEliteMode)
            //noinspection deprecation
            btn.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
        // Buton tıklama dinleyicisinin kurulması
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent welcomeScreenIntent = new Intent(getApplicationContext(), Welcome.class);
                // CLEAR_TOP removes activities above an existing Welcome, and NEW_TASK is needed
                // because the intent is started with the application context.
                welcomeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(welcomeScreenIntent);
            }
        });
        Button btnOk = (Button) findViewById(R.id.buttonOk);
        if(SPadMobile.isEliteMode)
            //noinspection deprecation
            btnOk.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
        // Buton tıklama dinleyicisinin kurulması
        btnOk.setOnClickListener(new View.OnClickListener() {
            // Creates a profile for the typed IP, or switches to an existing one with the same
            // host, and then restarts the application on it.
            public void onClick(View v) {
                // Enabled ise connectete
                WifiManager wifi = (WifiManager) SPadMobile.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A local IP is only useful on Wi-Fi, so with Wi-Fi off the user gets the
                // local-connection dialog instead and nothing is stored.
                if (wifi.isWifiEnabled()) {
                    String localIp = editTextLocalIp.getText().toString();
                    // An empty or malformed address shows a dismissable dialog and returns before
                    // any account is created, so the account list stays unchanged.
                    if (localIp.isEmpty() || !URLTools.isValidIp(localIp)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(Configuration.this)
                                .setMessage(getResources().getString(R.string.ip_address_invalid))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return;
                    }
                    // A locally added profile has no device id yet; notifications and calls start
                    // enabled, and the language comes from the device locale, for example "en".
                    SpadAccount spadAccount = new SpadAccount();
                    spadAccount.setDeviceId(null);
                    spadAccount.setHostId(localIp);
                    spadAccount.setActiveNotifications(true);
                    spadAccount.setActiveCall(true);
                    spadAccount.setLanguage(Locale.getDefault().getLanguage());
                    // Duplicate check by host id. If the host is already stored, that entry
                    // becomes current and the app restarts, so the same IP is never stored twice
                    // from this form.
                    for (SpadAccount sp :
                            SPadMobile.getInstance().getSpadAccounts()) {
                        if (sp.getHostId().equals(spadAccount.getHostId())) {
                            // If current spad is being added.
                            if (SPadMobile.getCurrentSpadPosOfList() == sp.getPosOfList())
                                Welcome.startWithCurrentSpadIntent = true;
                            // The flag is set only when the matching entry was already current,
                            // letting Welcome treat the restart as a continuation of the same
                            // SPad.
                            SPadMobile.setCurrentSpadPosOfList(sp.getPosOfList());
                            SPadMobile.restartApplication();
                            return;
                        }
                    }
                    // Here the account is appended before it is named. The naming loop below still
                    // sees it, but skips it while its name is null.
                    SPadMobile.getInstance().getSpadAccounts().add(spadAccount);
                    // The stored position is taken from the list itself, so it matches where the
                    // account actually sits after the add.
                    int posOfList = SPadMobile.getInstance().getSpadAccounts().indexOf(spadAccount);
                    // Picks the next free number for the name prefix: the result is one above the
                    // highest number found, or 1 if none is found.
                    if (spadAccount.getName() == null) {
                        int numberOfSpad = 1;
                        // Example with the prefix "Spad " and existing names "Spad 1" and "Spad
                        // 3": the count goes 1, then 2 after "Spad 1", then 4 after "Spad 3", so
                        // the new profile is named "Spad 4".
                        for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                            if (sp.getName() != null && sp.getName().startsWith(nameStartWith)) {
                                try {
                                    // A name such as "Spad x" or "Spad " has no numeric second
                                    // part; the exception is printed and that name is ignored,
                                    // leaving the count as it was.
                                    int tmpNumberOfSpad = Integer.valueOf(sp.getName().split(" ")[1]);
                                    if (tmpNumberOfSpad >= numberOfSpad)
                                        numberOfSpad = tmpNumberOfSpad + 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        spadAccount.setName(nameStartWith + numberOfSpad);
                    }
                    // The position is saved on the account and as the current position before
                    // updateSpadAccounts, so the restart comes up on this new profile.
                    spadAccount.setPosOfList(posOfList);
                    SPadMobile.setCurrentSpadPosOfList(posOfList);
                    SPadMobile.getInstance().updateSpadAccounts();
                    // A background thread waits one second and then sends a SendDeviceId request
                    // through a new CommunicationManager; the reply is only logged.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The one-second sleep runs off the UI thread. The restart call
                                // below is not held back by it, because the thread is started
                                // first and runs on its own.
                                Thread.sleep(1000);
                                Message msg = SPadMobile.getInstance().createMessage("SendDeviceId", "-");
                                CommunicationManager cm = new CommunicationManager();
                                cm.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, new IMessageListener() {
                                    @Override
                                    public void MessageReceived(Message message) {
                                        Log.i("TAG", "Message Received: " + message);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The restart follows right after the account list is updated; the device-id
                    // request thread is already running by this point.
                    SPadMobile.restartApplication();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(Configuration.this)
                            .setMessage(getString(R.string.local_conn_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Adds nothing to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adds nothing to the default destroy handling. Timers started in onResume are not referenced
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called after {@link #onCreate} or after {@link #onPause}.
     */
    @Override
    public void onResume() {
        // The flow is chosen each time the activity resumes. AutoConfiguration takes precedence
        // over IPKNXAutoConfiguration when both extras are set.
        super.onResume();
        // Held as final so the list click handler created below can check the Wi-Fi state at the
        // moment of the tap.
        final WifiManager wifi = (WifiManager) SPadMobile.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (getIntent().getBooleanExtra("AutoConfiguration", false)) {
            img_title.setVisibility(View.VISIBLE);
            // A one-shot timer moves the wizard search off the UI thread. The 100 ms delay lets
            // the progress dialog appear first.
            final Timer timer = new Timer();
            // Shared by the UI block that fills the list and by the click handler, so a tapped row
            // index maps to the same LocalHostIps entry.
            final ArrayList<LocalHostIps> localHostIps = new ArrayList<>();
            ShowCustomProgressDialog(getString(R.string.please_wait), getString(R.string.server_searching));

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // ConfigureAuto runs on the timer thread. When it reports success, the list of
                    // IPs saved in preferences is shown; otherwise a "server not found" alert
                    // appears.
                    if (ConfigurationWizard.ConfigureAuto()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Swaps the manual form for the discovered-IP list.
                                ll_manualconf.setVisibility(View.GONE);
                                ll_autoconf.setVisibility(View.VISIBLE);
                                // The IPs are stored as a JSON array under
                                // pref_System_Local_Host_IpS. An empty string means none were
                                // saved, so the list stays empty.
                                String lhi = SPadMobile.upCatcher.getString("pref_System_Local_Host_IpS", "");
                                if (!lhi.equals("") && lhi.length() > 0) {
                                    // Gson turns the stored JSON into LocalHostIps objects; only
                                    // the LocalIp of each entry is shown, in the same order as the
                                    // list.
                                    LocalHostIps[] hostIps = SPadMobile.gson.fromJson(lhi, LocalHostIps[].class);
                                    localHostIps.addAll(Arrays.asList(hostIps));
                                }
                                ArrayList<String> lst = new ArrayList<>();
                                for (LocalHostIps ips : localHostIps) {
                                    lst.add(ips.LocalIp);
                                }
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Configuration.this,
                                        android.R.layout.simple_list_item_1, lst);
                                lst_localIps.setAdapter(arrayAdapter);
                                // Tapping a row follows the same steps as the manual OK button:
                                // check Wi-Fi, check for a duplicate host, name the profile, store
                                // it, send the device-id request and restart.
                                lst_localIps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                                        if (wifi.isWifiEnabled()) {
                                            SpadAccount spadAccount = new SpadAccount();
                                            spadAccount.setDeviceId(null);
                                            // The row position indexes localHostIps directly,
                                            // which holds because the adapter's strings were built
                                            // from that list in the same order.
                                            spadAccount.setHostId(localHostIps.get(pos).LocalIp);
                                            spadAccount.setActiveNotifications(true);
                                            spadAccount.setActiveCall(true);
                                            spadAccount.setLanguage(Locale.getDefault().getLanguage());
                                            for (SpadAccount sp :
                                                    SPadMobile.getInstance().getSpadAccounts()) {
                                                // If the tapped IP is already a stored host, the app
                                                // switches to that profile and restarts instead of
                                                // adding a second copy.
                                                if (sp.getHostId().equals(spadAccount.getHostId())) {
                                                    // If current spad is being added.
                                                    if (SPadMobile.getCurrentSpadPosOfList() == sp.getPosOfList())
                                                        Welcome.startWithCurrentSpadIntent = true;
                                                    SPadMobile.setCurrentSpadPosOfList(sp.getPosOfList());
                                                    SPadMobile.restartApplication();
                                                    return;
                                                }
                                            }
                                            // In this flow the name is chosen before the account
                                            // is added to the list, so only existing accounts are
                                            // counted; "Profil 2" alone gives "Profil 3".
                                            if (spadAccount.getName() == null) {
                                                int numberOfSpad = 1;
                                                for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                                                    if (sp.getName() != null && sp.getName().startsWith(nameStartWith)) {
                                                        try {
                                                            int tmpNumberOfSpad = Integer.valueOf(sp.getName().split(" ")[1]);
                                                            if (tmpNumberOfSpad >= numberOfSpad)
                                                                numberOfSpad = tmpNumberOfSpad + 1;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                spadAccount.setName(nameStartWith + numberOfSpad);
                                            }

                                            // Adds the account, then saves its real list index as
                                            // both its own position and the current one, before
                                            // the accounts are persisted.
                                            SPadMobile.getInstance().getSpadAccounts().add(spadAccount);
                                            int posOfList = SPadMobile.getInstance().getSpadAccounts().indexOf(spadAccount);
                                            spadAccount.setPosOfList(posOfList);
                                            SPadMobile.setCurrentSpadPosOfList(posOfList);
                                            SPadMobile.getInstance().updateSpadAccounts();
                                            // Same delayed SendDeviceId request as the manual
                                            // path, sent one second later on a separate thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(1000);
                                                        Message msg = SPadMobile.getInstance().createMessage("SendDeviceId", "-");
                                                        CommunicationManager cm = new CommunicationManager();
                                                        cm.SendMessage(msg, ExtendedActionBarActivity.CustomDialogDefaultTimeout, new IMessageListener() {
                                                            @Override
                                                            public void MessageReceived(Message message) {
                                                                Log.i("TAG", "Message Received: " + message);
                                                            }
                                                        });
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                            SPadMobile.restartApplication();
                                        } else {
                                            // With Wi-Fi off, the tap only shows the
                                            // local-connection dialog, and the list stays open for
                                            // another try.
                                            AlertDialog alertDialog = new AlertDialog.Builder(Configuration.this)
                                                    .setMessage(getString(R.string.local_conn_info))
                                                    .setCancelable(true)
                                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                });
                            }
                        });

                        // A second UI block wires the skip button of the auto panel. Unlike the
                        // manual skip, it opens Home with no extra flags.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Button btnSkipConfigAuto = (Button) findViewById(R.id.buttonSkipConfigAuto);
                                if(SPadMobile.isEliteMode)
                                    //noinspection deprecation
                                    btnSkipConfigAuto.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
                                // Buton tıklama dinleyicisinin kurulması
                                btnSkipConfigAuto.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent homeIntent = new Intent(getApplicationContext(), Home.class);
                                        startActivity(homeIntent);
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shown when ConfigureAuto returns false. The alert has no
                                // buttons, so it is closed by back or by touching outside it.
                                final AlertDialog alertDialog = new AlertDialog.Builder(Configuration.this).create();
                                alertDialog.setTitle(getString(R.string.sorry));
                                alertDialog.setMessage(getString(R.string.server_not_found));
                                alertDialog.show();
                            }
                        });
                    }
                    // Runs on the timer thread after either outcome. HideProgressDialog posts the
                    // dismiss to the UI thread, so this call works from here.
                    HideProgressDialog();
                }
            }, 100);
        } else if ((getIntent().getBooleanExtra("IPKNXAutoConfiguration", false))) {/// IPKNX_Autoconf Smart Assistant Selected
            // The smart-assistant flow waits for a reply on the MQTT search topic, builds an MQTT
            // profile from the EthMac in that reply, and shows progress lines reported by the
            // import task.
            Log.e(TAG, "Smart Asistanst Selected.");
            // The views are final locals so the nested listener and button handlers can reach them
            // after onResume returns.
            final TextView txt_xml_cloud_read1, txt_xml_cloud_read2,txt_xml_cloud_read3 , txt_xml_cloud_read4 ,txt_xml_cloud_read5,txt_xml_cloud_read6;
            final Button btnSmartHome,btnIgnore;
            txt_xml_cloud_read1 = (TextView) findViewById(R.id.txt_xml_cloud_read1);
            txt_xml_cloud_read2 = (TextView) findViewById(R.id.txt_xml_cloud_read2);
            txt_xml_cloud_read3 = (TextView) findViewById(R.id.txt_xml_cloud_read3);
            txt_xml_cloud_read4 = (TextView) findViewById(R.id.txt_xml_cloud_read4);
            txt_xml_cloud_read5 = (TextView) findViewById(R.id.txt_xml_cloud_read5);
            txt_xml_cloud_read6 = (TextView) findViewById(R.id.txt_xml_cloud_read6);
            btnSmartHome = (Button) findViewById(R.id.btnSmartHome);
            btnIgnore = (Button) findViewById(R.id.btnIgnore);
            // If MQTT is not active yet, a connection check runs on the app's thread pool. It runs
            // alongside the subscribe step scheduled below, which does not wait for it.
            if (!MQTTService.isActiveMQTT()) {
                // MQTT ConnectionTest
                ConnectivityManager.CheckMQTTConnectionTask checkMQTTConnectionTask = new ConnectivityManager.CheckMQTTConnectionTask(null);
                checkMQTTConnectionTask.executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ConnectivityManager CheckMQTTConnectionTask"));
            }

            final Timer timer = new Timer();
            final ArrayList<LocalHostIps> localHostIps = new ArrayList<>();
            final Button buttonSkipConfigAuto = (Button) findViewById(R.id.buttonSkipConfigAuto);
            if (SPadMobile.isEliteMode)
                //noinspection deprecation
                buttonSkipConfigAuto.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
            // Only the smart-assistant panel is shown, and the logo is hidden in this flow.
            ll_manualconf.setVisibility(View.GONE);
            ll_autoconf.setVisibility(View.GONE);
            ll_smarthomeLaoyut.setVisibility(View.VISIBLE);
            img_title.setVisibility(View.GONE);

            // After 300 ms, the subscribe and callback set-up is posted to the UI thread, giving
            // the connection check above a short head start.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Subscribes to the search topic before replacing the client
                                // callback, so a reply on that topic reaches the handler below.
                                MQTTService.subscribeToTopic(MQTTService.searchTopic);// Mac Adrese Göre İşlem Yapılıyor
                                // This replaces the client's callback. Messages on other topics
                                // are passed on by hand to MQTTService.mqttCallback, so those
                                // topics keep being handled.
                                MQTTService.getMqttAndroidClient().setCallback(new MqttCallbackExtended() {
                                    @Override
                                    public void connectComplete(boolean reconnect, String serverURI) {
                                        Log.e(TAG, "connectComplete()  reconnect : " + reconnect + " , serverURI : " + serverURI);
                                    }

                                    @Override
                                    public void connectionLost(Throwable cause) {
                                       Log.e(TAG, "connectionLost : " );
                                    }

                                    @Override
                                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                                        Log.e(TAG, "Topic : " + topic + ", messageArrived : " + DataUtils.getStringFromByteArray(message.getPayload()));
                                        // Only the first search reply is used: unsubscribing right
                                        // away stops later replies from creating more profiles.
                                        if (topic.equals(MQTTService.searchTopic)) {// Mac Adrese Göre İşlem Yapılıyor
                                            MQTTService.unSubscribe(MQTTService.searchTopic);
                                            try {
                                                // The payload must be JSON with an EthMac field. Bad
                                                // JSON or a missing field throws, and the outer
                                                // catch only logs it, so no profile is made.
                                                JSONObject mqt = new JSONObject(message.toString());
                                                String ethmac = mqt.getString("EthMac");
                                                // Proceeds only if the app's validate check accepts
                                                // the MAC text; if it fails, the message is dropped
                                                // with nothing stored and nothing shown.
                                                if (SPadMobile.getInstance().validate(ethmac)) {
                                                    Log.e(TAG, "CreateMQTTProfile(" + ethmac + ")");
                                                    // An MQTT profile uses the MAC as device id, host id
                                                    // and EthMac, and is marked with the MQTT connection
                                                    // status instead of an IP host.
                                                    SpadAccount spadAccount = new SpadAccount();
                                                    spadAccount.setDeviceId(ethmac);
                                                    spadAccount.setHostId(ethmac);
                                                    spadAccount.setActiveNotifications(true);
                                                    spadAccount.setActiveCall(true);
                                                    spadAccount.setLanguage(Locale.getDefault().getLanguage());
                                                    spadAccount.setEthMac(ethmac);
                                                    spadAccount.setpConnectionStatus(P2PConnectionStatus.MQTT);
                                                    boolean exists = false;
                                                    for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                                                        // A match on either host id or EthMac counts as the
                                                        // same device; that entry becomes current and the
                                                        // app restarts, and the loop ends at the first
                                                        // match.
                                                        if (sp.getHostId().equals(spadAccount.getHostId()) || (sp.getEthMac() != null && sp.getEthMac().equals(spadAccount.getEthMac()))) {
                                                            exists = true;
                                                            // If current spad is being added.
                                                            if (SPadMobile.getCurrentSpadPosOfList() == sp.getPosOfList())
                                                                Welcome.startWithCurrentSpadIntent = true;
                                                            SPadMobile.setCurrentSpadPosOfList(sp.getPosOfList());
                                                            SPadMobile.restartApplication();
                                                            break;
                                                        }
                                                    }
                                                    // Only a new device gets named, stored and linked to
                                                    // the import progress UI; an existing one only
                                                    // triggers the restart above.
                                                    if (!exists) {
                                                        if (spadAccount.getName() == null) {
                                                            int numberOfSpad = 1;
                                                            // The numbers are taken from names that begin with
                                                            // the MAC text, while the name set below uses the
                                                            // fixed "Spad " prefix.
                                                            for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                                                                if (sp.getName() != null && sp.getName().startsWith(ethmac)) {
                                                                    try {
                                                                        int tmpNumberOfSpad = Integer.valueOf(sp.getName().split(" ")[1]);
                                                                        if (tmpNumberOfSpad >= numberOfSpad)
                                                                            numberOfSpad = tmpNumberOfSpad + 1;
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            spadAccount.setName("Spad " + numberOfSpad);
                                                        }
                                                        SPadMobile.getInstance().getSpadAccounts().add(spadAccount);
                                                        int posOfList = SPadMobile.getInstance().getSpadAccounts().indexOf(spadAccount);
                                                        spadAccount.setPosOfList(posOfList);
                                                        SPadMobile.setCurrentSpadPosOfList(posOfList);
                                                        SPadMobile.getInstance().updateSpadAccounts();

                                                        // Registers the listener the import task reports to.
                                                        // Each call posts to the UI thread, so the task can
                                                        // report from its background thread too; a null text
                                                        // is ignored.
                                                        IPKNX_ConfigurationAsync.setInfoUI(new IPKNX_ConfigurationAsync.CloudConnectIntefce() {
                                                            @Override
                                                            public void informationUI(final String text, final int step) {
                                                                if (text == null)
                                                                    return;
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Log.i(TAG, "VERİLER : " + text + " - " + step);
                                                                        if (step >= 0 && step < 2) {
                                                                            txt_xml_cloud_read1.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read1.setTextColor(Color.WHITE);
                                                                            txt_xml_cloud_read1.setText(text);
                                                                        } else if (step == 2) {
                                                                            txt_xml_cloud_read2.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read2.setTextColor(Color.WHITE);
                                                                            txt_xml_cloud_read2.setText(text);
                                                                        } else if (step == 3) {
                                                                            txt_xml_cloud_read3.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read3.setTextColor(Color.RED);
                                                                            txt_xml_cloud_read3.setText(text);
                                                                            btnIgnore.setVisibility(View.VISIBLE);
                                                                        }  else if (step == 4) {
                                                                            txt_xml_cloud_read4.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read4.setTextColor(Color.WHITE);

                                                                            txt_xml_cloud_read4.setText(text);
                                                                        } else if (step == 5) {
                                                                            txt_xml_cloud_read5.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read5.setTextColor(Color.WHITE);
                                                                            txt_xml_cloud_read5.setText(text);
                                                                            btnSmartHome.setVisibility(View.VISIBLE);
                                                                        } else if (step == 6) {
                                                                            txt_xml_cloud_read6.setVisibility(View.VISIBLE);
                                                                            txt_xml_cloud_read6.setTextColor(Color.RED);
                                                                            txt_xml_cloud_read6.setText(text);
                                                                            btnIgnore.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        });
                                                        // Starts the IPKNX configuration load through
                                                        // Welcome once the progress listener is in place, so
                                                        // the first steps it reports are not lost.
                                                        Welcome.LoadConfiguration_IPKNX();

                                                        // The smart-home button opens Home through the
                                                        // Welcome instance and not through this activity; it
                                                        // is shown once step 5 is reported.
                                                        btnSmartHome.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent homeIntent = new Intent(Welcome.getmInstace(), Home.class);
                                                                Welcome.getmInstace().startActivity(homeIntent);
                                                            }
                                                        });
                                                        // Ignore closes this activity and leaves the stored
                                                        // profile as it is.
                                                        btnIgnore.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "IPKNXAutoConfiguration NotConnected Exception : " + e.toString());
                                            }
                                        } else {
                                            // Any topic other than the search topic is forwarded
                                            // to the service's normal callback.
                                            MQTTService.mqttCallback.messageArrived(topic, message);
                                        }
                                    }
                                    @Override
                                    public void deliveryComplete(IMqttDeliveryToken token) {
                                        Log.e(TAG, "deliveryComplete() token :  " + token.toString());
                                    }
                                });
                            } catch (Exception e) {
                                // A failed subscribe or callback set-up is only logged; the skip
                                // button below is still wired, so the user can leave the screen.
                                Log.e(TAG, "MQTT subscribeToTopic : " + e.getMessage());
                                e.printStackTrace();
                            }

                            buttonSkipConfigAuto.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Intent homeIntent = new Intent(getApplicationContext(), Home.class);
                                    startActivity(homeIntent);
                                }
                            });
                            // This flow shows no progress dialog of its own; HideProgressDialog
                            // checks for null, so the call does no harm here.
                            HideProgressDialog();
                        }
                    });
                }
            }, 300);
        }
    }

    @SuppressWarnings("deprecation")
    private void ShowCustomProgressDialog(String _title, String _Body) {
        if (m_CustomProgressDialog != null)
            if (m_CustomProgressDialog.isShowing())
                HideProgressDialog();

        if (CustomProgressDialogCloser != null) CustomProgressDialogCloser.cancel();

        m_CustomProgressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user; it stays until HideProgressDialog dismisses
        // it, as the auto flow does after its search.
        m_CustomProgressDialog.setCancelable(false);
        m_CustomProgressDialog.show();
        m_CustomProgressDialog.setTitle(_title);
        m_CustomProgressDialog.setMessage(_Body);
        m_CustomProgressDialog.show();
    }

    /**
     * Used to hide custom progress dialog.
     */
    public void HideProgressDialog() {
        // Posting to the UI thread lets timer threads call this; the dismiss and cancel run in
        // order on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_CustomProgressDialog != null)
                    m_CustomProgressDialog.dismiss();
                if (CustomProgressDialogCloser != null) CustomProgressDialogCloser.cancel();
            }
        });
    }


    /**
     * Inflates the configuration menu; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action; other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads and imports the smart-home configuration for one Ethernet MAC. onPreExecute sets
     * the MQTT topics, doInBackground fetches and imports the XML, and onPostExecute moves the
     * subscription and opens Home or shows an error.
     */
    public static class IPKNX_ConfigurationAsync extends AsyncTask<String, Integer, Boolean> {
        private String TAG = "SPM_IPKNX_Configuration";
        /**
         * The Ethernet MAC given to the constructor; it names the MQTT topics and is sent to the
         * server as ethMacAddress.
         */
        private String macAdr = "";
        /**
         * Starts false, so the task reports failure when MQTT is inactive or the download or
         * import does not finish.
         */
        private Boolean isLoaded = false;
        /**
         * Callback for progress text with a step number from 1 to 6; the activity's listener maps
         * each step to a line of text.
         */
        public interface CloudConnectIntefce { void informationUI(String text, int step); }
        /**
         * The download address is read from the system property spad.knx.configxml.url, with a
         * built-in address used when it is not set.
         */
        private String linkXML = System.getProperty("spad.knx.configxml.url", "https://configxml.vendor.example:8001/DownloadConfigXml");
        /**
         * Collects progress text; only the controller read step adds to it here.
         */
        List<String> tLog =  new ArrayList<>();
        /**
         * Static, so one listener serves every task instance; the last setInfoUI call wins, and
         * all reports check for null first.
         */
        static CloudConnectIntefce cloudConnectIntefce;

        public static void setInfoUI(CloudConnectIntefce listener) {
            cloudConnectIntefce = listener;
        }
        public IPKNX_ConfigurationAsync(String st) {
            // No check is made on the MAC; an empty value still gives topics "-S" and "-R" and is
            // sent empty to the server.
            macAdr = st; // ETHMacAdress
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown through ExtendedActionBarActivity with a 10000 timeout,
            // and step 1 is reported once that activity instance is present.
            ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ExtendedActionBarActivity.getInstance() != null) {
                        Log.i(TAG, "IPKNX_Configuration()->showCustomProgressMessageDialog()");
                        ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("",
                                SPadMobile.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10000);
                        if(cloudConnectIntefce != null){
                            cloudConnectIntefce.informationUI("Sunucuya Bağlanıyor..",1);
                        }
                    }
                }
            });

            // Topics come from the MAC plus a suffix: a MAC "AA" gives subscription topic "AA-S"
            // and publish topic "AA-R". They are set before ConnectionTest so the test uses them.
            MQTTService.subscriptionTopic = macAdr+"-S"; // cihaz subscribe olacak mesajlar için
            MQTTService.publishTopic = macAdr+"-R";   // cihaz publish olacak mesajlar için
            Log.e(TAG, "Mac Address subscriptionTopic : " + MQTTService.subscriptionTopic);
            Log.e(TAG, "Mac Address publishTopic : " + MQTTService.publishTopic);

            MQTTService.ConnectionTest();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            Log.e(TAG,"doInBackground()");
            // The download is tried only while MQTT is active; otherwise no request is made and
            // the task returns false.
            if (MQTTService.isActiveMQTT()) {
                HttpURLConnection con = null;
                try {
                    // Step 2 is reported from the background thread; the activity's listener posts
                    // it to the UI thread.
                    if(cloudConnectIntefce != null) cloudConnectIntefce.informationUI("Sunucudan Ayarlar İndiriliyor..",2);

                    URL url = new URL(linkXML);
                    con = (HttpURLConnection) url.openConnection();
                    // Connect and read each get a 60-second limit; a timeout throws into the catch
                    // below, which reports step 3.
                    con.setConnectTimeout(60000);
                    con.setReadTimeout(60000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    // setRequestProperty replaces any earlier value for the same header, so the
                    // request goes out as form-urlencoded UTF-8, which matches the body getQuery
                    // builds.
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
                    // The server gets a fixed project code and serial number, plus this task's
                    // MAC.
                    queryParams.add(new BasicNameValuePair("projectCode", "ornekprojkod"));
                    queryParams.add(new BasicNameValuePair("serialNumber", "ornekserial"));
                    queryParams.add(new BasicNameValuePair("ethMacAddress", macAdr));

                    OutputStream os = con.getOutputStream();
                    // Writing the body and then reading the response code sends the POST. The
                    // stream is not flushed or closed by hand here.
                    os.write(getQuery(queryParams).getBytes("UTF-8"));
                    int response = con.getResponseCode();
                    Log.e(TAG,"responseCode : " + response);
                    if (response == HttpURLConnection.HTTP_OK) {
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so the XML is joined into one line before
                        // parsing; the reader uses the platform default charset.
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        Log.e(TAG,"Downloaded : " + sb.toString());
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource inputSource = new InputSource();
                        inputSource.setEncoding("UTF-8");
                        InputStream is = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
                        // Parsing from UTF-8 bytes of the joined text; malformed XML throws and is
                        // reported as step 3.
                        Document root = builder.parse(is);

                        Log.i(TAG, "SetConfiguration->StartLoading()");
                        // StartLoading and finishLoading bracket the import. An exception in
                        // between goes straight to the catch, so finishLoading is not reached on
                        // that path.
                        SPadMobile.getInstance().StartLoading();
                        List<Floor> floors = SmartHomeImport.ImportFloor(SPadMobile.getInstance(), root);
                        // Floors and rooms replace the current ones only when the XML holds at
                        // least one entry, so an empty section keeps the existing data.
                        if (!floors.isEmpty())
                            SPadMobile.getInstance().setFloors(floors);

                        List<Room> rooms = SmartHomeImport.ImportRooms(SPadMobile.getInstance(), root);
                        if (!rooms.isEmpty())
                            SPadMobile.getInstance().setRooms(rooms);

                        // When settings were imported, the SIP manager is set up again so it takes
                        // the new values.
                        if (SmartHomeImport.ImportSettings(SPadMobile.getInstance(), root)) {
                            // Settings imported, reinitialize sip manager.
                            Log.i(TAG, "SetConfiguration->ImportSettings() 11");
                            SPadMobile.getInstance().InitializeSipManager(true);
                        }
                        else{
                            Log.i(TAG, "SetConfiguration->ImportSettings() 22");
                        }

                        is.close();

                        // The MAC is saved as the last imported device id only when it is
                        // non-empty.
                        if (macAdr != null && !macAdr.isEmpty())
                            SPadMobile.upCatcher.putString("lastImportedSpadsDeviceId", macAdr);

                        SPadMobile.getInstance().finishLoading();
                        isLoaded = true;
                        Log.e(TAG,"isLoaded : " + isLoaded);
                    }else{
                        Log.e(TAG,"XML Download Problem Response Code : " + response);
                        isLoaded = false;
                    }
                    // 5.sn donme
                    for (int i = 0; i < 101; ++i) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in connect, download, parse or import reports step 3, a red line
                    // with the ignore button, and makes the task return false.
                    if(cloudConnectIntefce != null) cloudConnectIntefce.informationUI("Sunucudan Ayarları indirme hatası..",3);
                    isLoaded = false;
                    Log.e(TAG,"XML Parse Error : " + ex.toString());
                }finally {
                    // The connection is closed on every path once it was opened.
                    if (con != null) con.disconnect();
                }
            }
            return isLoaded;
        }

        @Override
        protected void onPostExecute(Boolean xmlLoaded) {
            super.onPostExecute(xmlLoaded);
            Log.e(TAG, "onPostExecute() ,  xmlLoaded : " + xmlLoaded);
            Intent homeIntent;
            // On success, step 4 is reported and the subscription moves from the bare topic to
            // topic/#. In MQTT, '#' matches the topic and all of its sub-levels.
            if (xmlLoaded) {
                if(cloudConnectIntefce != null) cloudConnectIntefce.informationUI("Sunucudan Ayarlar İndirildi..",4);
                // Unsubscribe temp connection
                MQTTService.unSubscribe(MQTTService.subscriptionTopic);
                // Subscribe final connections
                MQTTService.subscribeToTopic(MQTTService.subscriptionTopic + "/#");
                // Only in IPKNXController mode is a device read started through Welcome, reported
                // as step 5, which shows the smart-home button.
                if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
                    tLog.add("Cihaz Read işlemi yapılıyor..");
                    if(cloudConnectIntefce != null) cloudConnectIntefce.informationUI("Cihaz Read işlemi yapılıyor..",5);
                    Welcome.getmInstace().knxRead();
                }

                // For a configuration update, the flag is cleared, all notifications are
                // cancelled, and Home opens only after the user taps OK on the update dialog.
                if (Welcome.configurationUpdate) {
                    // Cleared once the update is loaded, so a later resume of a Welcome does not load again.
                    Welcome.configurationUpdate = false;
                    homeIntent = new Intent(Welcome.getmInstace(), Home.class);
                    MyNotificationService.getMyNotificationService().NotfyCancelAll();
                    final AlertDialog alertDialog = new AlertDialog.Builder(Welcome.getmInstace()).create();
                    alertDialog.setTitle(Welcome.getmInstace().getResources().getString(R.string.config_update_title));
                    alertDialog.setMessage(Welcome.getmInstace().getResources().getString(R.string.config_update));
                    alertDialog.setButton(SPadMobile.getInstance().getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (homeIntent != null)
                                        Welcome.getmInstace().startActivity(homeIntent);
                                }
                            });
                    alertDialog.show();
                } else {
                    // Without an update, Home opens straight away through the Welcome instance.
                    homeIntent = new Intent(Welcome.getmInstace(), Home.class);
                    Welcome.getmInstace().startActivity(homeIntent);
                }
            }else{
                // On failure, step 6 is reported and a connection-problem dialog is shown on
                // Welcome; its OK button only closes it.
                if(cloudConnectIntefce != null) cloudConnectIntefce.informationUI("Sunucudan ayarlar indirilirken hata yaşandı..",6);
                // bağlantı problemi
                final AlertDialog alertDialog = new AlertDialog.Builder(Welcome.getmInstace()).create();
                alertDialog.setTitle(Welcome.getmInstace().getResources().getString(R.string.cnf_connec_problem_title));
                alertDialog.setMessage(Welcome.getmInstace().getResources().getString(R.string.config_update_problem));
                alertDialog.setButton(SPadMobile.getInstance().getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                alertDialog.show();
            }
            Log.i(TAG, "IPKNX_Configuration()->hideCustomProgressMessageDialog()");
            // The progress dialog shown in onPreExecute is hidden on both outcomes.
            ExtendedActionBarActivity.getInstance().hideCustomProgressMessageDialog();
        }
        /**
         * Builds an MQTT profile for the given MAC, or switches to an existing account with that
         * host id; either way the app restarts afterwards.
         */
        public void CreateMQTTProfile(String mac) {
            Log.e(TAG, "CreateMQTTProfile(" + mac + ")");
            SpadAccount spadAccount = new SpadAccount();
            spadAccount.setDeviceId(null);
            spadAccount.setHostId(mac);
            spadAccount.setActiveNotifications(true);
            spadAccount.setActiveCall(true);
            spadAccount.setLanguage(Locale.getDefault().getLanguage());
            spadAccount.setEthMac(mac);
            spadAccount.setpConnectionStatus(P2PConnectionStatus.MQTT);
            for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                // Only the host id is compared here, not EthMac; a match makes that account
                // current and returns before anything is added.
                if (sp.getHostId().equals(spadAccount.getHostId())) {
                    // If current spad is being added.
                    if (SPadMobile.getCurrentSpadPosOfList() == sp.getPosOfList())
                        Welcome.startWithCurrentSpadIntent = true;
                    SPadMobile.setCurrentSpadPosOfList(sp.getPosOfList());
                    SPadMobile.restartApplication();
                    return;
                }
            }
            if (spadAccount.getName() == null) {
                int numberOfSpad = 1;
                for (SpadAccount sp : SPadMobile.getInstance().getSpadAccounts()) {
                    // A name counts only if it starts with the MAC and its second space-separated
                    // part parses as an integer; otherwise the count stays 1 and the name is
                    // MAC-1.
                    if (sp.getName() != null && sp.getName().startsWith(mac)) {
                        try {
                            int tmpNumberOfSpad = Integer.valueOf(sp.getName().split(" ")[1]);
                            if (tmpNumberOfSpad >= numberOfSpad)
                                numberOfSpad = tmpNumberOfSpad + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The generated name is the MAC, a dash and the number, for example "AA-1" when
                // nothing counted.
                spadAccount.setName(mac + "-" + numberOfSpad);
            }
            // The account is added, given its list index, made current and persisted before the
            // restart.
            SPadMobile.getInstance().getSpadAccounts().add(spadAccount);
            int posOfList = SPadMobile.getInstance().getSpadAccounts().indexOf(spadAccount);
            spadAccount.setPosOfList(posOfList);
            SPadMobile.setCurrentSpadPosOfList(posOfList);
            SPadMobile.getInstance().updateSpadAccounts();
            SPadMobile.restartApplication();
        }
        /**
         * Builds an x-www-form-urlencoded body: each name and value is URL-encoded in UTF-8,
         * joined by '=', and pairs are joined by '&'. For example ("a","x y") and ("b","z") give
         * "a=x+y&b=z".
         */
        private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (NameValuePair pair : params) {
                // The flag keeps a '&' out of the front, so separators go only between pairs; an
                // empty list gives an empty string.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
