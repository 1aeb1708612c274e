/*
 * Adapter that lists floors. Each row shows the floor name and a clickable area that opens
 * SmartHomeFunctions for that floor, passing its admin id as "floorId". Rows are reused through a
 * FloorContent holder kept in the view tag.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class FloorListViewAdapter extends ArrayAdapter<Floor> {
    private static final String TAG = "SPM_FloorListViewAdapter";

    private LayoutInflater inflater;
    private List<Floor> floors;

    public FloorListViewAdapter(Activity context, List<Floor> _floors) {
        super(context, R.layout.door_list_row, _floors);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.floors = _floors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloorContent listContent;
        if (convertView == null) {
            listContent = new FloorContent();
            convertView = this.inflater.inflate(R.layout.floor_list_row, null);
            listContent.openDoorButton = (LinearLayout) convertView
                    .findViewById(R.id.openDoorButton);
            listContent.txt_doorName = (TextView) convertView
                    .findViewById(R.id.txt_doorName);

            convertView.setTag(listContent);
        } else {
            listContent = (FloorContent) convertView.getTag();
        }

        final Floor floor = floors.get(position);
        // An empty name is replaced with "Floor" on the Floor object itself, so the change
        // persists in the shared list.
        if(floor.getFloorName().isEmpty()){
            floor.setFloorName("Floor");
        }

        listContent.txt_doorName.setText(floor.getFloorName());

        // A new listener is set on every bind and captures this row's floor, so recycled rows open
        // the right floor.
        listContent.openDoorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "index : "+floor.getIndex());
                Intent intent = new Intent(getContext(), SmartHomeFunctions.class);
                // CLEAR_TOP reuses an existing SmartHomeFunctions in the task and closes the
                // activities above it; NEW_TASK lets the adapter's context start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The admin id identifies the floor to the next screen, not the index logged
                // above.
                intent.putExtra("floorId", floor.getAdminId());
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }
    static class FloorContent {
        TextView txt_doorName;
        LinearLayout openDoorButton;
    }
}
