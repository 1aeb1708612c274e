/*
 * Adapts a list of doors to door_list_row rows. Each row shows the door's name and an open button.
 * Rows are recycled through a DoorContent holder kept in the view tag. A click opens the door
 * through the KNX call or the standard call, chosen by the app's KNX mode at the time of the
 * click.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.List;

public class DoorListViewAdapter extends ArrayAdapter<Home.DoorObject> {
    private LayoutInflater inflater;
    /**
     * The same list given to the ArrayAdapter, read here by row position.
     */
    private List<Home.DoorObject> doors;
    public DoorListViewAdapter(Activity context, List<Home.DoorObject> objects) {
        super(context, R.layout.door_list_row, objects);
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.doors = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoorContent content;
        // A new row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag.
        if (convertView == null) {
            content = new DoorContent();
            convertView = inflater.inflate(R.layout.door_list_row, null);
            content.openDoorButton=(LinearLayout) convertView.findViewById(R.id.openDoorButton);
            content.txt_doorName=(TextView)convertView.findViewById(R.id.txt_doorName);
            convertView.setTag(content);
        } else {
            content = (DoorContent) convertView.getTag();
        }

        final Home.DoorObject   d = this.doors.get(position);
        // An empty name is replaced with the default door string and written back into the
        // DoorObject, so later binds find it set.
        if (d.name.isEmpty())
            d.name = ExtendedActionBarActivity.getInstance().getString(R.string.door1);

        content.txt_doorName.setText(d.name);
        // The click listener is replaced on every bind, because a recycled row may now show a
        // different door; d is the door captured for this position.
        content.openDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The KNX mode is read when the button is pressed, not when the row is bound.
                if(SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController)
                    SPadMobile.getInstance().OpenDoorKNX(d);
                else
                    SPadMobile.getInstance().OpenDoor(d);
            }
        });

        return convertView;
    }

    static class DoorContent {
        LinearLayout        openDoorButton;
        TextView            txt_doorName;
    }
}
