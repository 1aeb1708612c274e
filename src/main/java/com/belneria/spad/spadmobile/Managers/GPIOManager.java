/*
 * Turns raw input and output state reports into change events and into screen or KNX updates.
 * IODataReceived and ExternalIODataReceived act only while the KNX mode is IPKNXController. They
 * read the bits of byte 3 of a packet and compare them with the last states kept in Inputs and
 * ExternalInputs, then call inputChange for each bit that flipped. inputChange notifies every
 * registered IGPIOListener with an enabled flag read through SPadMobile.upCatcher, then forwards
 * the new state to the KNX manager under an #Input group address. The IpInternal and IpExternal
 * methods split an output bitmask into single outputs and set each one on or off, either on
 * SwitchComponent widgets or through the KNX manager.
 */
package com.belneria.spad.spadmobile.Managers;

import android.util.Log;

import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.Enum.GPIO_Input;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.Helpers.TelegramHelper;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.IComponentUI;
import com.belneria.spad.spadmobile.UI.SwitchComponent;
import com.belneria.spad.spadmobile.Welcome;
import com.belneria.spad.spadmobile.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GPIOManager
{
	private static final String TAG = "SPM_GPIOManager";

	private List<IGPIOListener> inputListeners;

	/**
	 * Last known states of the eight external inputs, bit 0 first. The array is replaced as a
	 * whole after each external packet, so the next packet is compared against it. It starts all
	 * off, so the first packet reports every input that is on.
	 */
	private boolean[] ExternalInputs=new boolean[8];
	/**
	 * Last known states of the four internal inputs, bit 0 first. They start all off, so the first
	 * packet reports every input that is on.
	 */
	private boolean[] Inputs = new boolean[] { false, false, false, false };

	public GPIOManager()
	{
		super();
		inputListeners = new ArrayList<IGPIOListener>();
	}

	/**
	 * A duplicate is ignored, so a single change never reaches the same listener twice.
	 */
	public void addInputListener(IGPIOListener listener)
	{
		Log.i(TAG, "->addInputListener(listener: " + listener.toString() + ")");

		if (!inputListeners.contains(listener))
			inputListeners.add(listener);
		else
			Log.i(TAG, "addInputListener() already contains");
	}

	/**
	 * Expects at least four bytes. Byte 3 carries the input bits, and byte 2 is only logged.
	 * Outside IPKNXController mode the packet is ignored and ExternalInputs keeps its old states.
	 */
	public void ExternalIODataReceived(byte[] data)
	{
		Log.i(TAG, "ExternalIODataReceived(" + DataUtils.getStringFromByteArray(data) + ")");

		String binary;

		if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController)
		{
			boolean[] inputs = new boolean[8];
			Log.i(TAG, "ExternalIODataReceived serial "+ data[2]);
			// A negative byte widens to a 32-character binary string, which is why only the last
			// eight characters are kept; left padding fills out short values. For example, byte 5
			// gives 00000101, which sets inputs[0] and inputs[2].
			binary = String.format("%8s", Integer.toBinaryString(data[3])).replace(' ', '0');

			if (binary.length() > 8)
				binary = binary.substring(binary.length() - 8);
			Log.i(TAG, "ExternalIODataReceived serial binary "+ binary);
			// Character 7 is the lowest bit, so inputs[i] holds bit i.
			if (binary.substring(7, 8).equals("1"))
				inputs[0] = true;
			if (binary.substring(6, 7).equals("1"))
				inputs[1] = true;
			if (binary.substring(5, 6).equals("1"))
				inputs[2] = true;
			if (binary.substring(4, 5).equals("1"))
				inputs[3] = true;
			if (binary.substring(3, 4).equals("1"))
				inputs[4] = true;
			if (binary.substring(2, 3).equals("1"))
				inputs[5] = true;
			if (binary.substring(1, 2).equals("1"))
				inputs[6] = true;
			if (binary.substring(0, 1).equals("1"))
				inputs[7] = true;
			// External bit i is reported as Input(i+4), after the four internal inputs: bit 0 maps
			// to Input4 and bit 7 maps to Input11.
			if (inputs[0] != ExternalInputs[0])
				inputChange(GPIO_Input.Input4, ExternalInputs[0], inputs[0]);
			if (inputs[1] != ExternalInputs[1])
				inputChange(GPIO_Input.Input5, ExternalInputs[1], inputs[1]);
			if (inputs[2] != ExternalInputs[2])
				inputChange(GPIO_Input.Input6, ExternalInputs[2], inputs[2]);
			if (inputs[3] != ExternalInputs[3])
				inputChange(GPIO_Input.Input7, ExternalInputs[3], inputs[3]);
			if (inputs[4] != ExternalInputs[4])
				inputChange(GPIO_Input.Input8, ExternalInputs[4], inputs[4]);
			if (inputs[5] != ExternalInputs[5])
				inputChange(GPIO_Input.Input9, ExternalInputs[5], inputs[5]);
			if (inputs[6] != ExternalInputs[6])
				inputChange(GPIO_Input.Input10, ExternalInputs[6], inputs[6]);
			if (inputs[7] != ExternalInputs[7])
				inputChange(GPIO_Input.Input11, ExternalInputs[7], inputs[7]);

			// Saved only after all the events, so each inputChange above received this packet's
			// previous state as oldState.
			ExternalInputs = inputs;
		}

	}

	/**
	 * Uses the same decoding as the external path, for four internal inputs reported as Input0 to
	 * Input3.
	 */
	public void IODataReceived(byte[] data)
	{
		Log.i(TAG, "IODataReceived(" + DataUtils.getStringFromByteArray(data) + ")");

		String binary;

		if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController)
		{
			boolean[] inputs = new boolean[4];
			// Values above 15, and negative bytes, produce more than four characters, and only the
			// low four bits are kept. For example, 18 is 10010, which is trimmed to 0010, so only
			// inputs[1] is set.
			binary = String.format("%4s", Integer.toBinaryString(data[3])).replace(' ', '0');

			if (binary.length() > 4)
				binary = binary.substring(binary.length() - 4);
			Log.i(TAG, "IODataReceived(OldValues: " + (Inputs[3] ? 1 : 0) + (Inputs[2] ? 1 : 0) + (Inputs[1] ? 1 : 0) + (Inputs[0] ? 1 : 0) + " -> NewValues: " + binary + ")");

			if (binary.substring(3, 4).equals("1"))
				inputs[0] = true;

			if (binary.substring(2, 3).equals("1"))
				inputs[1] = true;

			if (binary.substring(1, 2).equals("1"))
				inputs[2] = true;

			if (binary.substring(0, 1).equals("1"))
				inputs[3] = true;

			if (inputs[0] != Inputs[0])
			{
				Log.i(TAG, "IODataReceived()->inputChange(GPIO_Input: " + "input0" + ", Old: " + Inputs[0] + ", New: " + inputs[0] + ")");

				boolean oldState = Inputs[0];
				Inputs[0] = inputs[0];
				inputChange(GPIO_Input.Input0, oldState, inputs[0]);
			}
			if (inputs[1] != Inputs[1])
			{
				Log.i(TAG, "IODataReceived()->inputChange(GPIO_Input: " + "input1" + ", Old: " + Inputs[1] + ", New: " + inputs[1] + ")");

				boolean oldState = Inputs[1];
				Inputs[1] = inputs[1];
				inputChange(GPIO_Input.Input1, oldState, inputs[1]);
			}
			if (inputs[2] != Inputs[2])
			{
				Log.i(TAG, "IODataReceived()->inputChange(GPIO_Input: " + "input2" + ", Old: " + Inputs[2] + ", New: " + inputs[2] + ")");

				boolean oldState = Inputs[2];
				Inputs[2] = inputs[2];
				inputChange(GPIO_Input.Input2, oldState, inputs[2]);
			}
			if (inputs[3] != Inputs[3])
			{
				Log.i(TAG, "IODataReceived()->inputChange(GPIO_Input: " + "input3" + ", Old: " + Inputs[3] + ", New: " + inputs[3] + ")");

				boolean oldState = Inputs[3];
				Inputs[3] = inputs[3];
				inputChange(GPIO_Input.Input3, oldState, inputs[3]);
			}
			// Replaces the array with this packet's states, which match the per-bit updates made
			// above.
			Inputs = inputs;
		}
	}

	/**
	 * Turns value into pin numbers through TelegramHelper.getPins. Every output widget whose type
	 * matches a listed pin is set to the whole value, not to a per-pin value. Any widget whose
	 * type matches must be a SwitchComponent, or the cast throws.
	 */
	public void IpInternalIOReceived(String groupAddress, int value, int type) {
		Log.e(TAG,"IpInternalIOReceived ( groupAdress : "+groupAddress+", Value : "+value+" , type : "+type+" )");

		List<IComponentUI> componentsOutputs = Welcome.getmInstace().getComponentsOutputs();

		int[] b = TelegramHelper.getPins(value);
		for(int e : b){
			for(IComponentUI component : componentsOutputs){
				// Pins outside 1..4 map to type 0
				int cT = 0;
				switch(e){
					case 1:
						cT = ComponentType.OUTPUT1.ordinal();
						break;
					case 2:
						cT = ComponentType.OUTPUT2.ordinal();
						break;
					case 3:
						cT = ComponentType.OUTPUT3.ordinal();
						break;
					case 4:
						cT = ComponentType.OUTPUT4.ordinal();
						break;
				}
				if(component.getRoomComponent().getType() == cT) {
					SwitchComponent updateComponent = (SwitchComponent) component;
					updateComponent.getRoomComponent().setValue(value);
					updateComponent.UpdateScreen();
				}
			}
			Log.e(TAG,"Opening : "+e);


		}

		// Pins 1 to 4 that are missing from the list are set to 0, so a single call leaves all
		// four outputs either on or off.
		for(int e = 1;e<5;e++){
			boolean bC = false;
			for(int z : b){
				if(e==z){
					bC=true;
				}
			}

			if(!bC){
				Log.e(TAG,"Closeing : "+e);
				for(IComponentUI component : componentsOutputs){
					int cT = 0;
					switch(e){
						case 1:
							cT = ComponentType.OUTPUT1.ordinal();
							break;
						case 2:
							cT = ComponentType.OUTPUT2.ordinal();
							break;
						case 3:
							cT = ComponentType.OUTPUT3.ordinal();
							break;
						case 4:
							cT = ComponentType.OUTPUT4.ordinal();
							break;
					}
					if(component.getRoomComponent().getType() == cT) {
						SwitchComponent updateComponent = (SwitchComponent) component;
						updateComponent.getRoomComponent().setValue(0.0F);
						updateComponent.UpdateScreen();
					}
				}
			}
		}

	}
	/**
	 * Splits value greedily into 8, 4, 2 and 1 and updates componentsOutputs by position, from
	 * index 3 for 8 down to index 0 for 1, so the list needs at least four SwitchComponent
	 * entries. Each output that is set receives the value remaining before its bit is subtracted.
	 * For 5, index 2 gets 5 and index 0 gets 1, and then indexes 1 and 3, still marked 9, are set
	 * to 0.
	 */
	public void IpInternalIOReceived2(String groupAddress, float value, int type) {
		Log.e(TAG,"IpInternalIOReceived(value : "+value+")");

		// 9 marks an output that stays off
		int[] b = {9,9,9,9};
		List<IComponentUI> componentsOutputs = Welcome.getmInstace().getComponentsOutputs();


		// The counter only limits the loop to four passes; each pass takes the largest bit still
		// left. A value of 16 or more hits output 4 in more than one pass, for example 20 sets
		// index 3 to 20, then index 3 to 12, then index 2 to 4.
		for(int e = 3;e>=0;e--){
			if(value >= 8){
				Log.e(TAG,"ComponentType.OUTPUT4");
				SwitchComponent updateComponent = (SwitchComponent) componentsOutputs.get(3);
				updateComponent.getRoomComponent().setValue(value);
				updateComponent.UpdateScreen();
				value = value - 8;
				b[3]=3;
			}
			else if(value >= 4){
				Log.e(TAG,"ComponentType.OUTPUT3)");
				SwitchComponent updateComponent = (SwitchComponent) componentsOutputs.get(2);
				updateComponent.getRoomComponent().setValue(value);
				updateComponent.UpdateScreen();
				value = value - 4;
				b[2]=2;
			}
			else if(value >= 2){
				Log.e(TAG,"ComponentType.OUTPUT2");
				SwitchComponent updateComponent = (SwitchComponent) componentsOutputs.get(1);
				updateComponent.getRoomComponent().setValue(value);
				updateComponent.UpdateScreen();
				value = value - 2;
				b[1]=1;
			}
			else if(value >= 1){
				Log.e(TAG,"ComponentType.OUTPUT1");
				SwitchComponent updateComponent = (SwitchComponent) componentsOutputs.get(0);
				updateComponent.getRoomComponent().setValue(value);
				updateComponent.UpdateScreen();
				value = value - 1;
				b[0]=0;
			}
		}

		for(int e = 0;e<b.length;e++){
			if(b[e] == 9){
				Log.e(TAG,"  if (b[e] == 9) {");
				SwitchComponent updateComponent = (SwitchComponent) componentsOutputs.get(e);
				updateComponent.getRoomComponent().setValue(0.0F);
				updateComponent.UpdateScreen();
			}
		}
		Arrays.fill(b, 0);

	}

	/**
	 * Applies the same greedy split to the eight outputs of module modulNo. Each bit from 128 down
	 * to 1 is sent to the KNX manager as group address O/modulNo/N, with N running from 8 down to
	 * 1, and carries the value remaining before that bit is subtracted. The output for bit 16 is
	 * sent with a third argument of 1, and all the others with 0.
	 */
	public void IpExternalIOReceived(int value, int modulNo) {
		Log.e(TAG,"IpExternalIOReceived( Value : "+value+" , modulNo : "+modulNo+" )");

		String groupAddress;
		// 0 marks an output that stays closed
		int[] b = {0,0,0,0,0,0,0,0};
		// Eight passes clear any value from 0 to 255. For 5, O/m/3 gets 5 and O/m/1 gets 1.
		for(int e = 7;e>=0;e--){
			if(value >= 128){
				groupAddress = "O/"+modulNo+"/8";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 128;
				b[7]=8;
			}
			else if(value >= 64){
				groupAddress = "O/"+modulNo+"/7";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 64;
				b[6]=7;
			}
			else if(value >= 32){
				groupAddress = "O/"+modulNo+"/6";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 32;
				b[5]=6;
			}
			else if(value >= 16){
				groupAddress = "O/"+modulNo+"/5";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 1);
				value = value - 16;
				b[4]=5;
			}
			else if(value >= 8){
				groupAddress = "O/"+modulNo+"/4";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 8;
				b[3]=4;
			}
			else if(value >= 4){
				groupAddress = "O/"+modulNo+"/3";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 4;
				b[2]=3;
			}
			else if(value >= 2){
				groupAddress = "O/"+modulNo+"/2";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 2;
				b[1]=2;
			}
			else if(value >= 1){
				groupAddress = "O/"+modulNo+"/1";
				Log.e(TAG,"GROUP ADRESS : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
				value = value - 1;
				b[0]=1;
			}
		}

		// Unmarked outputs are sent with the value left after the split, which is 0 for any input
		// from 0 to 255. For 5, that covers outputs 2 and 4 to 8.
		for(int e = 0;e<b.length;e++){
			if(b[e] == 0){
				groupAddress = "O/"+modulNo+"/"+(e+1);
				Log.e(TAG,"CLOSED : "+groupAddress);
				SPadMobile.getInstance().getKNXManager().knxDataReceived(groupAddress, value, 0);
			}
		}

	}

	/**
	 * Listeners are notified before the KNX manager. The enabled flag is looked up separately for
	 * each input, keyed by the input's ordinal.
	 */
	public void inputChange(GPIO_Input input, boolean oldState, boolean newState)
	{
		Log.i(TAG, "->inputChange(Input: " + input.ordinal() + ", OldState: " + (oldState ? "1" : "0") + " -> NewState: " + (newState ? "1" : "0") + ")");

		String requestName = "prefGPIO_Input" + input.ordinal() + "_Enabled";
		for (IGPIOListener listener : inputListeners)
		{
			// Read again for each listener, with "true" as the default passed to getString.
			// Boolean.parseBoolean treats any text other than true, in any case, as false.
			listener.inputChanged(input, oldState, newState, Boolean.parseBoolean(SPadMobile.upCatcher.getString(requestName, "true")));
		}
		// The KNX manager receives 1.0 for on and 0.0 for off under #Input followed by the
		// ordinal.
		SPadMobile.getInstance().getKNXManager().knxDataReceived("#Input" + input.ordinal(), newState ? 1.0F : 0.0F, 0);
	}
}
