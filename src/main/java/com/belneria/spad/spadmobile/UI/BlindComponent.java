/*
 * Builds a blind control with up, down and stop buttons that move a room's blind, and sends each
 * press either as KNX telegrams over MQTT or as a smart-home function call. In IPKNXController
 * mode a press stores an UpDownValue through setValueUpdDown, which also keeps the previous value
 * for the stop logic; in other modes it stores a float on the room component. ValueChanged then
 * shows a wait dialog and sends the command, and MessageReceived hides that dialog when the reply
 * or a timeout arrives. setRoomComponent must be called before any button is pressed, because
 * every handler reads the room component.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.List;

public class BlindComponent implements IComponentUI,  IMessageListener {

    private static final String TAG = "SPM_BlindComponent";

    /**
     * Container built by FillLayout; it holds the inflated blind view and is null until FillLayout
     * runs.
     */
    LinearLayout layout;
    RoomComponent roomComponent;
    /**
     * Only set through setContext; FillLayout uses its own parameter instead of this field.
     */
    Context context;

    private ImageButton buttonTop;
    private ImageButton buttonBottom;
    private ImageButton buttonStop;
    /**
     * Current KNX movement command, written only in IPKNXController mode.
     */
    private UpDownValue valueUpdDown= UpDownValue.Stop;
    /**
     * Command stored before the current one; ValueChanged reads it to decide what a stop press
     * sends.
     */
    private UpDownValue lastValueUpdDown= UpDownValue.Stop;

    @Override
    public void FillLayout(Context context){

        // FillLayout rebuilds the container and rebinds all listeners on each call.
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;

        if (SPadMobile.isKatzchenMode) {
             v = vi.inflate(R.layout.layout_blind_elite, null);
        }
        else{
             v = vi.inflate(R.layout.layout_blind, null);
        }

        // If inflation gives no view, the buttons stay null and the control has no handlers.
        if (v != null){

             layout.addView(v);

             buttonTop = (ImageButton)v.findViewById(R.id.imageButtonUp);
             buttonBottom = (ImageButton)v.findViewById(R.id.imageButtonDown);
             buttonStop = (ImageButton)v.findViewById(R.id.imageButtonStop);

             // Short press up: KNX mode stores Up, other modes store 2.0 on the room component.
             buttonTop.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                         setValueUpdDown(UpDownValue.Up);
                     } else {
                         getRoomComponent().setValue(2.0F);
                     }
                     ValueChanged();
                     Log.e(TAG, "Blind up - Dt :" + getRoomComponent().getValue());
                 }
             });

             // Long press up: KNX mode stores Top, other modes store 3.0. Returning true consumes
             // the event, so no short click follows.
             buttonTop.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {

                     if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                         setValueUpdDown(UpDownValue.Top);
                     } else {
                         getRoomComponent().setValue(3.0F);
                     }
                     ValueChanged();

                     Log.e(TAG, "Blind Top Long - Dt :" + getRoomComponent().getValue());
                     return true;
                 }
             });

             // Short press down: KNX mode stores Down, other modes store 1.0.
             buttonBottom.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                    if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                        setValueUpdDown(UpDownValue.Down);
                    } else {
                        getRoomComponent().setValue(1.0F);
                    }
                    ValueChanged();
                     Log.e(TAG, "Blind down - Dt :" + getRoomComponent().getValue());
                 }
             });

             // Long press down: KNX mode stores Bottom, other modes store 4.0.
             buttonBottom.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {

                     if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                         setValueUpdDown(UpDownValue.Bottom);
                     } else {
                         getRoomComponent().setValue(4.0F);
                     }
                     ValueChanged();
                     Log.e(TAG, "Blind Bottom Long - Dt :" + getRoomComponent().getValue());
                     return true;
                 }
             });


             // Stop: KNX mode stores Stop, other modes store 0.0.
             buttonStop.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                        if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                            setValueUpdDown(UpDownValue.Stop);
                        } else {
                            getRoomComponent().setValue(0.0F);
                        }
                        ValueChanged();
                     Log.e(TAG, "Blind Stop - Dt :" + getRoomComponent().getValue());
                 }
             });
        }
    }

    public LinearLayout getLayout(){
        return layout;
    }


    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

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

    @Override
    public void UpdateScreen(){
     }

    /**
     * Shows the wait dialog, then sends the stored command. In KNX mode it builds one telegram
     * payload of data type 1 and picks the group addresses and value from the current and previous
     * commands. In other modes it sends the room component's id and float value, with this object
     * as the reply listener.
     */
    private void ValueChanged(){

        Log.i(TAG, "ShowPasswordDialog()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

        if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
            KNX_Data knx_data=new KNX_Data();
            knx_data.setDataType(1);

            // Short steps go to the room component's first group address list.
            if ((valueUpdDown == UpDownValue.Up) || (valueUpdDown == UpDownValue.Down)){

                writeValue(knx_data, SmartHomeImport.getGroupAddresses(getRoomComponent().getGroupaddress()), valueUpdDown);

            }
            else if (valueUpdDown == UpDownValue.Stop){
                // Stopping a long move is done by sending the opposite short step
                if (lastValueUpdDown == UpDownValue.Top){
                    // Example: a long press up (Top) followed by stop sends Down, which is data 1,
                    // to the first addresses. If the previous command was Up, Down or Stop,
                    // nothing is written.
                    writeValue(knx_data,  SmartHomeImport.getGroupAddresses(getRoomComponent().getGroupaddress()), UpDownValue.Down);
                }
                if (lastValueUpdDown == UpDownValue.Bottom){
                    writeValue(knx_data, SmartHomeImport.getGroupAddresses(getRoomComponent().getGroupaddress()), UpDownValue.Up);
                }
            }
            else{
                // Top and Bottom go to the second group address list.
                writeValue(knx_data, SmartHomeImport.getGroupAddresses(getRoomComponent().getSecondgroupaddress()), valueUpdDown);
            }

        }
        else{
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);
        }

    }

    /**
     * Sends one MQTT message for each target address, in list order, and sends nothing for an
     * empty list. The same KNX_Data object is reused, so its data and target are overwritten on
     * each pass before the telegram is built. Up, Top and Stop map to data 0; Down and Bottom map
     * to data 1.
     */
    private void writeValue(KNX_Data knx_data, List<String>list, UpDownValue valueUpdDown) {
        Log.e(TAG, "DEGERİM : " + valueUpdDown);
        for (String target : list) {
            if (valueUpdDown == UpDownValue.Up || valueUpdDown == UpDownValue.Top || valueUpdDown == UpDownValue.Stop) {
                knx_data.setData(0);
            }
            if (valueUpdDown == UpDownValue.Down || valueUpdDown == UpDownValue.Bottom) {
                knx_data.setData(1);
            }
            knx_data.setTarget(target);


            CloudServiceCall.SendMQTT(
                    TelegramHelper.createTelegram(knx_data, false).toByteArray()
            );
        }
    }

    /**
     * Handles replies to SendSmartHomeFunction. A timeout or an "Ok" result hides the wait dialog.
     * "MobileUsageNotEnabled" hides it and also shows a toast. Any other command or value leaves
     * the dialog as it is.
     */
    @Override
    public void MessageReceived(Message message) {

        // The logging is wrapped on its own, so a failure while building the log text only prints
        // a stack trace.
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        if (message.getCommand().getCommand().equals("ResponseTimeout")){
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        }
        else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")){
            if (message.getCommand().getValue().equals("Ok")){
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            }
            else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")){
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }

        }


    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(View view) {

    }

    public UpDownValue getValueUpdDown() {
        return valueUpdDown;
    }

    /**
     * Shifts the current command into lastValueUpdDown before storing the new one. Example: after
     * Top and then Stop, last is Top and current is Stop.
     */
    public void setValueUpdDown(UpDownValue valueUpdDown) {
        this.lastValueUpdDown = this.valueUpdDown;
        this.valueUpdDown = valueUpdDown;

    }

    public UpDownValue getLastValueUpdDown() {
        return lastValueUpdDown;
    }

    public void setLastValueUpdDown(UpDownValue lastValueUpdDown) {
        this.lastValueUpdDown = lastValueUpdDown;
    }
}
