/*
 * Shows a fan control for one room component, with plus and minus buttons and a level image, and
 * sends the chosen fan state to a KNX installation. A button press steps the component's stored
 * value through the FanControlValue states. ValueChanged then builds KNX telegrams on a background
 * thread and publishes each one with CloudServiceCall.SendMQTT, or, outside IP controller mode,
 * passes the value to SPadMobile.SendSmartHomeFunction, whose replies are handled in
 * MessageReceived. The room component's value is the shared state: the click handlers write it,
 * and ValueChanged, the sending thread and UpdateScreen read it back. setRoomComponent must run
 * before FillLayout.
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

import com.google.gson.reflect.TypeToken;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the fan state as a float equal to a FanControlValue ordinal inside the room component. The
 * click handlers and UpdateScreen cast it to int before comparing, which drops any fraction, while
 * ValueChanged compares the float itself.
 */
public class FanControlComponent implements IComponentUI, IMessageListener {

    private final static String TAG="SPM_FanControlComponent";

    /**
     * Views found inside the inflated layout. Each stays null when the layout lacks that id;
     * FillLayout then leaves it unwired, and UpdateScreen skips a null image.
     */
    private ImageButton buttonPlus;
    private ImageButton buttonMinus;
    private ImageView imageViewFanControl;

    /**
     * Set only through setContext; FillLayout works with its own argument rather than this field.
     */
    Context context;
    /**
     * Holds the current fan value as a FanControlValue ordinal. The layout's first draw and every
     * button press read it without a null check, so it must be set first.
     */
    RoomComponent roomComponent;
    /**
     * Created by FillLayout, so getLayout returns null until FillLayout has run.
     */
    LinearLayout layout;

    /**
     * Value the component held just before the latest plus or minus press; both click handlers
     * record it and log it.
     */
    private float previusValue ;

    FanControlValue newValue;

