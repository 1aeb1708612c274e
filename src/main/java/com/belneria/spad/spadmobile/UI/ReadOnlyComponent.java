/*
 * Shows a disabled switch that mirrors a room component's value without letting the user change
 * it. FillLayout picks labels and drawables from the component type and the theme mode, and sets
 * the initial state from the value. UpdateScreen later re-syncs the switch on the UI thread
 * without firing the change listener. onCheckedChanged only logs, so nothing here sends a command.
 * MessageReceived reacts to function responses by hiding the progress dialog or showing a toast.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.lang.reflect.Type;
import java.util.Map;

public class ReadOnlyComponent  implements CompoundButton.OnCheckedChangeListener, IComponentUI, IMessageListener
{

    private static final String TAG = "SPM_ReadOnlyComponent";
    private Switch switchOnOff;
    private LinearLayout layout;
    private RoomComponent roomComponent;
    private Context context;

    public ReadOnlyComponent()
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
        // setRoomComponent must run before FillLayout, because the type and value are read here; a
        // HEAT_COOL component replaces the closed/opened labels with cold/hot.
        if(roomComponent.getType()== ComponentType.HEAT_COOL.ordinal()){
        	switchOnOff.setTextOff(ctx.getString(R.string.cold));
        	switchOnOff.setTextOn(ctx.getString(R.string.hot));
        	 // setShowText exists only from API 21 (Lollipop), so older devices skip it and keep
        	 // the switch's default text behavior.
        	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		 switchOnOff.setShowText(true);
        		}
        }
        // Disabled so user taps cannot flip it; the state changes only through setChecked calls
        // here and in UpdateScreen.
        switchOnOff.setEnabled(false);
        switchOnOff.setText("");
        // Any value above 0, such as 1.0, starts checked, and 0 or a negative value starts
        // unchecked; the listener is attached later, so this does not reach onCheckedChanged.
        switchOnOff.setChecked(getRoomComponent().getValue() > 0.0f);
        switchOnOff.setSwitchPadding(5);
        switchOnOff.setGravity(Gravity.TOP);


        // CENTRAL_ON_OFF takes precedence over Katzchen mode for both track and thumb, and other
        // types fall back to the elite or standard drawables.
        if(getRoomComponent().getType() == ComponentType.CENTRAL_ON_OFF.ordinal())
            switchOnOff.setTrackDrawable(ctx.getResources().getDrawable(R.drawable.centralbackground));
        else if(SPadMobile.isKatzchenMode)
            switchOnOff.setTrackDrawable(ctx.getResources().getDrawable(R.drawable.switch_background_elite));
        else
            switchOnOff.setTrackDrawable(ctx.getResources().getDrawable(R.drawable.switch_background));

        switchOnOff.getTrackDrawable().setDither(true);


        if(getRoomComponent().getType() == ComponentType.CENTRAL_ON_OFF.ordinal())
            switchOnOff.setThumbDrawable(ctx.getResources().getDrawable(R.drawable.central_selector));
        else if(SPadMobile.isKatzchenMode)
            switchOnOff.setThumbDrawable(ctx.getResources().getDrawable(R.drawable.switch_selector_elite));
        else
            switchOnOff.setThumbDrawable(ctx.getResources().getDrawable(R.drawable.switch_selector));

        switchOnOff.getThumbDrawable().setDither(true);


        switchOnOff.setOnCheckedChangeListener(this);
        layout.addView(switchOnOff);

        // The cast only works after addView, which gives the switch the LinearLayout's default
        // LayoutParams; before that getLayoutParams returns null.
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


    /**
     * No command is sent on a change; the method only logs.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        Log.i(TAG, "onCheckedChanged()->ShowCustomProgressDialog()");

    }

    public void UpdateScreen()
    {
        // Runs on the UI thread so it can be called from any thread that has updated the
        // component's value.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (switchOnOff != null)
                {
                    // The listener is detached during this programmatic update and reattached
                    // right after, so it sees only changes made outside UpdateScreen.
                    switchOnOff.setOnCheckedChangeListener(null);
                    switchOnOff.setChecked(getRoomComponent().getValue() > 0.0f);
                    switchOnOff.setOnCheckedChangeListener(ReadOnlyComponent.this);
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
        // A timeout or an "Ok" response hides the progress dialog, while "MobileUsageNotEnabled"
        // shows the toast and leaves the dialog as it is.
        if(message.getCommand().getCommand().equals("ResponseTimeout")){
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        }
        else if(message.getCommand().getCommand().equals("ResponseSmartHomeFunction"))
        {
            if(message.getCommand().getValue().equals("Ok"))
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            else if(message.getCommand().getValue().equals("MobileUsageNotEnabled"))
            {
             ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }

    private boolean isEtsScenarioButton(){

        Type type = new TypeToken<Map<Integer, Boolean>>(){}.getType();

        if(SmartHomeImport.etsScenarioCompList==null || SmartHomeImport.etsScenarioCompList.isEmpty()){
            String json = SPadMobile.upCatcher.prefs.getString("pref_etsScenarioCompList", "");
            if(json!=null&&!json.isEmpty())
                SmartHomeImport.etsScenarioCompList = SPadMobile.gson.fromJson(json, type);
        }

        if(SmartHomeImport.etsScenarioCompList.containsKey(getRoomComponent().getId()))
        {
            try{
                return SmartHomeImport.etsScenarioCompList.get(getRoomComponent().getId());
            }
            catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
        }
        else
            return false;

    }

}
