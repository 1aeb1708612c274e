/*
 * Routes a value received for a group address to the UI components bound to that address.
 * knxDataReceived gets those components from the Welcome instance and picks a branch by each
 * component's stored type number. It writes the value into the component's room data, sometimes
 * clamped, defaulted or translated, and then calls UpdateScreen to redraw. Fan controls need the
 * most work: their group address string, split on semicolons, says whether the value is a raw
 * level, one of several per-level addresses, or an on/off-plus-level pair. dataChangedGreenHouse
 * does the same for the greenhouse component list but handles only humidity and temperature
 * displays.
 */
package com.belneria.spad.spadmobile.Managers;

import android.util.Log;

import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.UI.BrightnessShowComponent;
import com.belneria.spad.spadmobile.UI.DimComponent;
import com.belneria.spad.spadmobile.UI.FanControlComponent;
import com.belneria.spad.spadmobile.UI.FanControlValue;
import com.belneria.spad.spadmobile.UI.FloorHeatingComponent;
import com.belneria.spad.spadmobile.UI.HumidityComponent;
import com.belneria.spad.spadmobile.UI.HumidityShowComponent;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.PushPullComponent;
import com.belneria.spad.spadmobile.UI.RainShowComponent;
import com.belneria.spad.spadmobile.UI.SwingControlComponent;
import com.belneria.spad.spadmobile.UI.TemperatureShowComponent;
import com.belneria.spad.spadmobile.UI.TermostatModeComponent;
import com.belneria.spad.spadmobile.UI.ThermostatComponent;
import com.belneria.spad.spadmobile.UI.WindShowComponent;
import com.belneria.spad.spadmobile.Welcome;

import java.util.Arrays;
import java.util.List;