    /**
     * Builds the view tree and wires both buttons. Each handler computes the next state from the
     * stored value, writes it back into the room component, and then calls ValueChanged, which
     * sends it and redraws.
     */
    public void FillLayout(Context _context) {
        // A new centered wrapper is made on every call, so a second FillLayout replaces what
        // getLayout returns and wires freshly found buttons.
        layout = new LinearLayout(_context);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // In SPadMobile.isKatzchenMode the elite layout overwrites the standard one, which is
        // inflated first in every case. Both layouts are searched for the same three ids below.
        View view=inflater.inflate(R.layout.layout_fan_control, null);
        if (SPadMobile.isKatzchenMode) {
            view = inflater.inflate(R.layout.layout_fan_control_elite, null);
        }

        // Nothing is added to the layout, and no button or image is looked up, unless inflation
        // returned a view.
        if (view != null) {
            layout.addView(view);
            buttonPlus = (ImageButton) view.findViewById(R.id.imageButtonUp);
            imageViewFanControl = (ImageView) view.findViewById(R.id.imageViewFanLevel);
            buttonMinus = (ImageButton) view.findViewById(R.id.imageButtonDown);

            if(imageViewFanControl != null) {
                // Draws the image for the value already stored, which is why the room component
                // has to be set before FillLayout.
                UpdateScreen();
            }

            if(buttonPlus!=null) {
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Auto is the fallback: a stored value that matches none of the branches
                        // below becomes Auto.
                        FanControlValue newValue=FanControlValue.Auto;
                        previusValue = getRoomComponent().getValue();
                        Log.e(TAG,"FAN BİLGİ artı " + previusValue);

                        // Plus steps upward: Off to Level1, Level1 to Level2, Level2 to Level3.
                        // Level3 then goes to Auto when auto mode is enabled for this component,
                        // or back to Off when it is not, and Auto wraps to Off. A stored 2.7 is
                        // cast to 2 and compared as that whole number.
                        if( ((int)getRoomComponent().getValue()) == FanControlValue.Off.ordinal() ){
                            newValue= FanControlValue.Level1;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level1.ordinal() ){
                            newValue= FanControlValue.Level2;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level2.ordinal() ){
                            newValue= FanControlValue.Level3;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level3.ordinal() && isAutoModeEnabled() ){
                            newValue= FanControlValue.Auto;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level3.ordinal() && !isAutoModeEnabled()){
                            newValue = FanControlValue.Off;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Auto.ordinal() ){
                            newValue = FanControlValue.Off;
                        }
                        // The new state is stored before ValueChanged runs, because ValueChanged
                        // reads it back from the component instead of taking it as an argument.
                        getRoomComponent().setValue(newValue.ordinal());

                        ValueChanged();

                    }
                });
            }

            if(buttonMinus!=null) {
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same Auto fallback as the plus handler for a value that matches no
                        // branch.
                        FanControlValue newValue=FanControlValue.Auto;
                        previusValue = getRoomComponent().getValue();
                        Log.e(TAG,"FAN BİLGİ eksi " + previusValue);
                        // Minus steps downward: Level3 to Level2, Level2 to Level1, Level1 to Off.
                        // Off then goes to Auto when auto mode is enabled, or wraps to Level3 when
                        // it is not, and Auto goes to Level3.
                        if( ((int)getRoomComponent().getValue()) == FanControlValue.Level1.ordinal() ){
                            newValue = FanControlValue.Off;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level2.ordinal() ){
                            newValue = FanControlValue.Level1;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level3.ordinal() ){
                            newValue = FanControlValue.Level2;
                        }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Off.ordinal() && isAutoModeEnabled() ){
                            newValue = FanControlValue.Auto;
                        }
                        else if( ((int)getRoomComponent().getValue()) == FanControlValue.Off.ordinal() && !isAutoModeEnabled() ){
                            newValue = FanControlValue.Level3;
                        }

                        else if( ((int)getRoomComponent().getValue()) == FanControlValue.Auto.ordinal() ){
                            newValue = FanControlValue.Level3;
                        }
                        getRoomComponent().setValue(newValue.ordinal());

                        ValueChanged();

                    }
                });
            }
        }

    }

    public LinearLayout getLayout(){
        return layout;
    }

    public RoomComponent getRoomComponent(){
        return roomComponent;
    }

    /**
     * Must be called before FillLayout. Every later read goes through getRoomComponent, so the
     * handlers, the redraw and the sending thread all see the component set here.
     */
    public void setRoomComponent(RoomComponent _roomComponent){
        roomComponent=_roomComponent;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(android.content.Context context) {
        this.context = context;
    }

    /**
     * Publishes the component's current value, with the progress dialog shown first on both paths.
     * In IP controller mode the telegrams go out on a new thread, and the screen is redrawn right
     * away without waiting for them. In any other mode the request goes through SPadMobile.
     */
    private void ValueChanged() {
        Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.SmartHomeFunctionWait);
        if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
            Log.e(TAG, "IP Router Selected.");
            // Parsed here on the calling thread. The number of primary addresses picks the scheme
            // below: one level address, a level address plus an auto-mode switch, or one switch
            // address per state. Any other count sends nothing from these branches.
            final List<String> groupAddresses = SmartHomeImport.getGroupAddresses(getRoomComponent().getGroupaddress());
            // A single KNX_Data is reused for every telegram this thread sends. Any field a send
            // does not set again keeps whatever the previous send left in it.
            final KNX_Data inf = new KNX_Data();
            // The thread reads the component's value when it runs, not when it is started, so a
            // fast second press can change what this thread sends.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsed inside the thread. With four entries, they are the numbers to
                        // send for Off, Level1, Level2 and Level3. With one entry, it is an extra
                        // address that receives the raw value after the other sends.
                        List<String> secondGroupAddresses = SmartHomeImport.getSecondGroupAddresses(getRoomComponent().getSecondgroupaddress());
                        // One address: the level goes to that address as a data type 2 telegram.
                        if(groupAddresses.size() == 1){
                            if(secondGroupAddresses.size() == 4){
                                // Stays 0 in Auto, since only the four levels have a mapped entry.
                                // Example: entries 0, 64, 128 and 255 with the value Level2 send
                                // the third entry, 128. A non-numeric entry makes Integer.valueOf
                                // throw, and the catch below ends the run.
                                int fanGroupValue = 0;
                                if(getRoomComponent().getValue() == FanControlValue.Off.ordinal()){
                                    fanGroupValue = Integer.valueOf(secondGroupAddresses.get(0));
                                }
                                else if(getRoomComponent().getValue() == FanControlValue.Level1.ordinal()){
                                    fanGroupValue = Integer.valueOf(secondGroupAddresses.get(1));
                                }
                                else if(getRoomComponent().getValue() == FanControlValue.Level2.ordinal()){
                                    fanGroupValue = Integer.valueOf(secondGroupAddresses.get(2));
                                }
                                else if(getRoomComponent().getValue() == FanControlValue.Level3.ordinal()){
                                    fanGroupValue = Integer.valueOf(secondGroupAddresses.get(3));
                                }
                                inf.setDataType(2);
                                inf.setTarget(groupAddresses.get(0));
                                inf.setData(fanGroupValue);

                                CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                            }
                            else{
                                // Without a four-entry value list, the level is derived from the
                                // stored value itself.
                                inf.setDataType(2);
                                inf.setTarget(groupAddresses.get(0));
                                // values()[i].ordinal() is always i, so this sends the rounded
                                // value minus one; a stored 3.0 sends 2. A value that rounds to 0
                                // gives index -1, and the resulting exception ends the run in the
                                // catch below.
                                inf.setData(FanControlValue.values()[((int)Math.round(getRoomComponent().getValue()))-1].ordinal());

                                CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());

                            }
                        }
                        else if (groupAddresses.size() == 2) {
                            // Two addresses: the second is an auto-mode switch, sent as data type
                            // 1 with any "!" removed, and the first receives the level.
                            inf.setDataType(1);
                            inf.setTarget(groupAddresses.get(1).replace("!", ""));

                            // Payloads for the auto-mode switch: 1 when it should be on, 0 when
                            // off.
                            float index01=1;
                            float index02=0;
                            if (secondGroupAddresses.size() == 4) {
                                int fanGroupValue = 0;
                                boolean isAutoModeValue = false;
                                // A leading "!" inverts the switch. Without it, the switch gets 1
                                // only in Auto; with it, the switch gets 1 in every state except
                                // Auto. Example: "!A" with the value Level2 sends 1 to "A".
                                if(groupAddresses.get(1).startsWith("!")){
                                    isAutoModeValue= getRoomComponent().getValue() != FanControlValue.Auto.ordinal();
                                } else {
                                    isAutoModeValue= getRoomComponent().getValue() == FanControlValue.Auto.ordinal();
                                }

                                // In Auto, only the auto-mode switch is sent and the level address
                                // gets nothing.
                                if(getRoomComponent().getValue() == FanControlValue.Auto.ordinal()){
                                    // Send First AutoMode Sender Value
                                    inf.setDataType(1);
                                    inf.setData(isAutoModeValue?index01:index02);
                                    inf.setTarget(groupAddresses.get(1).replace("!", ""));
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf, false).toByteArray());
                                }
                                else {

                                    // In any other state, the switch goes out first. The level,
                                    // mapped through the four-entry list as in the one-address
                                    // case, follows at once to the first address with "!" removed.
                                    inf.setDataType(1);
                                    inf.setData(isAutoModeValue?index01:index02);
                                    inf.setTarget(groupAddresses.get(1).replace("!", ""));
                                    // Send First AutoMode Sender Value
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf, false).toByteArray());
                                    if (getRoomComponent().getValue() == FanControlValue.Off.ordinal()) {
                                        fanGroupValue = Integer.valueOf(secondGroupAddresses.get(0));
                                    } else if (getRoomComponent().getValue() == FanControlValue.Level1.ordinal()) {
                                        fanGroupValue = Integer.valueOf(secondGroupAddresses.get(1));
                                    } else if (getRoomComponent().getValue() == FanControlValue.Level2.ordinal()) {
                                        fanGroupValue = Integer.valueOf(secondGroupAddresses.get(2));
                                    } else if (getRoomComponent().getValue() == FanControlValue.Level3.ordinal()) {
                                        fanGroupValue = Integer.valueOf(secondGroupAddresses.get(3));
                                    }
                                    // Send the fan level value
                                    inf.setDataType(2);
                                    inf.setData(fanGroupValue);
                                    inf.setTarget(groupAddresses.get(0).replace("!", ""));
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf, false).toByteArray());
                                }
                            }
                            else {
                                // Without a four-entry value list, the switch is worked out the
                                // same way, but the level goes out as the rounded value minus one.
                                boolean isAutoModeValue = false;
                                if (groupAddresses.get(1).startsWith("!")) {
                                    isAutoModeValue = getRoomComponent().getValue() != FanControlValue.Auto.ordinal();
                                } else {
                                    isAutoModeValue = getRoomComponent().getValue() == FanControlValue.Auto.ordinal();
                                }
                                if (getRoomComponent().getValue() == FanControlValue.Auto.ordinal()) {
                                    inf.setData(isAutoModeValue?index01:index02);
                                    inf.setDataType(1);
                                    inf.setTarget(groupAddresses.get(1).replace("!", ""));
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf, false).toByteArray());
                                }
                                else {
                                    inf.setData(isAutoModeValue ? index01 : index02);
                                    inf.setDataType(1);
                                    inf.setTarget(groupAddresses.get(1).replace("!", ""));
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf, false).toByteArray());
                                    // Only this path waits half a second between the switch
                                    // telegram and the level telegram; the four-entry path sends
                                    // both back to back.
                                    Thread.sleep(500);
                                    inf.setData(FanControlValue.values()[((int) Math.round(getRoomComponent().getValue())) - 1].ordinal());
                                    inf.setDataType(2);
                                    // Unlike the four-entry path, the first address is used
                                    // exactly as parsed, with no "!" removed.
                                    inf.setTarget(groupAddresses.get(0));
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            }
                        }
                        else if (groupAddresses.size() == 4) {
                            // Four addresses: one switch each for Off, Level1, Level2 and Level3.
                            // Each loop sends every address one data type 1 telegram, 1 for the
                            // current state's address and 0 for the rest, before inversion.
                            String fanOff = groupAddresses.get(0);
                            String fanLevel1 = groupAddresses.get(1);
                            String fanLevel2 = groupAddresses.get(2);
                            String fanLevel3 = groupAddresses.get(3);

                            // A "!" or "!!" in an address inverts the value sent to it
                            inf.setDataType(1);
                            if (getRoomComponent().getValue() == FanControlValue.Off.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    // Index of the current state's address; the five loops differ
                                    // only in this number. Example: Level1 with addresses a, b, c
                                    // and !d sends 0, 1, 0 and 1 to a, b, c and d.
                                    boolean targetValue = select_Index == 0;
                                    // "!!" is tested first because any address containing "!!"
                                    // also contains "!". Both branches invert alike and differ
                                    // only in what they strip: replace("!!", "") removes pairs,
                                    // while replace("!", "") removes every "!".
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level1.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 1;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level2.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 2;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level3.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 3;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            }else if (getRoomComponent().getValue() == FanControlValue.Auto.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    // With only four addresses, no index reaches 4, so in Auto
                                    // every plain address gets 0 and every inverted one gets 1.
                                    boolean targetValue = select_Index == 4;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            }
                        }
                        else if(groupAddresses.size() == 5){
                            // Five addresses: the same one-switch-per-state scheme, with a fifth
                            // switch for Auto at index 4, so Auto gets its own 1.
                            inf.setDataType(1);
                            if (getRoomComponent().getValue() == FanControlValue.Off.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 0;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level1.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 1;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level2.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 2;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            } else if (getRoomComponent().getValue() == FanControlValue.Level3.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 3;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            }else if (getRoomComponent().getValue() == FanControlValue.Auto.ordinal()) {
                                for (int select_Index = 0; select_Index<groupAddresses.size(); select_Index++) {
                                    boolean targetValue = select_Index == 4;
                                    if(groupAddresses.get(select_Index).contains("!!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!!", ""));
                                        inf.setData(targetValue? 0 : 1);

                                    }else if(groupAddresses.get(select_Index).contains("!")){
                                        inf.setTarget(groupAddresses.get(select_Index).replace("!", ""));
                                        inf.setData(targetValue? 0 : 1);
                                    }else{
                                        inf.setTarget(groupAddresses.get(select_Index));
                                        inf.setData(targetValue? 1 : 0);
                                    }
                                    CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                                }
                            }
                        }

                        // Runs after whichever branch above. A single second address receives the
                        // raw float value as data type 1, with any "!" stripped from the address
                        // but no inversion of the value.
                        if(secondGroupAddresses.size() == 1){
                            for (String groupAddressSelect: secondGroupAddresses) {
                                if(groupAddressSelect.startsWith("!")){
                                    inf.setTarget(groupAddressSelect.replace("!", ""));
                                }else{
                                    inf.setTarget(groupAddressSelect);
                                }
                                inf.setData(getRoomComponent().getValue());
                                inf.setDataType(1);
                                CloudServiceCall.SendMQTT(TelegramHelper.createTelegram(inf,false).toByteArray());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the run (a bad index, a non-numeric entry, an
                        // interrupted sleep, a failed send) stops the remaining telegrams of this
                        // press and is only logged. Telegrams already sent stay sent, and nothing
                        // here hides the progress dialog.
                        Log.e(TAG, "Fan Component Value Changed Error: " + e.toString());
                    }
                }
            });
            t.setName("SpadMobileThreads: FanControlComponent ValueChanged" );
            t.start();

            // Runs while the thread may still be sending, so the image shows the new value whether
            // or not the telegrams go out.
            UpdateScreen();
        }
        else{
            // Other KNX modes hand the component's id and value to SPadMobile and pass this
            // object, an IMessageListener, as the last argument; MessageReceived is where replies
            // hide the progress dialog.
            SPadMobile.getInstance().SendSmartHomeFunction(0, getRoomComponent().getId(), getRoomComponent().getValue(), this);
            SPadMobile.getInstance().UpdateComponentValue(getRoomComponent());
            UpdateScreen();
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(android.view.View view) {

    }

    @Override
    public void UpdateScreen(){
        // Posts the redraw to the UI thread so it can be called from any thread. The value is read
        // when the posted code runs, not when UpdateScreen is called.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if(imageViewFanControl!=null) {
                    // A value that matches no state leaves the current image unchanged.
                    if( ((int)getRoomComponent().getValue()) == FanControlValue.Off.ordinal() ){
                        imageViewFanControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.fan_off));
                    }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level1.ordinal() ){
                        imageViewFanControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.fan_level01));
                    }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level2.ordinal() ){
                        imageViewFanControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.fan_level02));
                    }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Level3.ordinal() ){
                        imageViewFanControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.fan_level03));
                    }else if( ((int)getRoomComponent().getValue()) == FanControlValue.Auto.ordinal() ){
                        imageViewFanControl.setImageDrawable(SPadMobile.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.fan_auto));
                    }
                }

            }
        });
    }

    @Override
    public void MessageReceived(Message msg){
        // An exception while logging is printed, and handling continues with the checks below.
        try {
            Log.i(TAG, "MessageReceived(message.command.command: "+ msg.getCommand().getCommand() + ")");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if(msg.getCommand().getCommand().equals("ResponseTimeout")) {
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        }
        else if(msg.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if(msg.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();

            }
            else if(msg.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));

            }
        }
    }
    /**
     * Tells whether this component's id maps to true in SmartHomeImport.fanCompAutoList. It
     * returns false when the id is absent or no list is stored. Both click handlers use it to
     * decide whether Auto is part of the cycle.
     */
    private boolean isAutoModeEnabled (){
        // Gson parses the stored JSON with this type, as a map from component id to a Boolean
        // flag.
        Type type = new TypeToken<Map<Integer, Boolean>>(){}.getType();
        // The shared static map is loaded from the JSON preference "pref_fanCompAutoList" only
        // when it is null or empty. Once filled, later calls from every fan component skip the
        // read, but a stored map that parses to empty is read again on each call.
        if ( SmartHomeImport.fanCompAutoList == null || SmartHomeImport.fanCompAutoList.isEmpty()) {
            String json = SPadMobile.upCatcher.prefs.getString("pref_fanCompAutoList", "");
            if (json != null && !json.isEmpty()) {
                SmartHomeImport.fanCompAutoList = (HashMap) SPadMobile.gson.fromJson(json, type);
            }
        }
        if(SmartHomeImport.fanCompAutoList != null && SmartHomeImport.fanCompAutoList.containsKey(getRoomComponent().getId())){
            // Unboxing a null Boolean stored for this id throws; the catch prints the exception
            // and the method falls through to false.
            try {
                return SmartHomeImport.fanCompAutoList.get(getRoomComponent().getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
