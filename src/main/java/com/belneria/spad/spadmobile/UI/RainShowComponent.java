/*
 * Shows a rain status icon for a room component. FillLayout inflates a layout chosen by Katzchen
 * mode, keeps its status ImageView and calls UpdateScreen. UpdateScreen then sets the image from
 * the component's value on the UI thread. The room component must be set before that posted update
 * runs, because the update reads getValue.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class RainShowComponent implements IComponentUI
{
    LinearLayout layout;
    Context context;
    RoomComponent roomComponent;
    /**
     * Stays null if the inflated layout has no imageViewStatus view, and in that case updates are
     * skipped.
     */
    private ImageView imageViewStatusControl;

    @Override
    public void FillLayout(Context ctx)
    {

        layout= new LinearLayout(ctx);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout attributes are not applied; addView
        // then gives it the LinearLayout's defaults.
        View piv = null;
        if(SPadMobile.isKatzchenMode)
            piv = li.inflate(R.layout.layout_rain_component_elite, null);
        else
            piv = li.inflate(R.layout.layout_rain_component, null);

        if(piv!=null)
        {
            imageViewStatusControl = (ImageView) piv.findViewById(R.id.imageViewStatus);

            layout.addView(piv);

            UpdateScreen();
        }


    }

    @Override
    public LinearLayout getLayout()
    {
        return layout;
    }


    @Override
    public void setView(View v)
    {

    }

    @Override
    public View getView()
    {
        // This component exposes no single view, so callers of getView get null.
        return null;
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

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public void setContext(Context value)
    {
        context = value;
    }

    public void UpdateScreen()
    {

        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // new Handler() binds to the looper of the calling thread, here the main thread;
                // the icon change is posted with a 1 ms delay instead of running directly.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(imageViewStatusControl!=null)
                        {
                            // Only an exact 0.0 shows rain_off; any other value, such as 0.5, 1.0
                            // or a negative number, shows rain_on.
                            if (getRoomComponent().getValue() == 0.0f)
                                imageViewStatusControl.setImageResource(R.drawable.rain_off);
                            else
                                imageViewStatusControl.setImageResource(R.drawable.rain_on);
                        }
                    }
                }, 1);


            }


        });


    }
}
