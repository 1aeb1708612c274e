/*
 * Runs the security screen. A spinner picks one of the configured cameras and plays its stream on
 * a surface, and a panel holds the alarm switch with an image that depends on the alarm status and
 * the home-empty preference. onCreate registers for the "ResponseAlarmSystem" and
 * "SetAlarmSystemStatus" messages and for connection changes, shows a progress dialog and requests
 * the alarm status on a background thread. Incoming messages refresh the alarm switch, and a
 * "Fail" value turns the status back on and hides the dialog. GPIO input changes are mapped
 * through per-input preferences to an alert type; the alert types handled in the switch are saved
 * as notifications and shown as toasts.
 */
package com.belneria.spad.spadmobile.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.belneria.spad.spadmobile.Enum.CustomToastType;
import com.belneria.spad.spadmobile.Enum.GPIO_Input;
import com.belneria.spad.spadmobile.Enum.NotificationType;
import com.belneria.spad.spadmobile.Enum.SecuritySystemAlertType;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Managers.IGPIOListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Security extends ExtendedActionBarActivity
        implements IMessageListener, IConnectionStatusListener, IGPIOListener {

    private final static String TAG = "SPM_Security";

    private RelativeLayout rl_parent;
    /**
     * Both fields are set by initializeAlarmActivateDialog, and its button and cancel listeners
     * use them.
     */
    private View alarmPrefview;
    private AlertDialog alarmPrefDialog;


    /**
     * Read from the "prefAlarmStateHome" preference in onCreate, defaulting to true. While the
     * alarm is on, updateAlarmStatusComponent uses it to choose between the empty-home and
     * not-empty-home image.
     */
    public static boolean isHomeEmpty;

    /**
     * Assigned to the running activity at the start of onCreate, so getInstance returns the screen
     * that is actually shown.
     */
    @SuppressLint("StaticFieldLeak")
    private static Security instance = null;

    /**
     * Returns the activity recorded by onCreate. If none has been recorded, it constructs one with
     * new; that object has not gone through onCreate, so its views and player fields are still
     * null.
     */
    public static Security getInstance() {
        if (instance == null)
            instance = new Security();

        return instance;
    }



    /**
     * Built in initVideoViewer from the camera IP list; playThis takes an index into that same
     * list.
     */
    private VideoViewer videoViewer;
    private SurfaceView surfaceView;
    private Spinner spinner;
    private ArrayAdapter spinnerArrayAdapter;
    /**
     * Index of the chosen camera, taken from the spinner item's id. The placeholder id -1 is never
     * stored here.
     */
    private int mSelectedCamera;


    /**
     * Holds the camera definitions in the same order as the IP list given to the player, so a
     * spinner id is valid for both lists.
     */
    private ArrayList<CameraDefinition> m_cameras = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that getInstance already returns this activity during the
        // rest of onCreate.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        rl_parent=(RelativeLayout) findViewById(R.id.rl_parent);
        // In elite mode only the background of the root layout is swapped; the rest of the screen
        // is the same.
        if(SPadMobile.isEliteMode) {
            rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        Log.i(TAG, "onCreate()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);
        Log.i(TAG, "onCreate()->AddMessageListener()");
        // Both message listeners are registered before the alarm status is requested further down,
        // so the reply can reach MessageReceived.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ResponseAlarmSystem", this, 0);
        Log.i(TAG, "onCreate()->AddMessageListener()");
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("SetAlarmSystemStatus", this, 0);
        isHomeEmpty = SPadMobile.upCatcher.getBool("prefAlarmStateHome", true);
        Log.i(TAG, "onCreate()->AddSmartHomeDataChangeListenerSchedule()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
        // Refreshes the shared alarm switch component before the status reply arrives, so it shows
        // the last known state meanwhile.
        SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
        Log.i(TAG, "startStopScenario()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);
        // GetAlarmStatus runs off the UI thread with this activity passed in; its result comes
        // back through the message listeners registered above.
        Thread t = new Thread(new Runnable() {


            @Override
            public void run() {
                SPadMobile.getInstance().GetAlarmStatus(Security.this);
            }
        });
        t.start();

        spinner = (Spinner) findViewById(R.id.spinnerCameras);
        List spinnerList = new ArrayList();

        // Builds the spinner contents. Position 0 is a "choose" placeholder with id -1, and each
        // camera gets an id equal to its position in m_cameras and in the IP list. For example,
        // three cameras get ids 0, 1 and 2 at spinner positions 1, 2 and 3.
        CameraDefinitionList cdl = new CameraDefinitionList();
        int i = 0;
        List<String> ipAddressList = new ArrayList<String>();
        m_cameras = new ArrayList<CameraDefinition>();
        spinnerList.add(new SpinnerItem(-1, ExtendedActionBarActivity.getInstance().getResources().getString(R.string.choose)));
        for (CameraDefinition cd : cdl.GetCameraDefinitions(this)) {
            m_cameras.add(cd);
            // Names longer than 20 characters are cut to their first 20, so a 25-character name
            // shows without its last 5.
            if (cd.GetName().length()>20){
                spinnerList.add(new SpinnerItem(i, cd.GetName().substring(0,20)));
            }
            else {
                spinnerList.add(new SpinnerItem(i, cd.GetName()));
            }
            ipAddressList.add(cd.GetIP());
            i++;
        }


        // Runs after the loop, so the player receives the full IP list that the spinner ids index.
        initVideoViewer(ipAddressList);
        spinnerArrayAdapter = new ArrayAdapter<SpinnerItem>(this,
                R.layout.spinner_item, spinnerList );

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder has id -1 and is ignored, so the initial selection of position 0
                // does not start or stop a stream.
                if (((SpinnerItem) spinner.getSelectedItem()).id >= 0) {
                    mSelectedCamera = ((SpinnerItem) spinner.getSelectedItem()).id;
                    ShowSelectedCamera();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        findViewById(R.id.layoutCameras).setVisibility(View.VISIBLE);

        // Registers for ConnectionChanged, which rebuilds the options menu so its icon tracks the
        // connection.
        ConnectivityManager.AddConnectionStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While a P2P connection check is still running, a waiting message is shown with a timeout
        // argument of 10000.
        if (ConnectivityManager.p2PConnectionCheckingNow) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10000);
        }

        // The alarm panel is rebuilt on each resume, so changes to the GPIO preferences or the
        // alarm status show on return.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlarmStatusComponent();

            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ip_camera_view, menu);



        // Only item 0 gets an icon chosen from the connection status; a status not listed here
        // keeps the icon from the menu resource. SetConnectionStatusIcon invalidates the menu to
        // run this again.
        if (menu != null) {
            if (menu.getItem(0) != null) {
                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.notconnectionnew));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.connected_wifi));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.connected_cloud));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.websocket_on));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.parseicon));
                }
                else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.MQTT) {
                    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.mosquitto));
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        } else if (id == R.id.action_refresh) {
            Log.i(TAG,"onOptionsItemSelected(action_refresh)->CheckConnections()");
            // Starts a new connection check; the resulting status reaches this screen later
            // through ConnectionChanged.
            ConnectivityManager.CheckConnections(false,false,null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the stream when the screen leaves the foreground. onResume does not restart it; a
        // new spinner choice calls playThis again.
        videoViewer.releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoViewer.releasePlayer();
        SPadMobile.getInstance().getCommunicationManager().RemoveListener("ResponseAlarmSystem", this);
        // Both message registrations from onCreate are removed by command name, so messages no
        // longer reach this activity after it is destroyed.
        SPadMobile.getInstance().getCommunicationManager().RemoveListener("SetAlarmSystemStatus", this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen is built again, so the surface, the spinner and the listeners are bound to
        // the views of the new layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            recreate();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            recreate();

        }
    }

    @Override
    public void MessageReceived(Message message) {
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message + ")");
            // Runs for both registered commands. The refresh is inside try, so an exception there
            // is logged and the "Fail" check below still runs.
            SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // On "Fail", the toast and view updates are posted to the UI thread. The status is set
        // back to true, the switch is redrawn and the progress dialog from onCreate is hidden.
        if (message.getCommand().getValue().equals("Fail")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.getInstance().getResources().getString(R.string.alarmpass_fail), Toast.LENGTH_LONG).show();
                    SPadMobile.getInstance().SetAlarmSystemStatus(true);
                    SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                    ExtendedActionBarActivity.getInstance().HideProgressDialog();
                }
            });
        }
    }


    public void initVideoViewer(List<String> cameraIPList)
    {
        // The player is created with the camera list but no stream; a stream starts only when
        // ShowSelectedCamera calls playThis.
        videoViewer = new VideoViewer(surfaceView, this, surfaceView, cameraIPList);
        videoViewer.createPlayer();
        surfaceView.setVisibility(View.VISIBLE);
    }

    private void ShowSelectedCamera()
    {
        // Releases the current stream, waits 500 ms on the calling thread, then plays the camera
        // at mSelectedCamera. When called from the spinner, that thread is the UI thread. Nothing
        // happens if the player was never created.
        if (videoViewer != null) {
            surfaceView.setVisibility(View.VISIBLE);
            videoViewer.releasePlayer();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoViewer.playThis(mSelectedCamera);
        }
    }


    /**
     * Shows a full-screen, cancelable dialog with two choices. Both set the alarm status to true
     * and start activation on a new AlarmSwitchComponent: the not-empty-home button starts it
     * immediately, the empty-home button through startAlarmSystemActivation.
     */
    public void initializeAlarmActivateDialog() {
        LayoutInflater linf = (LayoutInflater) ExtendedActionBarActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(ExtendedActionBarActivity.getInstance(), R.style.CustomDialog);
        alarmPrefview = linf.inflate(R.layout.alarm_pref_frame, null);
        dialog1.setView(alarmPrefview);
        dialog1.setCancelable(true);
        alarmPrefDialog = dialog1.create();
        alarmPrefDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        alarmPrefDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alarmPrefDialog.show();

        alarmPrefview.findViewById(R.id.button_notEmpty_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPadMobile.getInstance().SetAlarmSystemStatus(true);
                AlarmSwitchComponent asc = new AlarmSwitchComponent();
                Log.e(TAG, "button_notEmpty_home");
                asc.startAlarmSystemActivationImmediately();
                // cancel(), unlike dismiss(), also calls the OnCancelListener below, so each
                // button path ends with the switch screen being refreshed.
                alarmPrefDialog.cancel();
            }
        });
        alarmPrefview.findViewById(R.id.button_empty_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPadMobile.getInstance().SetAlarmSystemStatus(true);
                AlarmSwitchComponent asc = new AlarmSwitchComponent();
                Log.e(TAG, "button_empty_home");
                asc.startAlarmSystemActivation();
                alarmPrefDialog.cancel();
            }
        });

        // Runs on a back press, on a touch outside if enabled, or after either button's cancel();
        // in every case it redraws the shared alarm switch.
        alarmPrefDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                Log.e(TAG, "setOnCancelListener");
                SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
            }
        });

    }


    /**
     * Shows the alarm panel only when isActiveSetAlarmButton finds a motion or door/window input;
     * otherwise the panel is hidden. FillLayout builds the switch views before the image and child
     * views are updated on the UI thread.
     */
    public void updateAlarmStatusComponent() {
        Log.i(TAG, "updateAlarmStatusComponent()");
        if (isActiveSetAlarmButton()) {
            final LinearLayout layoutSwitchAlarmSystem = (LinearLayout) findViewById(R.id.layoutAlarmSystem);
            layoutSwitchAlarmSystem.setVisibility(View.VISIBLE);

            if (SPadMobile.getInstance().GetAlarmSwitchComponent() != null) {
                Log.i(TAG, "updateAlarmStatusComponent()->FillLayout()");
                SPadMobile.getInstance().GetAlarmSwitchComponent().FillLayout(ExtendedActionBarActivity.getInstance());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ImageView imgAlarmState;
                        imgAlarmState = (ImageView) layoutSwitchAlarmSystem.findViewById(R.id.imgAlarmState);

                        // With the alarm on, the state image is shown, picked by isHomeEmpty; with
                        // the alarm off, it is removed from the layout with GONE.
                        if (SPadMobile.getInstance().GetAlarmSystemStatus()) {
                            imgAlarmState.findViewById(R.id.imgAlarmState).setVisibility(View.VISIBLE);
                            if (isHomeEmpty) {
                                ((ImageView) layoutSwitchAlarmSystem.findViewById(R.id.imgAlarmState)).setImageResource(R.drawable.empty_home);

                            } else {
                                ((ImageView) layoutSwitchAlarmSystem.findViewById(R.id.imgAlarmState)).setImageResource(R.drawable.not_empty_home);

                            }
                        } else {
                            imgAlarmState.findViewById(R.id.imgAlarmState).setVisibility(View.GONE);
                        }
                        // The child at index 1 is dropped before the switch layout is added, so
                        // repeated calls replace the earlier switch instead of stacking copies. If
                        // nothing is at index 1, the exception is swallowed and the add still
                        // runs.
                        try {
                            if (layoutSwitchAlarmSystem.getChildCount() > 0) {
                                layoutSwitchAlarmSystem.removeViewAt(1);
                            }
                        } catch (Exception e) {
                        }


                        layoutSwitchAlarmSystem.addView(SPadMobile.getInstance().GetAlarmSwitchComponent().getLayout());
                    }
                });
            }

        } else {
            findViewById(R.id.layoutAlarmSystem).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the twelve preferences "prefGPIO_Input0" to "prefGPIO_Input11", each defaulting to
     * "0", and converts each to an alert type. The loop never resets the flag once it is true. For
     * example, if only input 3 maps to MotionDetect, the result is true; if no input maps to
     * MotionDetect or DoorWindowOpenDetected, it is false.
     */
    public boolean isActiveSetAlarmButton() {
        List<SecuritySystemAlertType> alertTypeList = new ArrayList<SecuritySystemAlertType>();
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input0", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input1", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input2", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input3", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input4", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input5", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input6", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input7", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input8", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input9", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input10", "0")));
        alertTypeList.add(getAlertType(SPadMobile.upCatcher.getString("prefGPIO_Input11", "0")));

        boolean isActiveSetAlarmButton = false;

        for (SecuritySystemAlertType alertType : alertTypeList) {
            isActiveSetAlarmButton = (alertType == SecuritySystemAlertType.MotionDetect || alertType == SecuritySystemAlertType.DoorWindowOpenDetected) ? true : isActiveSetAlarmButton;
        }
        return isActiveSetAlarmButton;
    }

    /**
     * Treats the string as an ordinal of SecuritySystemAlertType. Null, non-numeric, negative or
     * out-of-range input throws inside the try, is logged, and yields None. For example, "2" gives
     * the third constant and "abc" gives None.
     */
    public SecuritySystemAlertType getAlertType(String s) {
        SecuritySystemAlertType securitySystemAlertType = SecuritySystemAlertType.None;
        try {
            securitySystemAlertType = SecuritySystemAlertType.values()[Integer.valueOf(s)];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return securitySystemAlertType;
    }
    /**
     * Both invalidate calls are posted to the UI thread so that onCreateOptionsMenu runs again and
     * picks the icon for the current status.
     */
    private void SetConnectionStatusIcon()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Security.this.invalidateOptionsMenu();
                Security.this.supportInvalidateOptionsMenu();
            }
        });

    }
    @Override
    public void ConnectionChanged(P2PConnectionStatus connectionStatus)
    {
        Log.i(TAG,"ConnectionChanged() P2PConnectionStatus: "+connectionStatus.toString());
        SetConnectionStatusIcon();
    }

    /**
     * After the default back handling, Home is started with NEW_TASK, CLEAR_TOP and CLEAR_TASK.
     * This clears the task so Home becomes its only activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Security.this, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    public void inputChanged(GPIO_Input input, boolean oldStatus, boolean newStatus, boolean enabled) {
        Log.i(TAG,"inputChanged( input : "+input+", Old : "+oldStatus+", New : "+newStatus+", enabled :"+enabled);

        Log.i(TAG, "inputChanged(GPIO_Input:" + input.ordinal() + ", OldState:" + (oldStatus ? "1" : "0") + " -> NewState:" + (newStatus ? "1" : "0") + ", Enabled: " + (enabled ? "1" : "0") + ")");
        // A change that does not match the input's configured direction, or an input with no alert
        // type, gives None. None has no case below, so nothing is saved or shown.
        SecuritySystemAlertType alertType = getInputChangeAlertType(input, oldStatus, newStatus);
        Log.e(TAG, "veri : " + alertType);
        // Created before the switch and used by whichever case matches.
        CustomToast t = new CustomToast();

        switch (alertType) {
            // MotionDetect and DoorWindowOpenDetected use the same robbery title and forced-entry
            // message, so their notifications and toasts look the same.
            case MotionDetect:
                String title5 = ExtendedActionBarActivity.getInstance().getString(R.string.robbery);
                String message5 = ExtendedActionBarActivity.getInstance().getString(R.string.forced_entry_was_detected);
                // Every alert is saved as SecuritySystemInfo with the current account name as a
                // prefix. It is also shown as a LENGTH_LONG toast.
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message5, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title5, message5, CustomToast.LENGTH_LONG, null);
                break;

            case EmergencyCall:
                String title8 = ExtendedActionBarActivity.getInstance().getString(R.string.emergency_button1);
                String message8 = ExtendedActionBarActivity.getInstance().getString(R.string.emergency_call1);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message8, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title8, message8, CustomToast.LENGTH_LONG, null);
                break;

            case FireAlert:
                String title1 = ExtendedActionBarActivity.getInstance().getString(R.string.fire);
                String message1 = ExtendedActionBarActivity.getInstance().getString(R.string.smoke_detected);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message1, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title1, message1, CustomToast.LENGTH_LONG, null);
                break;

            case WaterFloodAlert:
                String title2 = ExtendedActionBarActivity.getInstance().getString(R.string.flood);
                String message2 = ExtendedActionBarActivity.getInstance().getString(R.string.water_flood_detected);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message2, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title2, message2, CustomToast.LENGTH_LONG, null);
                break;

            case EarthquakeAlert:
                String title7 = ExtendedActionBarActivity.getInstance().getString(R.string.eartquake);
                String message7 = ExtendedActionBarActivity.getInstance().getString(R.string.unexpected_shake_detected);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message7, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title7, message7, CustomToast.LENGTH_LONG, null);
                break;

            case Visitor:
                String title = ExtendedActionBarActivity.getInstance().getString(R.string.visitor);
                String message = ExtendedActionBarActivity.getInstance().getString(R.string.visitor_on_door);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title, message, CustomToast.LENGTH_LONG, null);
                break;

            case DoorWindowOpenDetected:
                String title9 = ExtendedActionBarActivity.getInstance().getString(R.string.robbery);
                String message9 = ExtendedActionBarActivity.getInstance().getString(R.string.forced_entry_was_detected);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message9, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title9, message9, CustomToast.LENGTH_LONG, null);
                break;

            case GasAlert:
                String title10 = ExtendedActionBarActivity.getInstance().getString(R.string.gas);
                String message10 = ExtendedActionBarActivity.getInstance().getString(R.string.gas_leak_detected);
                SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("", SPadMobile.getCurrentSpadAccount().getName() + " : " + message10, new Date(), NotificationType.SecuritySystemInfo);
                t.show(ExtendedActionBarActivity.getInstance(), CustomToastType.Info, title10, message10, CustomToast.LENGTH_LONG, null);
                break;
        }
    }
    /**
     * Builds the preference key from the input's ordinal; for example, ordinal 4 reads
     * "prefGPIO_Input4" for the alert type and "prefGPIO_Input4_ChangeType" for the direction.
     * Only inputs with an alert type other than None can produce an alert.
     */
    private SecuritySystemAlertType getInputChangeAlertType(GPIO_Input input, boolean oldState, boolean newState) {

        Log.i(TAG, "getInputChangeAlertType(GPIO_Input: " + input + ", Old: " + oldState + " -> New: " + newState + ")");

        String tag;

        SecuritySystemAlertType alertType = SecuritySystemAlertType.None;

        tag = "prefGPIO_Input" + input.ordinal();

        SecuritySystemAlertType inputAlertType = getAlertType(SPadMobile.upCatcher.getString(tag, "0"));

        // The string array is fetched here, but its result is not kept or used.
        SPadMobile.getInstance().getApplicationContext().getResources().getStringArray(R.array.AlarmSystem_AlertType);

        if (inputAlertType != SecuritySystemAlertType.None) {

            // Change type "0" fires on a 0 -> 1 transition, "1" on a 1 -> 0 transition
            String strValue = SPadMobile.upCatcher.getString(tag + "_ChangeType", "0");

            // Example: with change type "0", a change from false to true returns the configured
            // type and true to false returns None. A change type other than "0" or "1" never
            // returns an alert.
            if (strValue.equals("0") && oldState == false && newState == true) {
                alertType = inputAlertType;
            }

            if (strValue.equals("1") && oldState == true && newState == false) {
                alertType = inputAlertType;
            }
        }


        Log.i(TAG, "getInputChangeAlertType() returned alertType: " + alertType.toString());

        return alertType;
    }

    /**
     * Reads "prefGPIO_InputN_delay" with a default of "0" and returns it as an int; for example,
     * "15" gives 15. An empty string gives 0, but a non-numeric value throws
     * NumberFormatException, because this parse is not wrapped in try.
     */
    private int getInputDelayTime(GPIO_Input input) {
        String tag = "prefGPIO_Input" + input.ordinal();
        tag += "_delay";

        String strValue = SPadMobile.upCatcher.getString(tag, "0");

        int delayTime = 0;

        if (!strValue.isEmpty()) {
            delayTime = Integer.valueOf(strValue);
        }

        return delayTime;
    }
}
