/*
 * Shows a thermostat mode icon with up and down buttons that step the room component's value
 * through four modes, Comfort, Standby, Night and Protection, in a cycle. The room component must
 * be set before FillLayout, because the icon is drawn from its value right away. Each tap writes
 * the new mode number into that component and then calls ValueChanged. ValueChanged sends a
 * telegram over MQTT when the KNX mode is IPKNXController, and otherwise asks SPadMobile to send a
 * smart home function with this object as the listener. A wait dialog is shown on each send, and
 * MessageReceived hides it when a reply or a timeout arrives.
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

public class TermostatModeComponent implements IComponentUI, IMessageListener{

    private static final String TAG = "SPM_TrmsttModeComponent";

    /**
     * Container built by FillLayout and handed out through getLayout; getView returns null, so
     * callers take the content from here.
     */
    LinearLayout layout;

    /**
     * Holds the mode as a float whose whole part is matched against the TermostatMode ordinals.
     */
    RoomComponent roomComponent;


    private ImageView imageViewMode;
    private ImageButton buttonPlus;
    private ImageButton buttonMinus;

    /**
     * Set only through setContext; the context passed to FillLayout is used for inflating and is
     * not stored here.
     */
    Context context;

    private float previusValue = 0;

    @Override
    public void FillLayout(Context context) {

        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = null;
        // The isKatzchenMode flag picks one of two layouts. Both are searched for the same ids
        // below, and any view not found comes back null and its setup is skipped.
        if (SPadMobile.isKatzchenMode) {
            item = inflater.inflate(R.layout.layout_termostat_mode_control_elite, null);
        }
        else{
            item = inflater.inflate(R.layout.layout_termostat_mode_control, null);

        }

        if (item != null) {
            layout.addView(item);

            //Bind the UI item.
            buttonPlus = (ImageButton) item.findViewById(R.id.imageButtonUp);

            imageViewMode = (ImageView) item.findViewById(R.id.imageViewFanLevel);
            buttonMinus = (ImageButton) item.findViewById(R.id.imageButtonDown);

            //Set UI
            if (imageViewMode != null)
                UpdateScreen();

            //Add Listener
            if (buttonPlus != null) {
                buttonPlus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        previusValue = getRoomComponent().getValue();

                        // Comfort is the fallback, so a stored value that matches no mode ordinal
                        // jumps to Comfort on the next tap.
                        TermostatMode newValue = TermostatMode.Comfort;

                        // Up cycles Comfort to Standby to Night to Protection and back to Comfort.
                        // The float is cut to an int before comparing, so 2.7 counts as 2.
                        if((int)getRoomComponent().getValue() == TermostatMode.Comfort.ordinal())
                            newValue = TermostatMode.Standby;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Standby.ordinal())
                            newValue = TermostatMode.Night;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Night.ordinal())
                            newValue = TermostatMode.Protection;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Protection.ordinal())
                            newValue = TermostatMode.Comfort;

                        // The component is changed before ValueChanged so that the telegram or
                        // function call carries the new mode.
                        getRoomComponent().setValue(newValue.ordinal());
                        ValueChanged();
                    }
                });
            }


            if (buttonMinus != null) {

                buttonMinus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        previusValue = getRoomComponent().getValue();

                        TermostatMode newValue = TermostatMode.Comfort;

                        // Down walks the same cycle backwards: Comfort to Protection to Night to
                        // Standby to Comfort.
                        if((int)getRoomComponent().getValue() == TermostatMode.Comfort.ordinal())
                            newValue = TermostatMode.Protection;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Protection.ordinal())
                            newValue = TermostatMode.Night;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Night.ordinal())
                            newValue = TermostatMode.Standby;
                        else if((int)getRoomComponent().getValue() == TermostatMode.Standby.ordinal())
                            newValue = TermostatMode.Comfort;

                        getRoomComponent().setValue(newValue.ordinal());
                        ValueChanged();
                    }
                });
            }
        }
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public View getView() {
        // No separate view is kept; the inflated content lives inside layout.
        return null;
    }

    @Override
    public void setView(View view) {
    }

    @Override
    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

    @Override
    public void setRoomComponent(RoomComponent roomComponent) {
        this.roomComponent = roomComponent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shows the wait dialog first; it stays open until MessageReceived handles a reply or a
     * timeout.
     */
    private void ValueChanged() {
        Log.i(TAG , "ValueChanged()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);


        // With an IP KNX controller, the mode goes out as a telegram of data type 2 to the
        // component's group address, sent by MQTT.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
            Log.e(TAG, "IP Router Selected.");
            KNX_Data knxData = new KNX_Data();
            knxData.setDataType(2);
            knxData.setTarget(getRoomComponent().getGroupaddress());
            knxData.setData(getRoomComponent().getValue());
            byte[] telegramBytes = TelegramHelper.createTelegram(knxData,false).toByteArray();
            CloudServiceCall.SendMQTT(telegramBytes);
        }
        else
            {
                // Otherwise the function is sent by component id with this object as the listener,
                // so the reply reaches MessageReceived; the stored component value is then updated
                // and the icon redrawn.
                SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), TermostatModeComponent.this);

                SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());

                UpdateScreen();
            }
    }

    @Override
    public void UpdateScreen() {
        // Posts the work to the UI thread of the current ExtendedActionBarActivity, so callers on
        // any thread can use it.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (imageViewMode != null)
                {
                    // A value that matches no mode ordinal leaves the previous icon in place.
                    if((int)getRoomComponent().getValue() == TermostatMode.Comfort.ordinal())
                        imageViewMode.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.comfort));
                    else if((int)getRoomComponent().getValue() == TermostatMode.Standby.ordinal())
                        imageViewMode.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.standby));
                    else if((int)getRoomComponent().getValue() == TermostatMode.Night.ordinal())
                        imageViewMode.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.night));
                    else if((int)getRoomComponent().getValue() == TermostatMode.Protection.ordinal())
                        imageViewMode.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.protection));
                }
            }
        });
    }

    @Override
    public void MessageReceived(Message message) {
        try {

            Log.i(TAG , "MessageReceived(message.command.command: " + message.getCommand().getCommand() +")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A timeout and the replies Ok and MobileUsageNotEnabled close the wait dialog, and
        // MobileUsageNotEnabled also shows a toast. Any other command or value leaves the dialog
        // open.
        if(message.getCommand().getCommand().equals("ResponseTimeout"))
        {
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        }
        else if(message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))
        {
            if(message.getCommand().getValue().equals("Ok"))
            {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            }
            else if(message.getCommand().getValue().equals("MobileUsageNotEnabled"))
            {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }
}
