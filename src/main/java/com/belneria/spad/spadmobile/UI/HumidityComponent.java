/*
 * Humidity set-point widget that shows the room component's value as "%" plus its integer part and
 * lets the user step it between 1 and 100. Plus and minus taps change only the local value and
 * restart a 2-second delayed write, so a run of taps less than 2 seconds apart on one button is
 * sent once, while the OK button sends at once. Holding a button starts RptUpdater, which steps
 * the value every 50 ms until the touch ends. Each write goes through ValueChanged(float), which
 * opens a progress dialog before sending, and MessageReceived hides that dialog when a reply or a
 * timeout arrives.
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

public class HumidityComponent implements IComponentUI, IMessageListener {

    private static final String TAG = "SPM_HumidityComponent";
    LinearLayout layout;
    Context context;
    /**
     * Each keeps the delayed write posted by the last tap on its button, so the next tap on that
     * button can remove it before posting a new one.
     */
    private Handler handlerPositive;
    private Handler handlerNegative;
    RoomComponent roomComponent;
    private Button btnHumdtytOk;
    /**
     * Snapshot of the value: in the tap handlers it is the value before the step, and in
     * runnableWriteValue it is the value that is sent.
     */
    private float previusValue;
    private ImageButton buttonPlus;
    private ImageButton buttonMinus;
    private TextView textViewTemp;
    private Runnable runnableWriteValue;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs this
     * object, and RptUpdater chains run there.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Auto-repeat flags: set by the long-click listeners, cleared by the touch listeners on
     * release or cancel, and read by RptUpdater on every tick.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;

    @Override
    public void FillLayout(Context context) {

        // Sends the current value only when it lies between 1 and 100, the clamped ends included.
        // Otherwise it just redraws.
        runnableWriteValue = new Runnable() {
            @Override
            public void run() {
                // Puts the OK text back to its idle colour; the tap handlers set #d0e1fc while a
                // change waits to be sent.
                btnHumdtytOk.setTextColor(Color.parseColor("#A0A2AB"));
                previusValue = getRoomComponent().getValue();
                if(getRoomComponent().getValue() >= 1 && getRoomComponent().getValue() <= 100)
                {
                    ValueChanged(previusValue);
                    // If a button is still held, the posted RptUpdater keeps stepping; with both
                    // flags false it returns at once and posts nothing more.
                    repeatUpdateHandler.post(new RptUpdater());
                }
                else
                {
                    UpdateScreen();
                }
            }
        };

        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added to the centred wrapper that getLayout returns;
        // the control ids are looked up in this view.
        View view = li.inflate(R.layout.layout_thermostat, null);
        if (view != null) {
            layout.addView(view);

            buttonPlus = (ImageButton) view.findViewById(R.id.imageButtonUp);
            textViewTemp = (TextView) view.findViewById(R.id.textViewTemp);
            buttonMinus = (ImageButton) view.findViewById(R.id.imageButtonDown);
            btnHumdtytOk = (Button) view.findViewById(R.id.btnThermostOk);
            btnHumdtytOk.setTextColor(Color.parseColor("#A0A2AB"));

            // The (int) cast truncates, so 45.7 shows as %45.
            if (textViewTemp != null)
                textViewTemp.setText("%" + String.valueOf((int) getRoomComponent().getValue()));

            if (buttonPlus != null) {
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnHumdtytOk.setTextColor(Color.parseColor("#d0e1fc"));
                        previusValue = getRoomComponent().getValue();
                        // Steps up by one with a cap: 99 becomes 100, and 100 stays 100.
                        if (previusValue < 100)
                            getRoomComponent().setValue(getRoomComponent().getValue() + 1);
                        else
                            getRoomComponent().setValue(100);

                        UpdateScreen();
                        // The pending write from the previous tap is removed and a new one is
                        // posted 2000 ms out, so taps 1 s apart send only once, 2 s after the last
                        // tap.
                        if (handlerPositive != null) {
                            handlerPositive.removeCallbacks(runnableWriteValue);
                            handlerPositive = null;
                        }
                        handlerPositive = new Handler();
                        handlerPositive.postDelayed(runnableWriteValue, 2000);
                    }
                });

                buttonPlus.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View arg0) {
                        // Starts auto-repeat: RptUpdater steps the value up every 50 ms until the
                        // touch listener below clears the flag.
                        mAutoIncrement = true;
                        repeatUpdateHandler.post(new RptUpdater());
                        return false;
                    }
                });

                buttonPlus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Ends auto-repeat on release or cancel; returning false leaves the event
                        // to the button's own touch handling, which is what drives the click and
                        // long-click listeners.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            if (mAutoIncrement)
                                mAutoIncrement = false;

                        return false;
                    }
                });
            }

            if (buttonMinus != null) {
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnHumdtytOk.setTextColor(Color.parseColor("#d0e1fc"));
                        previusValue = getRoomComponent().getValue();
                        if (previusValue > 5)
                            getRoomComponent().setValue(getRoomComponent().getValue() - 1);
                        else
                            getRoomComponent().setValue(1);

                        UpdateScreen();
                        // Same debounce as the plus button, kept on its own handler.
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
                        // Same auto-repeat as the plus button, stepping down toward 1.
                        mAutoDecrement = true;
                        repeatUpdateHandler.post(new RptUpdater());
                        return false;
                    }
                });

                buttonMinus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stops the downward repeat; returning false keeps the button's default
                        // touch handling.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                            if (mAutoDecrement)
                                mAutoDecrement = false;

                        return false;
                    }
                });
            }

            if (btnHumdtytOk != null) {

                btnHumdtytOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the write at once on the UI thread, through the same path as the
                        // delayed write.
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
    public View getView() {
        return null;
    }

    @Override
    public void setView(View view) {

    }

    /**
     * Handles replies: a ResponseTimeout, or a ResponseSmartHomeFunction with value "Ok", hides
     * the progress dialog that ValueChanged opened, and "MobileUsageNotEnabled" hides it and also
     * shows a toast; any other value leaves the dialog shown. This object is passed as the
     * listener to SendSmartHomeFunction.
     */
    @Override
    public void MessageReceived(Message message) {
        // Only the log line is guarded; a failure there is printed and handling continues.
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        } else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if (message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            } else {
                if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                    ExtendedActionBarActivity.getInstance().HideProgressDialog();
                    ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
                }
            }
        }
    }

    /**
     * Same flow as ValueChanged(float), but it sends the component's stored value and takes the
     * MQTT route in IpRouter mode instead of IPKNXController mode.
     */
    private void ValueChanged() {
        Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IpRouter) {
            Log.e(TAG,"IP Router Selected..");
            KNX_Data data = new KNX_Data();
            data.setDataType(3);
            data.setTarget(getRoomComponent().getGroupaddress());
            data.setData(getRoomComponent().getValue());

            // mqtt kanalı üzerinden ip gateway send
            Telegram telegram = TelegramHelper.createTelegram(data, false);
            byte[] bytes = telegram.toByteArray();
            CloudServiceCall.SendMQTT(bytes);
        } else{
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);
        }

        // After either route the component's value is stored through UpdateComponentValue and the
        // text is redrawn.
        SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        UpdateScreen();
    }

    /**
     * Sends the given value, over MQTT as a KNX telegram in IP KNX controller mode, otherwise to the
     * panel, and stores the component's current value.
     */
    private void ValueChanged(float value) {
        Log.i(TAG, "ValueChanged(getValue)->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

        // Only IPKNXController mode takes the MQTT route; IpRouter and every other mode go to the
        // panel through SendSmartHomeFunction.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
        Log.e(TAG,"IP Router seçildi.");
        KNX_Data data = new KNX_Data();
        data.setDataType(3);
        data.setTarget(getRoomComponent().getGroupaddress());
        data.setData(value);

        // mqtt kanalı üzerinden ip gateway send
        Telegram telegram = TelegramHelper.createTelegram(data, false);
        byte[] bytes = telegram.toByteArray();
        CloudServiceCall.SendMQTT(bytes);
        } else
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), value, this);

        SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        UpdateScreen();
    }

    /**
     * Local step used by auto-repeat: clamps at 100 (99 becomes 100, 100 stays 100), redraws, and
     * sends nothing itself.
     */
    public void increment() {
        if (getRoomComponent().getValue() + 1 > 100)
            getRoomComponent().setValue(100);
        else
            getRoomComponent().setValue(getRoomComponent().getValue() + 1);

        UpdateScreen();
    }

    /**
     * Mirror of increment with a floor of 1: 2 becomes 1 and 1 stays 1; it also sends nothing.
     */
    public void decrement() {
        if (getRoomComponent().getValue() - 1 < 1)
            getRoomComponent().setValue(1);
        else
            getRoomComponent().setValue(getRoomComponent().getValue() - 1);

        UpdateScreen();
    }

    @Override
    public void UpdateScreen() {
        // Posted to the UI thread through the activity, so callers on other threads can use it;
        // the value is read when the runnable runs, not when it is posted.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textViewTemp != null) {
                    textViewTemp.setText("%" + String.valueOf((int) getRoomComponent().getValue()));
                }
            }
        });
    }

    /**
     * Auto-repeat tick: steps once and posts a fresh instance 50 ms later while a flag is set, so
     * holding for 1 s changes the value by about 20. Increment wins if both flags are set, and the
     * chain ends on the first tick that finds both false.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), 50);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), 50);
            }
        }
    }
}
