/*
 * Read-only humidity display: FillLayout inflates layout_temperature into a centred wrapper and
 * shows the room component's value as "%" plus its integer part, and UpdateScreen redraws that
 * text on the UI thread.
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

public class HumidityShowComponent implements IComponentUI {

    LinearLayout layout;
    Context context;
    RoomComponent roomComponent;
    /**
     * Stays null until FillLayout finds it, so an earlier UpdateScreen changes nothing.
     */
    private TextView textViewTemp;

    @Override
    public void FillLayout(Context context) {
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.layout_temperature, null);
        if (view != null) {
            layout.addView(view);

            textViewTemp = (TextView) view.findViewById(R.id.textViewTemp);

            // The (int) cast truncates, so 62.9 shows as %62.
            if (textViewTemp != null)
                textViewTemp.setText("%" + String.valueOf((int) getRoomComponent().getValue()));
        }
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
    public void UpdateScreen() {
        // Runs on the activity's UI thread and reads the value when it runs, so callers on other
        // threads can use it.
        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textViewTemp != null) {
                    textViewTemp.setText("%" + String.valueOf((int) getRoomComponent().getValue()));
                }
            }
        });
    }

    /**
     * No separate view is kept: getView returns null and setView ignores its argument.
     */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(View view) {

    }

}
