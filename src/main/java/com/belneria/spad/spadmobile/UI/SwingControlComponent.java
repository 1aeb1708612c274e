/*
 * Shows a swing-level control for one room component and sends level changes to the installation.
 * FillLayout inflates the view and wires up and down buttons that step the component's numeric
 * value through a fixed cycle of SwingControlValue ordinals. ValueChanged then shows a wait
 * dialog, sends the new value either as a KNX telegram over MQTT or through the app's smart-home
 * call, stores it, and redraws the icon. Replies from the smart-home call reach MessageReceived,
 * which hides the dialog. setRoomComponent must run before FillLayout, because FillLayout's first
 * redraw already reads the component's value.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class SwingControlComponent implements IComponentUI, IMessageListener {
    private ImageView imageViewSwingControl;
    private ImageButton buttonPlus;
    private ImageButton buttonMinus;

    Context context;
    LinearLayout layout;
    RoomComponent component;
    /**
     * Records the component value just before each button press, written by both handlers.
     */
    private float previusValue;

    private static final String TAG = "SPM_SwingCntrlComponent";

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public RoomComponent getRoomComponent() {
        return component;
    }

    @Override
    public void setRoomComponent(RoomComponent component) {
        this.component = component;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setView(View view)
    {

    }

    @Override
    public View getView()
    {
        return null;
    }

    @Override
    public void FillLayout(Context context) {
        // Each call builds a new LinearLayout and replaces the old one; getLayout returns null
        // until the first call.
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        View v = null;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        v =  li.inflate(R.layout.layout_fan_control,null);

        if (v != null) {
            layout.addView(v);

            buttonPlus = (ImageButton)v.findViewById(R.id.imageButtonUp);
            imageViewSwingControl = (ImageView)v.findViewById(R.id.imageViewFanLevel);
            buttonMinus = (ImageButton)v.findViewById(R.id.imageButtonDown);

            // Draws the icon for the current value right away, so the control matches the
            // component before any press.
            if (imageViewSwingControl != null)
                UpdateScreen();

            if (buttonPlus != null) {
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up steps Off, Level1 to Level5, Swing, then back to Off. The float is
                        // truncated by the cast, so a value of 3.0 is Level2 and becomes Level3,
                        // stored as 4.
                        previusValue = getRoomComponent().getValue();
                        // Unknown values fall back to Swing
                        SwingControlValue value = SwingControlValue.Swing;
                        if ((int)getRoomComponent().getValue() == SwingControlValue.Off.ordinal())
                            value = SwingControlValue.Level1;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level1.ordinal())
                            value = SwingControlValue.Level2;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level2.ordinal())
                            value = SwingControlValue.Level3;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level3.ordinal())
                            value = SwingControlValue.Level4;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level4.ordinal())
                            value = SwingControlValue.Level5;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level5.ordinal())
                            value = SwingControlValue.Swing;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Swing.ordinal())
                            value = SwingControlValue.Off;

                        // The new ordinal is stored on the component first, because ValueChanged
                        // reads the value to send from it.
                        getRoomComponent().setValue(value.ordinal());
                        ValueChanged();
                    }
                });
            }

            if (buttonMinus != null) {
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Down runs the cycle the other way: Swing, Level5 down to Level1, Off,
                        // then back to Swing. For example, 2.0 (Level1) becomes Off, stored as 1.
                        previusValue = getRoomComponent().getValue();
                        // Unknown values fall back to Swing
                        SwingControlValue value = SwingControlValue.Swing;
                        if ((int)getRoomComponent().getValue() == SwingControlValue.Level1.ordinal())
                            value = SwingControlValue.Off;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level2.ordinal())
                            value = SwingControlValue.Level1;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level3.ordinal())
                            value = SwingControlValue.Level2;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level4.ordinal())
                            value = SwingControlValue.Level3;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Level5.ordinal())
                            value = SwingControlValue.Level4;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Off.ordinal())
                            value = SwingControlValue.Swing;
                        else if ((int)getRoomComponent().getValue() == SwingControlValue.Swing.ordinal())
                            value = SwingControlValue.Level5;

                        getRoomComponent().setValue(value.ordinal());
                        ValueChanged();
                    }
                });
            }
        }
    }

    private void ValueChanged() {
        Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
        // The wait dialog is shown before sending; MessageReceived hides it on a timeout or a
        // recognised reply.
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

        // In IP KNX controller mode, the value goes as a KNX telegram of data type 2 to the
        // component's group address over MQTT; this object is not passed as a listener on that
        // path.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
            Log.e(TAG, "IP Router seçildi.");
            KNX_Data data = new KNX_Data();
            data.setDataType(2);
            data.setTarget(getRoomComponent().getGroupaddress());
            data.setData(getRoomComponent().getValue());

            CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(data, false).toByteArray());
        } else
            SPadMobile.getInstance().SendSmartHomeFunction(0,getRoomComponent().getId(), getRoomComponent().getValue(),this);

        // Stored right after sending, without waiting for a reply, so the stored value and the
        // icon show the new level at once.
        SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());

        UpdateScreen();
    }

    @Override
    public void UpdateScreen()
    {
        // Posted through runOnUiThread so that callers off the UI thread can redraw; when called
        // on the UI thread it runs at once.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageViewSwingControl != null) {
                    // None or any value outside the known ordinals matches no branch and leaves
                    // the current image in place.
                    if ((int)getRoomComponent().getValue() == SwingControlValue.Off.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_off));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Level1.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_1));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Level2.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_2));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Level3.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_3));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Level4.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_4));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Level5.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_5));
                    else if ((int)getRoomComponent().getValue() == SwingControlValue.Swing.ordinal())
                        imageViewSwingControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.swing_auto));
                }
            }
        });

    }

    @Override
    public void MessageReceived(Message message) {
        // A failure while logging is printed and does not stop the handling below.
        try
        {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if(message.getCommand().getCommand().equals("ResponseTimeout"))
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))
        {
            // Other reply values leave the dialog showing.
            if(message.getCommand().getValue().equals("Ok"))
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            else if(message.getCommand().getValue().equals("MobileUsageNotEnabled"))
            {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }

        }
    }

}
