/*
 * Shows the alarm system's armed state as a switch and runs the disarm and arm requests behind it.
 * The switch reads and writes the status kept by SPadMobile. Turning it on hands over to
 * Security's activation dialog. Turning it off first clears the stored status, then asks for a
 * password and sends it as a smart home function, with this object passed as listener.
 * MessageReceived handles the replies and pushed SetAlarmSystemStatus updates, and turns the
 * stored status back on after a timeout or a reply other than Ok. UpdateScreen copies the stored
 * status back into the switch without re-entering onCheckedChanged.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSwitchComponent implements CompoundButton.OnCheckedChangeListener, IComponentUI, IMessageListener {
    /**
     * Null until FillLayout runs; UpdateScreen checks for that before touching it.
     */
    private Switch switchOnOff;
    private static final String TAG = "SPM_AlarmSwtchComponent";

    private LinearLayout layout;
    private Context context;
    private RoomComponent roomComponent;

    @Override
    public void FillLayout(Context context) {
        Log.i(TAG, "FillLayout()");

        layout = new LinearLayout(context);

        layout.setGravity(Gravity.CENTER);
        Log.i(TAG, "FillLayout()->AddMessageListener() : ResponseAlarmSystem");
        // Subscribes to ResponseAlarmSystem here and SetAlarmSystemStatus below, the two named
        // commands MessageReceived branches on besides ResponseTimeout.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ResponseAlarmSystem", this, 0);
        Log.i(TAG, "FillLayout()->AddMessageListener() : SetAlarmSystemStatus");
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("SetAlarmSystemStatus", this, 0);

        switchOnOff = new Switch(context);
        switchOnOff.setTextOff(context.getString(R.string.closed));
        switchOnOff.setTextOn(context.getString(R.string.opened));

        switchOnOff.setText("");
        // The stored status is applied before the change listener is attached below, so this
        // initial setChecked cannot open the arming or password dialog.
        switchOnOff.setChecked(SPadMobile.getInstance().GetAlarmSystemStatus());
        switchOnOff.setSwitchPadding(5);

        switchOnOff.setGravity(Gravity.TOP);

        // isKatzchenMode picks between the two track drawables, and the same flag picks the thumb
        // drawable below.
        if (SPadMobile.isKatzchenMode)
            switchOnOff.setTrackDrawable(context.getResources().getDrawable(R.drawable.switch_background_elite));
        else
            switchOnOff.setTrackDrawable(context.getResources().getDrawable(R.drawable.switch_background));

        switchOnOff.getTrackDrawable().setDither(true);

        if (SPadMobile.isKatzchenMode)
            switchOnOff.setThumbDrawable(context.getResources().getDrawable(R.drawable.switch_selector_elite));
        else
            switchOnOff.setThumbDrawable(context.getResources().getDrawable(R.drawable.switch_selector));

        switchOnOff.getThumbDrawable().setDither(true);

        switchOnOff.setOnCheckedChangeListener(this);
        layout.addView(switchOnOff);
        // The params are read only after addView, because addView gives the switch
        // LinearLayout.LayoutParams; before that getLayoutParams returns null and the cast would
        // fail.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) switchOnOff.getLayoutParams();
        params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params2.topMargin = 10;
        params2.bottomMargin = 10;
        params2.gravity = Gravity.CENTER;
        switchOnOff.setLayoutParams(params2); //causes layout update

        setView(switchOnOff);
        // Stores the context so getContext can return it; the switch itself was built from the
        // parameter.
        setContext(context);

        setView(switchOnOff);
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    /**
     * Returns null until FillLayout has built the switch.
     */
    @Override
    public View getView() {
        return switchOnOff;
    }

    @Override
    public void setView(View view) {

    }

    @Override
    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

    @Override
    public void setRoomComponent(RoomComponent component) {
        this.roomComponent = component;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context cntx) {
        context = cntx;
    }


    public AlarmSwitchComponent() {

    }


    /**
     * Turning the switch on starts arming through Security's dialog and changes no stored status
     * here. Turning it off sets the stored status to false as soon as the prompt is shown, before
     * any password is typed or answered. Pressing No, a timeout or a rejected reply sets it back
     * to true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Security.getInstance().initializeAlarmActivateDialog();
        }
        else {
            ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowPasswordDialog();
                    SPadMobile.getInstance().SetAlarmSystemStatus(false);
                }
            });
        }
    }

    /**
     * Detaching the listener while setChecked applies the stored status keeps this refresh from
     * calling onCheckedChanged, which would otherwise open the arming or password dialog again.
     * Nothing happens when the activity instance is null or FillLayout has not run yet.
     */
    @Override
    public void UpdateScreen() {
        try {
            if (ExtendedActionBarActivity.getInstance() != null) {
                ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (switchOnOff != null) {
                            switchOnOff.setOnCheckedChangeListener(null);
                            switchOnOff.setChecked(SPadMobile.getInstance().GetAlarmSystemStatus());
                            switchOnOff.setOnCheckedChangeListener(AlarmSwitchComponent.this);
                            // Security's own alarm status display is refreshed together with the
                            // switch.
                            Security.getInstance().updateAlarmStatusComponent();
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The disarm prompt opened by the switch uses a numeric, masked field capped at 8 characters.
     * Cancelling is turned off, so only Yes or No closes it.
     */
    public void ShowPasswordDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(ExtendedActionBarActivity.getInstance());

            final EditText input = new EditText(ExtendedActionBarActivity.getInstance());
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8)
            });
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

            alert.setCancelable(false);

            alert.setView(input);

            alert.setTitle(SPadMobile.getInstance().getResources().getString(R.string.enter_alarm_password));

            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Log.i(TAG, "ShowPasswordDialog()->ShowCustomProgressDialog() 11");
                        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.CustomDialogDefaultTimeout);

                        // An empty entry is replaced by a fixed digit string so Float.valueOf
                        // below has something to parse; an empty string would throw
                        // NumberFormatException.
                        if (input.getText().toString().isEmpty())
                            input.setText("1111111");

                        // prefAlarmStateHome is stored as false before the request is sent,
                        // whatever the reply turns out to be.
                        SPadMobile.upCatcher.putBool("prefAlarmStateHome", false);
                        // The entry is sent as a Float, so "1234" goes out as 1234.0, with this
                        // object passed as the listener.
                        SPadMobile.getInstance().SendSmartHomeFunction(3, 0, Float.valueOf(input.getText().toString()), AlarmSwitchComponent.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // No undoes the false status set by onCheckedChanged and refreshes the switch
                    // held by SPadMobile.GetAlarmSwitchComponent.
                    SPadMobile.getInstance().SetAlarmSystemStatus(true);
                    SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                }
            });

            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This variant compares the entry with the stored settings password, which is "1111" when
     * unset, before sending anything. It reports the outcome through control, and No reports false.
     */
    public void ShowPasswordDialog(final IAlarmPasswordControl control) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(ExtendedActionBarActivity.getInstance());

            final EditText input = new EditText(ExtendedActionBarActivity.getInstance());

            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());

            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8)
            });

            alert.setCancelable(false);

            alert.setView(input);

            alert.setTitle(SPadMobile.getInstance().getResources().getString(R.string.enter_alarm_password));

            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Log.i(TAG, "ShowPasswordDialog()->ShowCustomProgressDialog() 22");
                        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.CustomDialogDefaultTimeout);

                        // control hears true as soon as the trimmed entry matches the stored
                        // password locally, before the request below is sent or answered.
                        if (input.getText().toString().length() != 0 && SPadMobile.upCatcher.getString("prefSettingsPassword", "1111").equals(input.getText().toString().trim())) {
                            control.alarmState(true);
                            SPadMobile.upCatcher.putBool("prefAlarmStateHome", false);
                            SPadMobile.getInstance().SendSmartHomeFunction(3, 0, Float.valueOf(input.getText().toString()), AlarmSwitchComponent.this);
                        } else {
                            Toast.makeText(ExtendedActionBarActivity.getInstance(), SPadMobile.getInstance().getResources().getString(R.string.empty_alarm_password), Toast.LENGTH_LONG).show();
                            // A wrong or empty entry shows a toast and opens a fresh prompt, then
                            // reports false. The caller can therefore get false once per failed
                            // try while the new prompt is still open.
                            ShowPasswordDialog(control);
                            control.alarmState(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SPadMobile.getInstance().SetAlarmSystemStatus(true);
                    SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                    // control.alarmState(false) comes after the status is set back to true and the
                    // switch is refreshed.
                    control.alarmState(false);
                }
            });

            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An "Ok" reply only hides the progress dialog. ResponseTimeout hides it and, as the alarm was
     * not disarmed, turns the stored status back on. Any other ResponseAlarmSystem value counts as
     * rejected: it turns the stored status back on and shows that value as a toast. An answered
     * request's timeout is dropped.
     */
    @Override
    public void MessageReceived(Message message) {
        // Logging sits in its own try block, so a failure while building the log text cannot stop
        // the handling below.
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.toString() + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                SPadMobile.getInstance().SetAlarmSystemStatus(true);
                SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
            }

        } else if (message.getCommand().getCommand().equals("ResponseAlarmSystem")) {
            Log.e(TAG, "Command : " + message.getCommand().getValue());
            SPadMobile.getInstance().getCommunicationManager().RemoveListener(message.getId(), this);
            if (message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();

            } else {
                // Copied into a final local so the Runnable can show it; two toasts follow, the
                // generic failure text first and then this raw value.
                final String finalValue = message.getCommand().getValue();
                SPadMobile.getInstance().SetAlarmSystemStatus(true);
                ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.getInstance().getResources().getString(R.string.alarmpass_fail), Toast.LENGTH_SHORT).show();
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), finalValue, Toast.LENGTH_SHORT).show();
                        SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                    }
                });

            }
        } else if (message.getCommand().getCommand().equals("SetAlarmSystemStatus")) {
            try {
                // The value must be a JSON object. For example, {"Value":true,"isHomeEmpty":false}
                // sets the status to true, sets Security.isHomeEmpty to false and stores false in
                // prefAlarmStateHome. A parse failure here is logged and changes nothing.
                final JSONObject jsonObject = new JSONObject(message.getCommand().getValue());

                ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Log.e(TAG, "MessageReceived - SetAlarmSystemStatus : " + jsonObject.getBoolean("Value"));
                            SPadMobile.getInstance().SetAlarmSystemStatus(jsonObject.getBoolean("Value"));
                            Log.e(TAG, "MessageReceived - GetAlarmSystemStatus : " + SPadMobile.getInstance().GetAlarmSystemStatus());
                            // Without an isHomeEmpty field, the previous Security.isHomeEmpty is
                            // kept, and that value is what gets stored.
                            if (!jsonObject.isNull("isHomeEmpty")) {
                                Security.isHomeEmpty = jsonObject.getBoolean("isHomeEmpty");
                            }
                            SPadMobile.upCatcher.putBool("prefAlarmStateHome", Security.isHomeEmpty);
                            SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                            ExtendedActionBarActivity.getInstance().HideProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "ERROR - public void MessageReceived(Message message) : " + ex.getMessage());
            }
        }
    }

    /**
     * Callback for ShowPasswordDialog(control): it gets true when the entry matches the stored
     * settings password, and false on a mismatch or No.
     */
    public interface IAlarmPasswordControl {
        void alarmState(boolean state);
    }

    /**
     * Stores the current Security.isHomeEmpty in prefAlarmStateHome before overwriting it. It then
     * sends function 3 with value 1 and a third argument matching the new flag: 0 here with
     * isHomeEmpty false. UpdateScreen runs right after sending, so the switch shows the stored
     * status at that moment, not the reply.
     */
    public void startAlarmSystemActivationImmediately() {
        SPadMobile.upCatcher.putBool("prefAlarmStateHome", Security.isHomeEmpty);
        Security.isHomeEmpty = false;
        SPadMobile.getInstance().SendSmartHomeFunction(3, 1, 0, this);
        SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
    }

    /**
     * Same steps as startAlarmSystemActivationImmediately, but it marks the home as empty and
     * sends 1 as the third argument.
     */
    public void startAlarmSystemActivation() {
        SPadMobile.upCatcher.putBool("prefAlarmStateHome", Security.isHomeEmpty);
        Security.isHomeEmpty = true;
        SPadMobile.getInstance().SendSmartHomeFunction(3, 1, 1, this);
        SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
    }

}
