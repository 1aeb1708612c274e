/*
 * Builds an on/off Switch for one RoomComponent and sends each user toggle to the smart-home
 * system. FillLayout reads the component's type and value, so setRoomComponent must be called
 * before it. When the switch is toggled, onCheckedChanged shows a wait dialog. In IPKNXController
 * mode it then builds a raw packet or a Telegram and publishes it with CloudServiceCall.SendMQTT;
 * in other modes it calls SPadMobile.SendSmartHomeFunction, whose replies reach MessageReceived,
 * which hides the dialog. UpdateScreen copies the stored value back into the switch, and
 * components flagged in SmartHomeImport.etsScenarioCompList get a second send from a background
 * thread about a second later.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.util.DataUtils;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself both as the switch's check listener and as the message listener passed to
 * SendSmartHomeFunction, so both the user's toggle and the reply come back to this object.
 */
public class SwitchComponent implements IComponentUI, CompoundButton.OnCheckedChangeListener, IMessageListener {
	private final static String TAG = "SPM_SwitchComponent";
    private Switch switchOnOff;
    private RoomComponent roomComponent;
    private Context context;
    private LinearLayout layout;

	@Override
	public void FillLayout(Context context) {
		layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        switchOnOff = new Switch(context);
        switchOnOff.setTextOff(context.getString(R.string.closed));
        switchOnOff.setTextOn(context.getString(R.string.opened));
        // HEAT_COOL components replace the default labels with the cold/hot pair, and setShowText
        // exists only from API 21 onward, hence the SDK check.
        if(roomComponent.getType()==ComponentType.HEAT_COOL.ordinal()) {
            switchOnOff.setTextOff(context.getString(R.string.cold));
            switchOnOff.setTextOn(context.getString(R.string.hot));
            if(Build.VERSION.SDK_INT>20)
            {
                switchOnOff.setShowText(true);
            }
        }

        // The switch has no side label, so only the on/off texts set above can appear.
        switchOnOff.setText("");
        // Any positive value counts as on: 0.5 shows checked, while 0 or a negative value shows
        // unchecked.
        switchOnOff.setChecked(getRoomComponent().getValue()>0);
        switchOnOff.setSwitchPadding(5);
        switchOnOff.setGravity(Gravity.TOP);

        // The CENTRAL_ON_OFF check comes first, so central switches keep their own drawables even
        // when isKatzchenMode is set.
        if(getRoomComponent().getType()==ComponentType.CENTRAL_ON_OFF.ordinal())
            switchOnOff.setTrackDrawable(context.getResources().getDrawable(R.drawable.centralbackground));
        else if (SPadMobile.isKatzchenMode)
            switchOnOff.setTrackDrawable(context.getResources().getDrawable(R.drawable.switch_background_elite));
        else
            switchOnOff.setTrackDrawable(context.getResources().getDrawable(R.drawable.switch_background));
        switchOnOff.getTrackDrawable().setDither(true);

        if(getRoomComponent().getType()==ComponentType.CENTRAL_ON_OFF.ordinal())
            switchOnOff.setThumbDrawable(context.getResources().getDrawable(R.drawable.central_selector));
        else if(SPadMobile.isKatzchenMode)
            switchOnOff.setThumbDrawable(context.getResources().getDrawable(R.drawable.switch_selector_elite));
        else
            switchOnOff.setThumbDrawable(context.getResources().getDrawable(R.drawable.switch_selector));
        switchOnOff.getThumbDrawable().setDither(true);

        // The listener is attached only after setChecked above, so the initial state does not
        // trigger a send.
        switchOnOff.setOnCheckedChangeListener(this);
        layout.addView(switchOnOff);

        // getLayoutParams returns LinearLayout params here only because addView has already run;
        // moving this before addView would make it null.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) switchOnOff.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin=10;
        layoutParams.bottomMargin=10;
        layoutParams.gravity=Gravity.CENTER;

        switchOnOff.setLayoutParams(layoutParams);
        setView(switchOnOff);
        // Stores the context that getContext returns.
        setContext(context);
        setView(switchOnOff);
	}

