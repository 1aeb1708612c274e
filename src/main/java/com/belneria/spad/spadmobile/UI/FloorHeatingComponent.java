/*
 * Floor heating UI element that shows an on or off image based on its room component's value.
 * FillLayout builds a fresh container, inflates the elite or standard layout depending on
 * SPadMobile.isKatzchenMode, and then calls UpdateScreen. setRoomComponent must be called before
 * FillLayout, because UpdateScreen's posted task reads getRoomComponent.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class FloorHeatingComponent implements IComponentUI {
    RoomComponent roomComponent;
    Context context;
    LinearLayout layout;
    private ImageView imageViewStatusControl;

    @Override
    public void FillLayout(Context context) {
        // A new container is built on every call, replacing the earlier one, so getLayout returns
        // the latest.
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        if(SPadMobile.isKatzchenMode)
            view = inflater.inflate(R.layout.layout_floorheating_component_elite, null);
        else
            view = inflater.inflate(R.layout.layout_floorheating_component, null);

        // The image is wired up and refreshed only when inflation returned a view.
        if (view != null) {
            imageViewStatusControl = (ImageView) view.findViewById(R.id.imageViewStatus);
            layout.addView(view);
            UpdateScreen();
        }
    }

    /**
     * getView returns null and setView ignores its argument; this component's UI is reachable only
     * through getLayout.
     */
    @Override
    public View getView(){return null;}

    @Override
    public void setView(View value) {

    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

    @Override
    public void setRoomComponent(RoomComponent roomComponent) {this.roomComponent = roomComponent;}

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

        // The work is posted to the UI thread and then to the main looper with a 1 ms delay, so it
        // runs after the current UI work. The value is read when that task runs, not when
        // UpdateScreen is called.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(imageViewStatusControl != null) {
                            // A value of 0 shows the off image; any other value, such as 1 or 255,
                            // shows the on image.
                            if (getRoomComponent().getValue() == 0)
                                imageViewStatusControl.setImageResource(R.drawable.flh_off);
                            else
                                imageViewStatusControl.setImageResource(R.drawable.flh_on);
                        }
                    }
                }, 1L);
            }
        });
    }
}
