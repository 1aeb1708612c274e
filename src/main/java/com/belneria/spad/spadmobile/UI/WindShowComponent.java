/*
 * Shows a room component's value as read-only text followed by " km/h", using the temperature
 * layout inflated into a centered LinearLayout. UpdateScreen rewrites that text on the UI thread.
 * getView returns null and setView ignores its argument, so there is no interactive view.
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

public class WindShowComponent implements IComponentUI {
    LinearLayout layout;
    RoomComponent roomComponent;

    Context context;

    private TextView textViewTemp;

    @Override
    public void FillLayout (Context context){
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the layout_ attributes on the inflated XML root are not applied.
        View view = inflater.inflate(R.layout.layout_temperature, null);

        if(view != null){
            layout.addView(view);
            textViewTemp = (TextView)view.findViewById(R.id.textViewTemp);
            if(textViewTemp != null){
                // A value of 12.5 is shown as "12.5 km/h".
                textViewTemp.setText(String.valueOf(getRoomComponent().getValue()) + " km/h");
            }
        }
    }

    @Override
    public LinearLayout getLayout(){
        return  layout;
    }

    @Override
    public View getView(){
        return  null;
    }

    @Override
    public void setView (View view){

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
    public void UpdateScreen(){
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // textViewTemp stays null until FillLayout has run and found the view, so an
                // update before that does nothing.
                if(textViewTemp != null){
                    textViewTemp.setText(String.valueOf(getRoomComponent().getValue()) + " km/h");
                }
            }});
    }

}
