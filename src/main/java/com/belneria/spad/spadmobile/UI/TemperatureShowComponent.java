/*
 * Shows a RoomComponent's value as text ending in a degree sign, inside a layout inflated from
 * resources. FillLayout reads the component, so setRoomComponent must come first. UpdateScreen
 * re-reads the value on the UI thread, so it can be called from any thread.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class TemperatureShowComponent implements IComponentUI {
	private TextView textViewTemp;
	RoomComponent roomComponent;	
	Context context;
	LinearLayout layout;

	@Override
	public void FillLayout(Context context) {
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The standard layout is always inflated; in isKatzchenMode it is replaced by the elite
		// one, and only the final view is added to the layout.
		View  vv = li.inflate(R.layout.layout_temperature, null);

		if (SPadMobile.isKatzchenMode)
			vv = li.inflate(R.layout.layout_temperature_elite, null);

		if(vv!=null)
		{
			layout.addView(vv);
			textViewTemp = (TextView) vv.findViewById(R.id.textViewTemp);

			// If the inflated layout has no textViewTemp, the field stays null and UpdateScreen
			// does nothing.
			if(textViewTemp!=null)
				textViewTemp.setText(String.valueOf(getRoomComponent().getValue()) + "\u00B0");
		}
	}

	@Override
	public void UpdateScreen() {
		ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(textViewTemp!=null)
					textViewTemp.setText(String.valueOf(getRoomComponent().getValue())+"\u00B0");
			}
		});

	}

	@Override
	public View getView() {
		// Always returns null; callers get the displayed views through getLayout.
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
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public LinearLayout getLayout() {
		return this.layout;
	}
}
