/*
 * Provides one scenario's on/off switch in the component grid and carries out start and stop
 * requests for it. FillLayout builds the switch from the scenario's running state. A user toggle
 * opens a confirmation dialog, sometimes followed by a password dialog. A startStopScenarioAsync
 * task then sends the request and polls the static lastrequeststatus, which MessageReceived sets
 * from the reply. On success the scenario's running flag is updated, and on failure or timeout the
 * switch is put back; each setChecked made after the listener is attached first detaches the
 * listener, so it does not reopen a dialog.
 */
package com.belneria.spad.spadmobile.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Switch;

import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScenariosComponent implements CompoundButton.OnCheckedChangeListener, IComponentUI, IMessageListener {

    private static final String TAG = "SPM_ScenariosComponent";
    Context context;
    Switch switchOnOff;
    LinearLayout layout;
    RoomComponent roomComponent;
    Scenario scenario;
    /**
     * Static, so all instances share one flag: 2 means waiting, 1 success and 0 failure, and it
     * starts at 2. Two requests in flight at once read and write the same value.
     */
    public static int lastrequeststatus = 2;

    /**
     * Must be called before FillLayout, UpdateScreen or any toggle, since those read the
     * scenario's running state and name.
     */
    public void SetScenario(Scenario _scenario) {
        scenario = _scenario;
    }

    public Scenario GetScenario() {
        return scenario;
    }

    @Override
    public void FillLayout(Context activityContext) {
        layout = new LinearLayout(activityContext);
        layout.setGravity(Gravity.CENTER);
        switchOnOff = new Switch(activityContext);
        switchOnOff.setTextOff(activityContext.getString(R.string.closed));
        switchOnOff.setTextOn(activityContext.getString(R.string.opened));
        switchOnOff.setText("");
        // Set before the listener is attached at the end, so the initial state does not open a
        // confirmation dialog.
        switchOnOff.setChecked(scenario.isRunning());
        switchOnOff.setSwitchPadding(5);
        switchOnOff.setGravity(Gravity.TOP);

        // The track and thumb drawables are each chosen by the same isKatzchenMode flag, so both
        // come from the same drawable set.
        if (SPadMobile.isKatzchenMode) {
            switchOnOff.setTrackDrawable(activityContext.getResources().getDrawable(R.drawable.switch_background_elite));
        } else {
            switchOnOff.setTrackDrawable(activityContext.getResources().getDrawable(R.drawable.switch_background));
        }
        switchOnOff.getTrackDrawable().setDither(true);

        if (SPadMobile.isKatzchenMode) {
            switchOnOff.setThumbDrawable(activityContext.getResources().getDrawable(R.drawable.switch_selector_elite));
        } else {
            switchOnOff.setThumbDrawable(activityContext.getResources().getDrawable(R.drawable.switch_selector));
        }
        switchOnOff.getThumbDrawable().setDither(true);
        switchOnOff.setOnCheckedChangeListener(this);
        layout.addView(switchOnOff);

        // Read after addView, because the parent LinearLayout supplies the
        // LinearLayout.LayoutParams when the view is added. Before that the switch has none, and
        // the cast and field writes depend on this order.
        LayoutParams params = (LayoutParams) switchOnOff.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.gravity = Gravity.CENTER;
        switchOnOff.setLayoutParams(params);
        this.setView(switchOnOff);

        // Stored so getContext returns the context the views were built with.
        setContext(activityContext);
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

    @Override
    public void setRoomComponent(RoomComponent _roomComponent) {
        roomComponent = _roomComponent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context c) {
        context = c;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // The branch follows the switch's new state: checked asks to start the scenario, unchecked
        // asks to stop it. The switch already shows the new state while the dialog is open.
        if (buttonView.isChecked()) {
            Log.e(TAG, "alarmstate : " + SPadMobile.getInstance().GetAlarmSystemStatus());
            new AlertDialog.Builder(ExtendedActionBarActivity.getInstance())
                    .setTitle(SPadMobile.getInstance().getResources().getString(R.string.are_you_sure))
                    .setMessage(String.format(SPadMobile.getInstance().getString(R.string.message_starting_scenario), scenario.getName()))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // With the alarm system active, starting needs the password dialog.
                            // The request is sent only when it reports true; a wrong or cancelled
                            // entry turns the switch back off, with the listener detached.
                            if (SPadMobile.getInstance().GetAlarmSystemStatus()) {
                                SPadMobile.getInstance().GetAlarmSwitchComponent().ShowPasswordDialog(new AlarmSwitchComponent.IAlarmPasswordControl() {
                                    @Override
                                    public void alarmState(boolean state) {
                                        buttonView.setOnCheckedChangeListener(null);
                                        buttonView.setChecked(state);
                                        buttonView.setOnCheckedChangeListener(ScenariosComponent.this);
                                        if (state) {
                                            // isChecked here is the value captured at the tap,
                                            // true, so the task sends a start request.
                                            new startStopScenarioAsync(scenario, buttonView, isChecked).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ScenariosComponent startStopScenarioAsync"));
                                        }
                                    }
                                });
                            } else {
                                new startStopScenarioAsync(scenario, buttonView, isChecked).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ScenariosComponent startStopScenarioAsync"));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        // "No" flips the switch back to its state before the tap. Detaching the
                        // listener first keeps the flip from opening another dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!buttonView.isChecked());
                            buttonView.setOnCheckedChangeListener(ScenariosComponent.this);
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(ExtendedActionBarActivity.getInstance())
                    .setTitle(SPadMobile.getInstance().getResources().getString(R.string.are_you_sure))
                    .setMessage(String.format(SPadMobile.getInstance().getString(R.string.message_stoping_scenario), scenario.getName()))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // When prefAlarmStateHome is true, the stop request is sent only after
                            // the password dialog reports true; otherwise the switch turns back on.
                            if (SPadMobile.upCatcher.getBool("prefAlarmStateHome", false)) {
                                SPadMobile.getInstance().GetAlarmSwitchComponent().ShowPasswordDialog(new AlarmSwitchComponent.IAlarmPasswordControl() {
                                    @Override
                                    public void alarmState(boolean state) {
                                        buttonView.setOnCheckedChangeListener(null);
                                        // The switch is set to the opposite of the password
                                        // result: an accepted password leaves it off while the
                                        // stop is sent, and a rejected one turns it back on.
                                        buttonView.setChecked(!state);
                                        buttonView.setOnCheckedChangeListener(ScenariosComponent.this);
                                        if (state) {
                                            new startStopScenarioAsync(scenario, buttonView, isChecked).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ScenariosComponent startStopScenarioAsync"));
                                        }
                                    }
                                });
                            }
                            // The same preference key is read again. When it was true, only the
                            // password callback above sends the request, so one confirmation sends
                            // at most one request.
                            if (!SPadMobile.upCatcher.getBool("prefAlarmStateHome", false)) {
                                new startStopScenarioAsync(scenario, buttonView, isChecked).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("ScenariosComponent startStopScenarioAsync"));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        // Same as the start dialog's "No": the switch returns to on, with the
                        // listener detached.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!buttonView.isChecked());
                            buttonView.setOnCheckedChangeListener(ScenariosComponent.this);
                        }
                    }).show();
        }
    }

    private void startStopScenario(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void UpdateScreen() {
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (switchOnOff != null) {
                    switchOnOff.setOnCheckedChangeListener(null);
                    switchOnOff.setChecked(scenario.isRunning());
                    switchOnOff.setOnCheckedChangeListener(ScenariosComponent.this);
                }
            }
        });
    }


    @Override
    public void MessageReceived(Message message) {
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            lastrequeststatus = 0;
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        } else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if (message.getCommand().getValue().equals("Ok")) {
                lastrequeststatus = 1;
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            } else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                lastrequeststatus = 0;
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }

    /**
     * Holds the scenario, the button and the tapped state as they were when the task was created.
     * The result handling uses these captured values, not the button's current state.
     */
    public class startStopScenarioAsync extends AsyncTask<Void, Void, Boolean> {

        Scenario scenario;
        CompoundButton compoundButton;
        boolean isChecked;

        public startStopScenarioAsync(Scenario _scenario, CompoundButton _compoundButton, boolean _isChecked) {
            scenario = _scenario;
            compoundButton = _compoundButton;
            isChecked = _isChecked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "startStopScenario()->ShowCustomProgressDialog()");
            // Runs on the UI thread before doInBackground, so the progress dialog is up before the
            // request is sent.
            ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The value sent is 1f for a start and 0f for a stop, as confirmed, even when a value
            // refresh has reset the switch meanwhile.
            lastrequeststatus = 2;
            // Passing this component as the listener routes the reply to MessageReceived, which
            // updates the shared flag this loop reads.
            SPadMobile.getInstance().SendSmartHomeFunction(1, scenario.getId(), (isChecked ? 1f : 0f), ScenariosComponent.this);
            long sDate = new Date().getTime();
            // Only 2 makes this wait. A reply that came already counts at once: 1 as success, 0 as
            // failure.
            if (lastrequeststatus == 2) {
                // Poll for the response for up to 3 seconds
                while (lastrequeststatus == 2 && (new Date().getTime() - sDate < 3000)) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // For example, an Ok reply arriving about 40 ms after sending ends the wait
                    // after roughly eight 5 ms sleeps, with a true result.
                    if (lastrequeststatus == 1) {
                        return true;
                    }
                    if (lastrequeststatus == 0) {
                        return false;
                    }
                }
            } else if (lastrequeststatus == 1) {
                return true;
            }
            // Reached when 3000 ms pass with the flag still at 2, for example after an unhandled
            // reply. The task then counts as failed.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null result is treated the same as false.
            if (aBoolean != null ? !aBoolean : true) {
                // Request failed: revert the switch without triggering the listener
                new Timer().schedule(new TimerTask() {
                    @SuppressLint("HandlerLeak")
                    private Handler updateUI = new Handler() {
                        @Override
                        public void dispatchMessage(final android.os.Message msg) {
                            super.dispatchMessage(msg);
                            ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "dispatchMessage(msg: " + msg.toString() + ")");
                                    // The switch is set back to the state before the tap, with
                                    // the listener detached so no new dialog opens.
                                    compoundButton.setOnCheckedChangeListener(null);
                                    // For example, a failed start tapped with isChecked true sets
                                    // the switch back to false.
                                    compoundButton.setChecked(!isChecked);
                                    compoundButton.setOnCheckedChangeListener(ScenariosComponent.this);
                                }
                            });

                        }

                        ;
                    };

                    @Override
                    public void run() {
                        try {
                            updateUI.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            } else {
                // Only success records the new running state and pushes it through
                // UpdateComponentValue for this component's room component.
                scenario.setRunning(isChecked);
                SPadMobile.getInstance().UpdateComponentValue(ScenariosComponent.this.getRoomComponent());
            }
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(View v) {

    }

}
