/*
 * Shows a room component's value as a whole number of lux, using the temperature layout's text
 * view. FillLayout sets the first text, and UpdateScreen refreshes it later on the UI thread.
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

public class BrightnessShowComponent implements IComponentUI {

    LinearLayout layout;
    RoomComponent roomComponent;
    Context context;
    private TextView textViewTemp;

    @Override
    public void FillLayout(Context context){
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // setRoomComponent must have been called before this, because the text is filled in right
        // away.
        View v = vi.inflate(R.layout.layout_temperature, null);

        if (v != null){
            layout.addView(v);

            textViewTemp = (TextView)v.findViewById(R.id.textViewTemp);

            if (textViewTemp != null){
                // The int cast truncates the value, so 123.9 is shown as "123 Lux".
                textViewTemp.setText("" + (int)getRoomComponent().getValue() + " Lux");
            }
        }
    }

    public LinearLayout getLayout(){
        return layout;
    }

    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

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

    /**
     * Posts the refresh to the activity's UI thread, because Android views may only be changed
     * from that thread. Before FillLayout has run, textViewTemp is null and nothing changes.
     */
    @Override
    public void UpdateScreen(){

        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable(){
            public void run() {

                if (textViewTemp != null){
                    textViewTemp.setText("" + (int)getRoomComponent().getValue() + " Lux");
                }
            }
        });

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(View view) {

    }

}
