/*
 * Shows an alarm screen with the text passed in the starting intent and lets the user stop the
 * alarm by entering a numeric code. The close button opens a password dialog. A confirmed code is
 * parsed to a float and sent through SendSmartHomeFunction with this screen as the reply listener,
 * while cancelling marks the alarm system active again and redraws the alarm switch. Replies come
 * back through MessageReceived, which hides the progress dialog and then finishes the screen,
 * reports a problem or re-opens the dialog. The static instance holds the first alert created and
 * owns the listener registrations until it is destroyed.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class SecurityAlert extends ExtendedActionBarActivity implements IMessageListener {

    private static final String TAG = "SPM_SecurityAlert";
    /**
     * Set only while no alert is kept; later alerts leave it unchanged, so the registrations in
     * onCreate and their removal in onDestroy both go to this one object.
     */
    static SecurityAlert instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_alert);

        if(instance == null)
            instance = this;

        // Registers the kept instance, not necessarily this activity: if an earlier alert is still
        // kept, replies on these commands are delivered to that earlier one.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ResponseAlarmSystem", instance, 0);
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("SetAlarmSystemStatus", instance, 0);

        TextView tv_alarmIssue = (TextView)findViewById(R.id.textViewAlarmName);
        // The shown text comes from the "Message" extra of the intent that started this screen.
        if(tv_alarmIssue != null)
            tv_alarmIssue.setText(getIntent().getStringExtra("Message"));

        Button btn_closeAlarm = (Button)findViewById(R.id.buttonCloseAlarm);
        btn_closeAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPasswordDialog();
            }
        });
    }

    /**
     * Returns the kept alert, which is null before any alert is created and after the kept one is
     * destroyed.
     */
    public static SecurityAlert instance(){
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_security_alert, menu);
        return true;
    }

    private void ShowPasswordDialog()
    {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getInstance());
            final EditText input = new EditText(getInstance());
            // Numeric keypad with masked echo; the length filter below caps the code at 8
            // characters.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            final int maxLength = 8;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            input.setFilters(FilterArray);
            alert.setView(input);

            alert.setTitle(SPadMobile.getInstance().getResources().getString(R.string.enter_alarm_password));

            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        Log.i(TAG, "ShowPasswordDialog()->ShowCustomProgressDialog()");
                        getInstance().ShowCustomProgressDialog(getInstance(), CustomDialogDefaultTimeout);

                        // An empty code is not sent: a toast explains and a fresh dialog is built,
                        // because this one closes once its button is pressed.
                        if(input.getText().toString().length() == 0)
                        {
                            Toast.makeText(getInstance(), SPadMobile.getInstance().getResources().getString(R.string.empty_alarm_password), Toast.LENGTH_LONG).show();
                            ShowPasswordDialog();
                            return;
                        }

                        // Digits become a float, so leading zeros are lost: "0123" is sent as
                        // 123.0. A parse failure lands in the catch below and nothing is sent.
                        float response = Float.valueOf(input.getText().toString());

                        // Function 3 with argument 0 and the code as value; this activity is
                        // passed as the listener for the reply.
                        SPadMobile.getInstance().SendSmartHomeFunction(3, 0, response, SecurityAlert.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancelling leaves the alarm on: the status is set back to true and the
                    // switch screen redrawn, while this alert stays open.
                    SPadMobile.getInstance().SetAlarmSystemStatus(true);
                    SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                }
            });

            alert.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void MessageReceived(Message message) {
        try{
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The value is checked before the command name, so "Fail" arriving on any delivered
        // command takes this branch. It shows the failure, re-arms the status, clears the progress
        // dialog and asks for the code again, all posted to the UI thread because it touches
        // views.
        if(message.getCommand().getValue().equals("Fail"))
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getInstance(), getInstance().getResources().getString(R.string.alarmpass_fail), Toast.LENGTH_LONG).show();
                    SPadMobile.getInstance().SetAlarmSystemStatus(true);
                    SPadMobile.getInstance().GetAlarmSwitchComponent().UpdateScreen();
                    getInstance().HideProgressDialog();
                    ShowPasswordDialog();
                }
            });
        }
        else if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            // A timeout only removes the progress dialog; the alert stays open and the close
            // button can be pressed again.
            getInstance().HideProgressDialog();
        }
        else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if (message.getCommand().getValue().equals("Ok")) {
                getInstance().HideProgressDialog();
                // Accepted code: the alert closes, and through onDestroy it releases the
                // registrations if it is the kept instance.
                finish();
            }
            else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                getInstance().HideProgressDialog();
                getInstance().ShowToast(getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The kept alert lets go of its replies when it closes, so the next alert is kept instead.
        if(instance == this) {
            SPadMobile.getInstance().getCommunicationManager().RemoveListener("ResponseAlarmSystem", this);
            SPadMobile.getInstance().getCommunicationManager().RemoveListener("SetAlarmSystemStatus", this);
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
