/*
 * Shows a target temperature with plus, minus and Ok buttons, keeping the value between 5.0 and
 * 40.0 degrees in steps of 0.5. Each tap changes the room component's value and redraws the text
 * at once, then queues runnableWriteValue to run two seconds later. A further tap on the same
 * button restarts that delay, and Ok runs the write immediately. A long press sets an auto flag
 * that makes RptUpdater step the value every 50 ms until the finger lifts. The write sends the
 * value as a KNX telegram over MQTT or as a smart home function, and MessageReceived closes the
 * wait dialog when a reply arrives.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class ThermostatComponent implements IComponentUI, IMessageListener {

    private static final String TAG = "SPM_ThermostatComponent";

    LinearLayout layout;

    RoomComponent roomComponent;


    private TextView textViewTemp;
    private ImageButton buttonPlus;
    private ImageButton buttonMinus;
    private Button btnThermostOk;

    Context context;

    /**
     * Value read just before a write or a step; the write runnable sends this number as the new
     * temperature.
     */
    private float previusValue = 0;
    /**
     * Each holds the pending delayed write started by its own button, so a later tap on that same
     * button can cancel it.
     */
    private Handler handlerPositive, handlerNegative;
    /**
     * Shared write action used by both delayed handlers and by the Ok button. It is created at the
     * start of FillLayout because the listeners refer to it.
     */
    private Runnable runnableWriteValue;

    /**
     * Created along with the object, so its posts run on the looper of the thread that constructs
     * the component.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared when the touch ends; RptUpdater keeps repeating only while
     * one of these flags is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;


    @Override
    public void FillLayout(Context context) {

        runnableWriteValue = new Runnable() {
            public void run() {
                //Reset Ok Button color.
                btnThermostOk.setTextColor(Color.parseColor("#A0A2AB"));

                previusValue = getRoomComponent().getValue();
                //Only values above 5.0 and up to 40.0 degrees are written.
                if (getRoomComponent().getValue() > 5.0f && getRoomComponent().getValue() <= 40.0f){
                    ValueChanged(previusValue);
                    // Posts RptUpdater, which steps again only if an auto flag is still set and
                    // otherwise returns at once.
                    repeatUpdateHandler.post(new RptUpdater());
                }
                else
                    UpdateScreen();
            }
        };

        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The standard layout is inflated first and replaced by the elite one when isKatzchenMode
        // is set.
        View item = inflater.inflate(R.layout.layout_thermostat, null);
        if (SPadMobile.isKatzchenMode){
            item = inflater.inflate(R.layout.layout_thermostat_elite, null);
        }

        if (item != null) {
            layout.addView(item);

            //Bind the UI item.
            buttonPlus = (ImageButton) item.findViewById(R.id.imageButtonUp);

            textViewTemp = (TextView) item.findViewById(R.id.textViewTemp);
            buttonMinus = (ImageButton) item.findViewById(R.id.imageButtonDown);
            btnThermostOk = (Button) item.findViewById(R.id.btnThermostOk);
            //Reset Ok Button color.
            btnThermostOk.setTextColor(Color.parseColor("#A0A2AB"));
            //Set UI
            if (textViewTemp != null)
                textViewTemp.setText(String.valueOf(getRoomComponent().getValue()) +"\u00B0");

            //Add Listener
            if (buttonPlus != null) {

                buttonPlus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The Ok text turns to the highlight colour to mark an unsent change, and
                        // runnableWriteValue sets it back.
                        btnThermostOk.setTextColor(Color.parseColor("#d0e1fc"));

                        previusValue = getRoomComponent().getValue();
                        // Below 40.0 the value rises by 0.5, so 21.5 becomes 22.0; at 40.0 it
                        // stays at 40.0.
                        if (previusValue <40.0f)
                            getRoomComponent().setValue(getRoomComponent().getValue() + 0.5f);
                        else
                            getRoomComponent().setValue(40.0f);

                        UpdateScreen();

                        // Cancelling the earlier post restarts the two-second wait, so quick taps
                        // from 21.0 up to 22.5 send only 22.5. Only a write queued by this button
                        // is cancelled; one queued by minus still runs.
                        if (handlerPositive != null) {
                            handlerPositive.removeCallbacks(runnableWriteValue);
                            handlerPositive = null;
                        }

                        handlerPositive = new Handler();
                        handlerPositive.postDelayed(runnableWriteValue, 2000);
                    }
                });

                // Returning false leaves the long press unconsumed, so the click listener also
                // fires when the finger lifts and queues the delayed write of the final value.
                buttonPlus.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View arg0) {
                        mAutoIncrement = true;
                        repeatUpdateHandler.post( new RptUpdater() );
                        return false;
                    }
                });

                buttonPlus.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Ending the touch clears the flag so RptUpdater stops on its next run.
                        // Returning false keeps the normal click and long-press handling.
                        if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement ){
                            mAutoIncrement = false;
                        }
                        return false;
                    }
                });
            }


            if (buttonMinus != null) {

                buttonMinus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        btnThermostOk.setTextColor(Color.parseColor("#d0e1fc"));

                        previusValue = getRoomComponent().getValue();
                        // Above 5.0 the value drops by 0.5; at or below 5.0 it is set to 5.5.
                        if (previusValue >5.0f)
                            getRoomComponent().setValue(getRoomComponent().getValue() - 0.5f);
                        else
                            getRoomComponent().setValue(5.5f);


                        UpdateScreen();

                        // Restarts the two-second wait in the same way as plus, but with its own
                        // handler.
                        if (handlerNegative != null) {
                            handlerNegative.removeCallbacks(runnableWriteValue);
                            handlerNegative = null;
                        }

                        handlerNegative = new Handler();
                        handlerNegative.postDelayed(runnableWriteValue, 2000);
                    }
                });

                buttonMinus.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View arg0) {
                        mAutoDecrement = true;
                        repeatUpdateHandler.post( new RptUpdater() );
                        return false;
                    }
                });

                buttonMinus.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement ){
                            mAutoDecrement = false;
                        }
                        return false;
                    }
                });
            }

            if (btnThermostOk != null) {
                btnThermostOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Runs the write at once instead of waiting for the delay.
                        runnableWriteValue.run();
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
        // No separate view is kept; the content lives in layout.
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

    @Override
    public void MessageReceived(Message message) {
        try {
            Log.i(TAG , "MessageReceived(message.command.command: " + message.getCommand().getCommand() +")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closes the wait dialog on a timeout or on the Ok and MobileUsageNotEnabled replies, with
        // a toast for MobileUsageNotEnabled. Other values leave the dialog open.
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

    /**
     * Shows the wait dialog, then updates the stored value and the screen without sending anything
     * itself.
     */
    private void ValueChanged() {
        Log.i(TAG , "ValueChanged()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        UpdateScreen();

    }

    /**
     * Sends the value it is given rather than reading the component, so the caller decides which
     * number goes out.
     */
    private void ValueChanged(float value) {
        Log.i(TAG , "ValueChanged(getValue)->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        // For an IP KNX controller, the value goes as a telegram of data type 3 to the group
        // address over MQTT. Otherwise it goes as a smart home function by component id, with this
        // object receiving the reply.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
            Log.e(TAG, "IP Router Selected.");
            KNX_Data knxData = new KNX_Data();
            knxData.setDataType(3);
            knxData.setTarget(getRoomComponent().getGroupaddress());
            knxData.setData(value);
            byte[] telegramBytes = TelegramHelper.createTelegram(knxData,false).toByteArray();
            CloudServiceCall.SendMQTT(telegramBytes);
        }
        else
        {
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), value, ThermostatComponent.this);

            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());

            UpdateScreen();
        }
    }

    /**
     * Steps up by 0.5 and caps at 40.0, so 39.5 gives 40.0 and 40.0 stays at 40.0.
     */
    public void increment() {
        if (getRoomComponent().getValue() + 0.5f > 40.0f)
            getRoomComponent().setValue(40);
        else
            getRoomComponent().setValue(getRoomComponent().getValue() + 0.5f);

        UpdateScreen();
    }

    /**
     * Steps down by 0.5 and clamps to 5.0 near the bottom instead of going lower.
     */
    public void decrement() {
        if (getRoomComponent().getValue() -1.0f < 5.0f)
            getRoomComponent().setValue(5.0f);
        else
            getRoomComponent().setValue(getRoomComponent().getValue() - 0.5f);


        UpdateScreen();
    }

    /**
     * Each run steps once and, while its flag stays set, posts a fresh copy 50 ms later. Holding
     * plus from 20.0 for one second reaches about 30.0. If both flags are set, increment wins.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if( mAutoIncrement ){
                increment();
                repeatUpdateHandler.postDelayed( new RptUpdater(), 50 );
            } else if( mAutoDecrement ){
                decrement();
                repeatUpdateHandler.postDelayed( new RptUpdater(), 50 );
            }
        }
    }

    @Override
    public void UpdateScreen() {
        // Redraws on the UI thread; String.valueOf prints the float, so 22.0 shows as 22.0
        // followed by a degree sign.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (textViewTemp != null)
                    textViewTemp.setText(String.valueOf(getRoomComponent().getValue()) +"\u00B0");

            }
        });
    }

}