	@Override
	public LinearLayout getLayout() {
		return layout;
	}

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
	public void setRoomComponent(RoomComponent roomComponent) {
		this.roomComponent = roomComponent;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void UpdateScreen() {

        // Posted to the UI thread because UpdateScreen is also called from the background thread
        // started in onCheckedChanged.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(switchOnOff!=null) {
                    // The listener is detached around setChecked so that refreshing from the
                    // stored value does not send a command back out.
                    switchOnOff.setOnCheckedChangeListener(null);
                    switchOnOff.setChecked(getRoomComponent().getValue()>0);
                    switchOnOff.setOnCheckedChangeListener(SwitchComponent.this);
                }
            }
        });
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

        Log.i(TAG,"onCheckedChanged()->ShowCustomProgressDialog() 1");
        // The wait dialog appears before any send; MessageReceived hides it again on an "Ok" reply
        // or a timeout.
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        Log.e(TAG,"KnxMode : "+SPadMobile.getInstance().getKnxMode());
        // IPKNXController mode publishes bytes directly over MQTT, while every other mode goes
        // through SendSmartHomeFunction.
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
            Log.e(TAG,"IP Router Selected..");
            KNX_Data data = new KNX_Data();
            // OUTPUT1 to OUTPUT4 share one fixed 14-byte frame, in which only indexes 2 to 4
            // change. For example, OUTPUT2 checked sets packet[3] and packet[4] to 0x02, and
            // unchecked sets packet[4] to 0x00.
            if( getRoomComponent().getType()==ComponentType.OUTPUT1.ordinal()
                    || getRoomComponent().getType()==ComponentType.OUTPUT2.ordinal()
                    || getRoomComponent().getType()==ComponentType.OUTPUT3.ordinal()
                    || getRoomComponent().getType()==ComponentType.OUTPUT4.ordinal()
                    ){
                byte[] packet = {0x02,0x05,0x00,0x00,0x00,0x00,0x00,0x0d,0x03,0x00,0x00,0x00,0x00,0x00};

                if(getRoomComponent().getType()==ComponentType.OUTPUT1.ordinal()){
                    packet[2] = (byte)0x00;
                    packet[3] = (byte)0x01;
                    packet[4] = isChecked?(byte)0x08:(byte)0x00;
                }else if(getRoomComponent().getType()==ComponentType.OUTPUT2.ordinal()){
                    packet[2] = (byte)0x00;
                    packet[3] = (byte)0x02;
                    packet[4] = isChecked?(byte)0x02:(byte)0x00;
                } else if(getRoomComponent().getType()==ComponentType.OUTPUT3.ordinal()){
                    packet[2] = (byte)0x00;
                    packet[3] = (byte)0x04;
                    packet[4] = isChecked?(byte)0x04:(byte)0x00;
                } else if(getRoomComponent().getType()==ComponentType.OUTPUT4.ordinal()){
                    packet[2] = (byte)0x00;
                    packet[3] = (byte)0x08;
                    packet[4] = isChecked?(byte)0x08:(byte)0x00;
                }
                Log.e(TAG,"Output : "+new String(packet,Charset.forName("ASCII")));

                CloudServiceCall.SendMQTT(packet);
            }else {
                // String.matches tests the whole string, so only a single digit qualifies: "5"
                // does, but "12" or "1/2/3" does not. In that case the digit itself is sent with
                // data type 2, whatever the value of isChecked.
                if (getRoomComponent().getSecondgroupaddress().matches("[0-9]")) {
                    Log.e(TAG, "ETS SENARYOOOOO");
                    data.setDataType(2);
                    data.setTarget(getRoomComponent().getGroupaddress());
                    data.setData(Float.valueOf(getRoomComponent().getSecondgroupaddress()));
                    Telegram telegram = TelegramHelper.createTelegram(data, false);
                    CloudServiceCall.SendMQTT(telegram.toByteArray());
                } else {
                    data.setDataType(1);
                    data.setTarget(getRoomComponent().getGroupaddress());
                    // On is sent as 1.0 and off as 0.0.
                    data.setData(isChecked ? 1.0F : 0.0F);
                    byte[] packet;
                    // Targets that start with "O" or "I" are packed by CreateExternalIOPackage;
                    // any other target is serialized through a Telegram.
                    if (data.getTarget().startsWith("O") || data.getTarget().startsWith("I")) {
                        packet = TelegramHelper.CreateExternalIOPackage(data, false);
                        Log.e(TAG, "Data byte Slave IO - ON-OFF: " + DataUtils.getStringFromByteArray(packet));
                    } else {
                        Telegram telegram = TelegramHelper.createTelegram(data, false);
                        packet = telegram.toByteArray();
                        Log.e(TAG, "Data byte ON_OFF: " + DataUtils.getStringFromByteArray(packet));
                    }
                    CloudServiceCall.SendMQTT(packet);
                }
            }
        }else{
            // Passes this object as the listener so the reply arrives in MessageReceived, then
            // hands the component to UpdateComponentValue.
            SPadMobile.getInstance().SendSmartHomeFunction(0,
                    getRoomComponent().getId(), isChecked ? 1.0F : 0.0F, this);
            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
        }


        // For ETS Senaryo Buttons, update button automatic after delay.
        if (isEtsScenarioButton()) {
            // The thread waits on its own monitor, which synchronized(this) holds, and nothing in
            // this class notifies it, so the wait lasts about 1000 ms before the follow-up send.
            Thread t = new Thread() {
                public void run() {
                    try {
                        synchronized (this) {
                            wait(1000);
                        }
                    } catch (InterruptedException e) {
                        // an interrupted wait still resets the button below
                    }finally {

                        Log.i(TAG,"onCheckedChanged()->ShowCustomProgressDialog()");
                        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
                        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController){
                            Log.e(TAG,"IP Router Selected..");

                            // In IP mode the follow-up sends the second group address, parsed as
                            // an integer, with data type 1; Integer.parseInt throws
                            // NumberFormatException if that address is not an integer string.
                            KNX_Data data = new KNX_Data();
                            data.setDataType(1);
                            data.setTarget(getRoomComponent().getGroupaddress());
                            data.setData(Integer.parseInt(getRoomComponent().getSecondgroupaddress()));
                            Telegram telegram = TelegramHelper.createTelegram(data, false);

                            CloudServiceCall.SendMQTT(telegram.toByteArray());
                        }else {
                            // In other modes the follow-up sends 0.0, and UpdateScreen then
                            // redraws the switch from the stored value on the UI thread.
                            SPadMobile.getInstance().SendSmartHomeFunction(0,
                                    getRoomComponent().getId(), 0.0F, SwitchComponent.this);
                            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());

                            UpdateScreen();
                        }
                    }

                }
            };
            t.start();


        }

	}

	@Override
	public void MessageReceived(Message message) {
        // Logging is wrapped so that a failure while building the log line only prints a stack
        // trace; the checks below still run.
        try
        {
            Log.i(TAG,"MessageReceived(message.command.command: "+message.getCommand().getCommand()+")");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		// A timeout, or a ResponseSmartHomeFunction reply with value "Ok", hides the dialog.
		// "MobileUsageNotEnabled" shows a toast, and any other reply leaves the dialog as it is.
		if(message.getCommand().getCommand().equals("ResponseTimeout"))
			ExtendedActionBarActivity.getInstance().HideProgressDialog();
		else if(message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))  {
			if(message.getCommand().getValue().equals("Ok")) {
				ExtendedActionBarActivity.getInstance().HideProgressDialog();
			}
			else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
				ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
			}
		}
	}

    /**
     * Returns the flag stored for this component's id, or false when the id is absent. A stored
     * null makes the unboxing in the return throw, which the catch turns into false.
     */
    private boolean isEtsScenarioButton() {
        Type type = new TypeToken<Map<Integer, Boolean>>(){}.getType();

        // The static map is loaded from the saved JSON only when it is null or empty, and the
        // result is cached back into SmartHomeImport for later calls.
        if (SmartHomeImport.etsScenarioCompList == null || SmartHomeImport.etsScenarioCompList.isEmpty()) {
            // The "" default means no saved list, which leaves the map untouched.
            String compJson = SPadMobile.upCatcher.prefs.getString("pref_etsScenarioCompList", "");
            if (compJson != null && !compJson.isEmpty()) {
                SmartHomeImport.etsScenarioCompList = (HashMap) SPadMobile.gson.fromJson(compJson, type);
            }
        }
        if (SmartHomeImport.etsScenarioCompList.containsKey(getRoomComponent().getId())) {
            try {
                return SmartHomeImport.etsScenarioCompList.get(getRoomComponent().getId());
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }

}
