/*
 * Shows one on/off switch for a room component and, when the user flips it, sends a command and
 * then a second command about one second later. In IP KNX controller mode each command is a
 * telegram for the component's group address, published over MQTT. Otherwise it goes through
 * SPadMobile.SendSmartHomeFunction with this object as the reply listener. A progress dialog is
 * shown before each send and hidden in MessageReceived when a timeout or function response
 * arrives. setRoomComponent must run before any toggle, because the send path reads the
 * component's id and group address.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class PushPullComponent implements CompoundButton.OnCheckedChangeListener, IComponentUI, IMessageListener
{

	/**
	 * Log tag shared by every Log call in this class.
	 */
	private static final String TAG = "SPM_PushPullComponent";
	private Switch switchOnOff;
	private LinearLayout layout;
	private RoomComponent roomComponent;
	private Context context;

	public PushPullComponent()
	{

	}

	@Override
	public void FillLayout(Context ctx)
	{

		layout = new LinearLayout(ctx);
		layout.setGravity(Gravity.CENTER);

		switchOnOff = new Switch(ctx);
		switchOnOff.setTextOff(ctx.getString(R.string.closed));
		switchOnOff.setTextOn(ctx.getString(R.string.opened));
		switchOnOff.setText("");
		switchOnOff.setChecked(false);
		switchOnOff.setSwitchPadding(5);
		switchOnOff.setGravity(Gravity.TOP);

		// Katzchen mode picks the elite track drawable here and the elite thumb drawable below.
		if(SPadMobile.isKatzchenMode)
			switchOnOff.setTrackDrawable(ctx.getResources().getDrawable(R.drawable.switch_background_elite));
		else
			switchOnOff.setTrackDrawable(ctx.getResources().getDrawable(R.drawable.switch_background));
		switchOnOff.getTrackDrawable().setDither(true);
		if(SPadMobile.isKatzchenMode)
			switchOnOff.setThumbDrawable(ctx.getResources().getDrawable(R.drawable.switch_selector_elite));
		else
			switchOnOff.setThumbDrawable(ctx.getResources().getDrawable(R.drawable.switch_selector));
		switchOnOff.getThumbDrawable().setDither(true);


		// The listener is attached only after setChecked(false) above, so setting the initial
		// state does not trigger a send.
		switchOnOff.setOnCheckedChangeListener(this);
		layout.addView(switchOnOff);

		// The cast only works after addView: a LinearLayout gives a child added without parameters
		// its default LinearLayout.LayoutParams, and before that getLayoutParams returns null.
		LinearLayout.LayoutParams SwithcLp = (LinearLayout.LayoutParams) switchOnOff.getLayoutParams();
		SwithcLp.width = LayoutParams.WRAP_CONTENT;
		SwithcLp.height = LayoutParams.WRAP_CONTENT;
		SwithcLp.topMargin = 10;
		SwithcLp.bottomMargin = 10;
		SwithcLp.gravity = Gravity.CENTER;
		switchOnOff.setLayoutParams(SwithcLp);

		setView(switchOnOff);
		setContext(ctx);
		setView(switchOnOff);
	}

	@Override
	public LinearLayout getLayout()
	{
		return layout;
	}


	@Override
	public View getView()
	{
		return switchOnOff;
	}


	public void setView(View v)
	{

	}

	@Override
	public RoomComponent getRoomComponent()
	{
		return roomComponent;

	}

	@Override
	public void setRoomComponent(RoomComponent rc)
	{
		this.roomComponent = rc;

	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context value)
	{
		context = value;
	}


	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		Log.i(TAG, "onCheckedChanged()->ShowCustomProgressDialog()");
		// The dialog stays up until MessageReceived hides it on a timeout or a smart-home
		// response.
		ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
		if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController)
		{
			Log.e(TAG,"IP Router seçildi.");
			// Builds a telegram of data type 1 aimed at the component's group address and
			// publishes its bytes over MQTT.
			KNX_Data data = new KNX_Data();
			data.setDataType(1);
			data.setTarget(getRoomComponent().getGroupaddress());
			// Unchecked sends 0 and checked sends 1; for example, turning the switch on sends 1f.
			data.setData(!compoundButton.isChecked()?0f:1f);
			CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(data,false).toByteArray());
		}
		else
			SPadMobile.getInstance().SendSmartHomeFunction(0,getRoomComponent().getId(), (!compoundButton.isChecked()) ? 0.0f : 1.0f, this);

		SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());

		// The background thread pauses about one second, then runs the second send in finally, so
		// the send still happens if the wait is interrupted.
		new Thread()
		{
			@Override
			public void run()
			{

				try
				{
					// wait needs the monitor of the object it is called on, here the anonymous
					// Thread itself; no reference to it is kept, so the call works as a pause of
					// up to 1000 ms.
					synchronized (this)
					{
						wait(1000);
					}
				}
				catch (InterruptedException ex)
				{
				}
				finally
				{
					Log.i(TAG, "onCheckedChanged()->ShowCustomProgressDialog()");
					ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
					// The second send differs by mode: IP mode sends the switch's current state (1
					// if it is still checked), while other modes always send 0.
					if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController)
					{
						Log.e(TAG,"IP Router seçildi.");
						KNX_Data data = new KNX_Data();
						data.setDataType(1);
						data.setTarget(getRoomComponent().getGroupaddress());
						data.setData(compoundButton.isChecked()?1f:0f);
						CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(data,false).toByteArray());
					}
					else
						SPadMobile.getInstance().SendSmartHomeFunction(0,getRoomComponent().getId(),(0.0f) , PushPullComponent.this);
					SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
					UpdateScreen();
				}
			}
		}.start();



	}

	/**
	 * Posts to the UI thread because it is also called from the background thread in
	 * onCheckedChanged.
	 */
	public void UpdateScreen()
	{
		ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (switchOnOff != null)
				{
					// The listener is removed while the state is set, so this programmatic change
					// does not re-enter onCheckedChanged and send commands again; a value of 0.0
					// leaves the switch off, and any value above 0 turns it on.
					switchOnOff.setOnCheckedChangeListener(null);
					switchOnOff.setChecked(getRoomComponent().getValue() > 0.0f);
					switchOnOff.setOnCheckedChangeListener(PushPullComponent.this);
				}
			}
		});
	}

	@Override
	public void MessageReceived(Message message)
	{
		try{
			Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// A timeout, an "Ok" response or "MobileUsageNotEnabled" hides the dialog, and the last
		// one also shows a toast; any other command or value leaves the dialog showing.
		if(message.getCommand().getCommand().equals("ResponseTimeout")){
			ExtendedActionBarActivity.getInstance().HideProgressDialog();
		}
		else if(message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))
		{
			if(message.getCommand().getValue().equals("Ok"))
				ExtendedActionBarActivity.getInstance().HideProgressDialog();
			else if(message.getCommand().getValue().equals("MobileUsageNotEnabled")){
				ExtendedActionBarActivity.getInstance().HideProgressDialog();
				ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
			}
		}
	}

}