public class KNXManager {
    private static String TAG = "SPM_KNX_Manager";
    boolean isCool=false;
    boolean isHeat=false;
    public void knxDataReceived(String groupAddress, float value, int datatype) {

        Log.i(TAG,"knxDataReceived()->dataChanged(Key: " + groupAddress + ", Value: " + value + ")");
        // Welcome.getmInstace() supplies every component bound to groupAddress, and each one in
        // the returned list is handled in turn. An empty list means nothing is updated.
        List<IComponentUI> lists=Welcome.getmInstace().getComponents(groupAddress);
        for (IComponentUI ui:lists
             ) {
            Log.e(TAG,"Component : "+ui.getRoomComponent().getName()+" - "+ui.getRoomComponent().getGroupaddress());
            // Types are compared by ordinal, so the stored type numbers depend on the declaration
            // order of ComponentType. Reordering that enum changes which branch a component takes.
            // Every type listed here is handled through IComponentUI (its stored value and a redraw),
            // so a read-only on/off component, a ReadOnlyComponent, takes this branch too.
            if(ui.getRoomComponent().getType()==ComponentType.ON_OFF.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.OUTPUT1.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.OUTPUT2.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.OUTPUT3.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.OUTPUT4.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.HEAT_COOL.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.CENTRAL_ON_OFF.ordinal()
                    || ui.getRoomComponent().getType()==ComponentType.ON_OFF_READ_ONLY.ordinal())
            {
                // A non-empty second group address acts as a match value: the rounded value must
                // equal it as text. With a second address of "2", a value of 2.0 is stored and 1.0
                // is ignored. UpdateScreen below still runs in both cases.
                if(!ui.getRoomComponent().getSecondgroupaddress().trim().equals(""))
                {
                    if(ui.getRoomComponent().getSecondgroupaddress().equals(String.valueOf(Math.round(value))))
                        ui.getRoomComponent().setValue(value);
                }
                else
                {
                    if(!ui.getRoomComponent().getGroupaddress().contains("!"))
                    {
                        ui.getRoomComponent().setValue(value);
                    }
                    else
                    {
                        ui.getRoomComponent().setValue(value);
                    }
                }
                ui.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.DIM.ordinal())
            {
                DimComponent dmc=(DimComponent)ui;
                // Dimmer values are stored as received, with no clamping or default.
                dmc.getRoomComponent().setValue(value);
                dmc.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.TERMOSTAT_CONTROL.ordinal())
            {
                ThermostatComponent tsc=(ThermostatComponent)ui;
                // A setpoint of zero or below is replaced with 22.0 before it is stored, so a
                // received 0 shows as 22.
                if(value<=0)
                    value=22.0f;
                tsc.getRoomComponent().setValue(value);
                tsc.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.TEMPERATURE_INFO_CONTROL.ordinal())
            {
                TemperatureShowComponent tsc=(TemperatureShowComponent)ui;
                // Uses the same default as the thermostat: any value of zero or below is stored as
                // 22.0.
                if(value<=0)
                    value=22.0f;
                tsc.getRoomComponent().setValue(value);
                tsc.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.FAN_CONTROL.ordinal())
            {
                // The number of semicolon-separated entries picks the fan layout: one address,
                // four or five per-level addresses, or two addresses (level first, then on/off).
                List groupArray=Arrays.asList(ui.getRoomComponent().getGroupaddress().split(";"));
                Log.i(TAG,"Fan Component Group Address Count:"+ui.getRoomComponent().getGroupaddress());
                if(groupArray.size()==1)
                {
                    FanControlComponent fcc=(FanControlComponent)ui;

                    // With one address, the second group address may list four raw bus values in
                    // the order Off, Level1, Level2, Level3. For "0;1;2;3", a received 2.0 stores
                    // Level2, and a value matching none of them stores Off. Each entry must parse
                    // as an integer or Integer.valueOf throws. Without a four-entry list, the
                    // value is used as an index shifted by one. Since values()[k].ordinal() is k,
                    // a received 0 stores 1 and a received 2 stores 3.
                    List groupSecondArray=Arrays.asList(fcc.getRoomComponent().getSecondgroupaddress().split(";"));
                    if(groupSecondArray.size()==4){
                        FanControlValue fanValue=FanControlValue.Off;
                        if(Math.round(value)==Integer.valueOf(groupSecondArray.get(0).toString()))
                            fanValue=FanControlValue.Off;
                        else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(1).toString()))
                            fanValue=FanControlValue.Level1;
                        else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(2).toString()))
                            fanValue=FanControlValue.Level2;
                        else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(3).toString()))
                            fanValue=FanControlValue.Level3;

                        fcc.getRoomComponent().setValue(fanValue.ordinal());
                        // 3 kademeli sistem var ise
                        fcc.UpdateScreen();

                    }
                    else {
                        //3 kademeli sistem var ise 4 kademeli değil
                        fcc.getRoomComponent().setValue(FanControlValue.values()[Math.round(value)+1].ordinal());
                        fcc.UpdateScreen();
                    }
                }
                else if(groupArray.size()==5 || groupArray.size()==4)
                {
                    //!1/3/3;1/3/5;1/3/7;1/3/9;!!1/3/10

                    boolean isResponse=false;
                    // index_array starts at 1 and rises with each entry checked. A match on the
                    // first address stores values()[1].ordinal(), which is 1, and a match on the
                    // third stores 3.
                    int index_array=1;
                    for (Object gSub:groupArray
                            ) {
                        // Entries are compared with any "!!" removed, so an entry "!!1/3/10"
                        // matches a value arriving on 1/3/10.
                        if(gSub.toString().replace("!!","").equals(groupAddress))
                        {
                            Log.i(TAG,"Fan Component Group Address:"+gSub);
                            // A positive value selects this level. A "!!" prefix inverts that, so
                            // on such an address a 0 selects the level and a positive value does
                            // not. When the level is not selected, nothing is stored or redrawn.
                            if(value>0)
                                isResponse=true;
                            if(gSub.toString().contains("!!"))
                            {
                                isResponse=!isResponse;
                            }
                            if(isResponse)
                            {
                                Log.i(TAG,"Fan Component Update Value:"+FanControlValue.values()[index_array]);
                                FanControlComponent fcc=(FanControlComponent)ui;
                                fcc.getRoomComponent().setValue(FanControlValue.values()[index_array].ordinal());
                                fcc.UpdateScreen();
                            }
                            // The loop stops at the first matching entry, so an address listed
                            // twice only ever selects its first position.
                            break;
                        }
                        index_array++;
                    }
                }
                else if(groupArray.size()==2)
                {
                    // && binds tighter than ||, so this reads as (raw match and value 1) or
                    // ("!!"-stripped match and value 1). The value must be exactly 1 or 0 for the
                    // on/off address to be handled here. On a plain address, 1 stores Auto; with a
                    // "!!" prefix, the 1 only redraws.
                    if(groupAddress.equals(groupArray.get(1)) && value==1 || groupAddress.equals(groupArray.get(1).toString().replace("!!","")) && value==1)
                    {
                        // ON
                        if(groupArray.get(1).toString().startsWith("!!"))
                        {
                            FanControlComponent fcc=(FanControlComponent)ui;
                            fcc.UpdateScreen();
                        }
                        else
                        {
                            FanControlComponent fcc=(FanControlComponent)ui;
                            fcc.getRoomComponent().setValue(FanControlValue.Auto.ordinal());
                            fcc.UpdateScreen();
                        }
                    }
                    else if(groupAddress.equals(groupArray.get(1)) && value==0 || groupAddress.equals(groupArray.get(1).toString().replace("!!","")) && value==0)
                    {
                        // This mirrors the branch above: with a "!!" prefix, a 0 stores Auto,
                        // while a plain address receiving 0 only redraws.
                        if(groupArray.get(1).toString().startsWith("!!"))
                        {
                            FanControlComponent fcc=(FanControlComponent)ui;
                            fcc.getRoomComponent().setValue(FanControlValue.Auto.ordinal());
                            fcc.UpdateScreen();
                        }
                        else
                        {
                            FanControlComponent fcc=(FanControlComponent)ui;
                            fcc.UpdateScreen();
                        }
                    }
                    else if(groupAddress.equals(groupArray.get(0)))
                    {
                        // The first entry is the level address. Its value is translated exactly
                        // like the single-address layout, using the same four-value list or the
                        // index-plus-one fallback.
                        FanControlComponent fcc=(FanControlComponent)ui;

                        List groupSecondArray=Arrays.asList(fcc.getRoomComponent().getSecondgroupaddress().split(";"));
                        if(groupSecondArray.size()==4){
                            FanControlValue fanValue=FanControlValue.Off;
                            if(Math.round(value)==Integer.valueOf(groupSecondArray.get(0).toString()))
                                fanValue=FanControlValue.Off;
                            else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(1).toString()))
                                fanValue=FanControlValue.Level1;
                            else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(2).toString()))
                                fanValue=FanControlValue.Level2;
                            else if(Math.round(value)==Integer.valueOf(groupSecondArray.get(3).toString()))
                                fanValue=FanControlValue.Level3;

                            fcc.getRoomComponent().setValue(fanValue.ordinal());

                            fcc.UpdateScreen();
                        }
                        else {
                            //3 kademeli sistem var ise 4 kademeli değil
                            fcc.getRoomComponent().setValue(FanControlValue.values()[Math.round(value)+1].ordinal());
                            fcc.UpdateScreen();
                        }
                    }

                }
            }
            else if(ui.getRoomComponent().getType()==ComponentType.MEDIA_CONTROL.ordinal())
            {
                // Media controls get no state update here.
            }
            else if(ui.getRoomComponent().getType()==ComponentType.TERMOSTAT_MODE.ordinal())
            {
                // Thermostat mode values are stored as received, with no clamping.
                TermostatModeComponent modeComponent=(TermostatModeComponent)ui;
                modeComponent.getRoomComponent().setValue(value);
                modeComponent.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.WIND_INFO.ordinal())
            {
                // Wind, brightness, rain and both humidity types clamp negative values to 0.0, and
                // zero is left as it is.
                if(value<=0)
                    value=0.0f;
                WindShowComponent windControl=(WindShowComponent)ui;
                windControl.getRoomComponent().setValue(value);
                windControl.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.BRIGHNETSS_INFO.ordinal())
            {
                if(value<=0)
                    value=0.0f;
                BrightnessShowComponent bc=(BrightnessShowComponent)ui;
                bc.getRoomComponent().setValue(value);
                bc.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.RAIN_INFO.ordinal())
            {
                if(value<=0)
                    value=0.0f;
                RainShowComponent rainControl=(RainShowComponent)ui;
                rainControl.getRoomComponent().setValue(value);
                rainControl.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.FLOOR_HEATING.ordinal())
            {
                FloorHeatingComponent floorComp=(FloorHeatingComponent)ui;
                floorComp.getRoomComponent().setValue(value);
                floorComp.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.PUSH_PULL.ordinal())
            {
                PushPullComponent pusComp=(PushPullComponent)ui;
                pusComp.getRoomComponent().setValue(value);
                pusComp.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.HUMIDITY_CONTROL.ordinal())
            {
                if(value<=0)
                    value=0.0f;
                HumidityComponent humComp=(HumidityComponent)ui;
                humComp.getRoomComponent().setValue(value);
                humComp.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.HUMIDITY_INFO.ordinal())
            {
                if(value<=0)
                    value=0.0f;
                HumidityShowComponent humComp=(HumidityShowComponent)ui;
                humComp.getRoomComponent().setValue(value);
                humComp.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.SWING_CONTROL.ordinal())
            {
                SwingControlComponent scc = (SwingControlComponent) ui;
                scc.getRoomComponent().setValue(value);
                scc.UpdateScreen();
            }
        }
        // The list returned by getComponents is emptied once every component in it has been
        // handled.
        lists.clear();
    }


    /**
     * Greenhouse counterpart of knxDataReceived: only HUMIDITY_INFO and TEMPERATURE_INFO_CONTROL
     * components are updated, and other types are passed over.
     */
    public void dataChangedGreenHouse(String groupAddress, float value, int datatype) {
        Log.e(TAG,"dataChangedGreenHouse : GroupAddress : "+groupAddress+", value : "+value+" , dataType : "+datatype);
        List<IComponentUI> lists = Welcome.getmInstace().getComponentsGeenHouse(groupAddress);

        for (IComponentUI ui:lists
                ) {

            // Null entries in the greenhouse list are skipped rather than dereferenced.
            if(ui==null)
                continue;

            // Humidity is stored as received here, without the clamp to 0.0 that knxDataReceived
            // applies.
            if(ui.getRoomComponent().getType()==ComponentType.HUMIDITY_INFO.ordinal()) {
                HumidityShowComponent humidityShowComponent = (HumidityShowComponent) ui;
                humidityShowComponent.getRoomComponent().setValue(value);
                humidityShowComponent.UpdateScreen();
            }
            else if(ui.getRoomComponent().getType()==ComponentType.TEMPERATURE_INFO_CONTROL.ordinal()) {
                // Only an exact 0 becomes 22.0 here. Negative temperatures are kept, whereas
                // knxDataReceived replaces them too.
                if(value==0)
                    value=22.0f;
                TemperatureShowComponent temperatureShowComponent = (TemperatureShowComponent) ui;
                temperatureShowComponent.getRoomComponent().setValue(value);


                temperatureShowComponent.UpdateScreen();
            }
        }
    }
}
