/*
 * Drives a blind through a rotary knob that shows the room component's 0–255 value as a 1–100
 * percentage. FillLayout builds the knob from the component's current value. When the user lets
 * go, the touch listener scales the position back to 0–255. ValueChanged then stores it, sends it
 * either as a KNX telegram over MQTT or as a smart home function, and redraws through
 * UpdateScreen. MessageReceived hides the progress dialog on a timeout, an Ok reply or a
 * MobileUsageNotEnabled reply. The room component must be set before FillLayout or UpdateScreen,
 * since both read it without a null check.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class BlindActuatorComponent implements IComponentUI, IMessageListener, Croller.onProgressChangedListener {
    private int previusValue = 0;
    private static final String TAG = "SPM_BlindActuatorComponent";
    LinearLayout layout;
    private Context context;
    /**
     * Null until FillLayout runs or setView supplies a knob; UpdateScreen skips its work while it
     * is null.
     */
    private Croller croller;
    private RoomComponent roomComponent;
    private TextView textViewHeader;

    public BlindActuatorComponent() {
    }

    @Override
    public void UpdateScreen() {
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (croller != null) {
                    // The stored value is truncated to int and divided by 2.55, so 255 shows as
                    // 100 and 0 as 0; this reverses the scaling applied on release.
                    final int processprogress = Math.round((int) getRoomComponent().getValue() / 2.55f);
                    croller.setProgress(processprogress);
                    croller.setLabel(String.valueOf(processprogress));
                }
            }
        });


    }

    /**
     * processprogress arrives already on the 0–255 scale. It is stored on the room component, and
     * the progress dialog opens with the SmartHomeFunctionWait timeout before anything is sent.
     */
    public void ValueChanged(final int processprogress) {
        {
            Log.e(TAG, "VERİ :");

            Log.i(TAG, "onStopTrackingTouch()->ShowCustomProgressDialog()");
            getRoomComponent().setValue(processprogress);
            ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);

            // In IPKNXController mode the value goes out over MQTT as a KNX telegram of data type
            // 2, addressed to the component's group address. Otherwise it is sent as function 0
            // for the component id, with this object passed as listener.
            if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                KNX_Data knxData = new KNX_Data();
                knxData.setDataType(2);
                knxData.setTarget(getRoomComponent().getGroupaddress());
                knxData.setData(getRoomComponent().getValue());
                CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(knxData, false).toByteArray());
            } else {
                SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);
            }
            // Both paths then push the updated component to SPadMobile and redraw, which replaces
            // the raw label set on release with the percentage.
            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
            Log.e(TAG, "gelen data " + getRoomComponent().getValue());
            UpdateScreen();
        }
    }

    public void SetTextViewHeader(TextView tv) {
        textViewHeader = tv;
    }

    @Override
    public void FillLayout(final Context context) {
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        croller = new Croller(context, null);

        croller.setIndicatorWidth(1);
        croller.setBackCircleColor(Color.parseColor("#000000"));
        croller.setMainCircleColor(Color.BLACK);

        // The range 1–100 is the displayed percentage; the stored value stays on the 0–255 scale.
        croller.setMin(1);
        croller.setMax(100);

        // The label is set right away, while setProgress is posted to the knob's message queue and
        // so runs after FillLayout has returned.
        final int processprogress = Math.round((int) getRoomComponent().getValue() / 2.55f);
        croller.setLabel(String.valueOf(processprogress));
        croller.post(new Runnable() {
            @Override
            public void run() {
                croller.setProgress(processprogress);
            }
        });
        croller.setIsContinuous(false);

        croller.setLabelColor(Color.WHITE);
        croller.setLabelSize(65);
        croller.setProgressPrimaryColor(Color.parseColor("#d4bb23"));
        croller.setIndicatorColor(Color.parseColor("#d4bb23"));
        croller.setProgressSecondaryColor(Color.parseColor("#EEEEEE"));

        layout.addView(croller);
        // The params are read after addView, since only then does the knob carry
        // LinearLayout.LayoutParams for the cast.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) croller.getLayoutParams();
        params2.width = 350;
        params2.height = 350;
        params2.leftMargin = 15;
        params2.rightMargin = 15;
        params2.topMargin = 8;
        params2.bottomMargin = 10;

        croller.setLayoutParams(params2); //causes layout update
        croller.setOnProgressChangedListener(this);

        setView(croller);
        croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {

            @Override
            public void onProgressChanged(Croller croller, int progress) {
            }


            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onStopTrackingTouch(Croller croller) {

                // values below 5 snap to fully closed
                int setProgress = 0;
                if (croller.getProgress() < 5) {
                    setProgress = 0;
                } else {
                    setProgress = croller.getProgress();
                }
                // Scales back to 0–255: a position of 4 was zeroed above and sends 0, while 100
                // sends round(100 × 2.55) = 255.
                final int processprogress = Math.round((setProgress) * 2.55f);
                // The label briefly shows this 0–255 value until UpdateScreen rewrites it as a
                // percentage.
                croller.setLabel(String.valueOf(processprogress));

                ValueChanged(processprogress);
                Log.e(TAG, "component bırakıldı..");

            }
        });

    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public View getView() {
        return croller;
    }

    @Override
    public void setView(View view) {
        // Any view passed here must be a Croller, or the cast throws ClassCastException.
        croller = (Croller) view;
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

    @Override
    public void MessageReceived(Message message) {
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + "getValue : " + message.getCommand().getValue() + message.getJSON().toString() + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            }
        } else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if (message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            } else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }

        }
    }

}
