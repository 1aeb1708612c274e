/*
 * Builds a 0–100 SeekBar in a centered LinearLayout and themes its thumb and track by
 * SPadMobile.isKatzchenMode. The bar starts at the room component's value. When the user lets go,
 * onStopTrackingTouch stores the new value in the component, sends it, and refreshes the stored
 * value and the "name (%N)" header. UpdateScreen copies the component's value back into the bar
 * and header. MessageReceived closes the progress dialog on a timeout or a reply.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

/**
 * Slider for a room component's value; on release it sends the value, as a telegram over MQTT in
 * IP KNX controller mode, otherwise to the panel, and waits for the reply in MessageReceived.
 */
public class VolumeComponent implements IComponentUI,
        SeekBar.OnSeekBarChangeListener,
        IMessageListener
{
    private final static String TAG = "SPM_VolumeComponent";

    LinearLayout layout;
    private RoomComponent roomComponent;
    private SeekBar seekBar;
    /**
     * Progress of the bar at the moment a drag begins.
     */
    private int previusValue = 0;
    private TextView textViewHeader;
    private Context context;

    public void SetTextViewHeader(TextView txv) {
        textViewHeader = txv;
    }

    @Override
    public void FillLayout (Context context){
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        seekBar = new SeekBar(context, null);
        // A 0–100 range makes the progress read as a percentage. The cast drops the fraction, so a
        // value of 42.7 shows as 42.
        seekBar.setMax(100);
        seekBar.setProgress((int)getRoomComponent().getValue());
        if(SPadMobile.isKatzchenMode) {
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb_elite));
        } else {
            seekBar.setThumb(context.getResources().getDrawable(R.drawable.seekbar_thumb));
        }
        seekBar.getThumb().setDither(true);
        if(SPadMobile.isKatzchenMode) {
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress_elite));
        } else {
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress));
        }
        seekBar.getProgressDrawable().setDither(true);
        // The listener is registered after the first setProgress, so that initial value is not
        // reported to it.
        seekBar.setOnSeekBarChangeListener(VolumeComponent.this);
        seekBar.setIndeterminate(false);
        layout.addView(seekBar);

        // getLayoutParams returns LinearLayout.LayoutParams only after addView. The margins are
        // raw pixels, not dp.
        LinearLayout.LayoutParams seekBarLayoutParams = (LinearLayout.LayoutParams)seekBar.getLayoutParams();
        seekBarLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        seekBarLayoutParams.leftMargin = 15;
        seekBarLayoutParams.rightMargin = 15;
        seekBarLayoutParams.topMargin = 8;
        seekBarLayoutParams.bottomMargin = 10;
        seekBar.setLayoutParams(seekBarLayoutParams);

        // Stores the same bar again through the IComponentUI setter.
        this.setView(seekBar);

    }

    @Override
    public LinearLayout getLayout(){
        return  layout;
    }

    @Override
    public View getView(){
        return  seekBar;
    }

    @Override
    public void setView (View view){
        this.seekBar = (SeekBar)view;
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

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        previusValue = arg0.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        Log.i(TAG, "onStopTrackingTouch()->ShowCustomProgressDialog()");
        // The wait dialog is closed in MessageReceived when the reply is "Ok" or
        // "MobileUsageNotEnabled", or on "ResponseTimeout".
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

        // The value is stored first so both send paths and UpdateComponentValue see the new
        // progress.
        getRoomComponent().setValue(arg0.getProgress());
        if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
        Log.e(TAG, "IP Router seçildi.");
        // Buluta MQTT olarak gönderme işlevi
        KNX_Data data = new KNX_Data();
        // The telegram carries data type 3, the component's group address as target and the raw
        // 0–100 progress as data.
        data.setDataType(3);
        data.setTarget(getRoomComponent().getGroupaddress());
        data.setData(arg0.getProgress());
        byte[] telegramBytes = TelegramHelper.createTelegram(data,false).toByteArray();
        CloudServiceCall.SendMQTT(telegramBytes);
        } else
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);

        SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        if(textViewHeader != null) {
                    // Progress 65 on a component named "Kitchen" gives the header "Kitchen (%65)".
                    textViewHeader.setText(roomComponent.getName() + " (%" + Math.round(arg0.getProgress()) + ")");
        }
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

    }

    @Override
    public void UpdateScreen(){
        final View v = this.getView();
        if(v != null) {
            ((SeekBar)v).setOnSeekBarChangeListener(null);
            ((SeekBar)v).setProgress((int)getRoomComponent().getValue());
            ((SeekBar)v).setOnSeekBarChangeListener(this);
        }
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if(textViewHeader != null) {
                    textViewHeader.setText(roomComponent.getName() + " (%" + Math.round(getRoomComponent().getValue()) + ")");
                }
            }});
    }

    @Override
    public void MessageReceived(Message message) {
        try{
            // A failure while logging is only printed.
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch(Exception e){
            e.printStackTrace();
        }

        // Any other command, and any other value of ResponseSmartHomeFunction, leaves the dialog
        // open.
        if (message.getCommand().getCommand().equals("ResponseTimeout")){
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        } else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")){
            if (message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            } else if(message.getCommand().getValue().equals("MobileUsageNotEnabled")){
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }
}
