/*
 * Supplies the rows of a ListView built from smart home component UI objects. Each row shows the
 * component's name, an icon chosen from its icon index or its type, and a layout the component
 * builds itself. New rows are inflated once; after that they are recycled, and a ListContent
 * holder stored as the row's tag caches the child views. On each bind, the component fills its
 * layout using the ExtendedActionBarActivity instance, that layout replaces whatever the recycled
 * container held, and the component then receives the SmartHomeFunctions instance as its context.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Vector;

public class SmartHomeComponentsListAdapter extends ArrayAdapter<IComponentUI> {

    /**
     * The list getView indexes by position; the same reference is handed to the superclass, so the
     * adapter's count and its items come from one list.
     */
    private final Vector<IComponentUI> components;
    private final LayoutInflater inflater;

    public SmartHomeComponentsListAdapter(Activity activity, Vector<IComponentUI> componentUIs) {
        super(activity, R.layout.smart_home_component_row, componentUIs);


        // Looked up once from the activity and reused by getView whenever no recycled row is
        // available.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        components = componentUIs;
    }

    /**
     * Reuses or inflates a row, puts the component's own layout into it, sets the name and the
     * icon, and returns the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListContent listContent;
        View rowView;

        // A null convertView means the list has no row to recycle, so a row is inflated and its
        // child views are looked up once into a new holder.
        if (convertView == null) {

            listContent = new ListContent();
            rowView = inflater.inflate(R.layout.smart_home_component_row, null);
            listContent.layoutContainer = (RelativeLayout) rowView
                    .findViewById(R.id.layoutContainer);
            listContent.textViewName = (TextView) rowView
                    .findViewById(R.id.textViewComponentName);
            listContent.linearLayoutComponent = (LinearLayout) rowView
                    .findViewById(R.id.linearLayoutComponent);
            listContent.imageViewIcon = (ImageView) rowView
                    .findViewById(R.id.imageViewIcon);

            // Storing the holder as the tag lets a recycled row recover its cached views without
            // calling findViewById again.
            rowView.setTag(listContent);
        }
        else {
            // Assumes every recycled row came from this adapter and carries a ListContent tag.
            listContent = (ListContent) convertView.getTag();
            rowView = convertView;
        }

        if (listContent.linearLayoutComponent != null) {
            
            // A recycled row still holds the previous component's layout; clearing it first keeps
            // layouts from piling up in the container.
            listContent.linearLayoutComponent.removeAllViews();

            // FillLayout runs before getLayout so the view that gets added is already populated
            // for this component.
            components.get(position).FillLayout(ExtendedActionBarActivity.getInstance());

            listContent.linearLayoutComponent.addView(components.get(position).getLayout());
            listContent.linearLayoutComponent.setGravity(Gravity.CENTER_HORIZONTAL
                                                         | Gravity.CENTER_VERTICAL);
        }

        listContent.textViewName.setText(components.get(position).getRoomComponent().getName());

        // A recycled row may have had its icon hidden for an unknown component type
        listContent.imageViewIcon.setVisibility(View.VISIBLE);

        // A positive icon index takes priority over the type and picks the drawable by name, for
        // example index 12 gives "smarthome12"; getIdentifier returns 0 when no drawable has that
        // name.
        if(components.get(position).getRoomComponent().getIconIndex() > 0)
        {
            int drawableResourceId = SPadMobile.getInstance().getResources().getIdentifier("smarthome" + components.get(position).getRoomComponent().getIconIndex(), "drawable", SPadMobile.getInstance().getPackageName());

            listContent.imageViewIcon.setImageResource(drawableResourceId);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.ON_OFF.ordinal() || components.get(position).getRoomComponent().getType() == ComponentType.DIM.ordinal())
        {
            // With no positive icon index, the stored int type is compared with ComponentType
            // ordinals, so it must match the enum's declaration order; reordering the enum would
            // change which icon each type gets.
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome1);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.ON_OFF_READ_ONLY.ordinal())
        {
            // Read-only on/off components use the same icon as ON_OFF and DIM.
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome1);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.BLIND_CONTROL.ordinal() || components.get(position).getRoomComponent().getType() == ComponentType.BLIND_ONLY_LONG_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome5);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.FAN_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome9);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.TERMOSTAT_MODE.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome28);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.TERMOSTAT_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome7);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.HUMIDITY_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome25);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.TEMPERATURE_INFO_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome8);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.HUMIDITY_INFO.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome24);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.WIND_INFO.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome17);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.BRIGHNETSS_INFO.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome18);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.RAIN_INFO.ordinal())
        {
           listContent.imageViewIcon.setImageResource(R.drawable.smarthome19);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.FLOOR_HEATING.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome20);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.OUTPUT1.ordinal()
                || components.get(position).getRoomComponent().getType() == ComponentType.OUTPUT2.ordinal()
                || components.get(position).getRoomComponent().getType() == ComponentType.OUTPUT3.ordinal()
                || components.get(position).getRoomComponent().getType() == ComponentType.OUTPUT4.ordinal()
                || components.get(position).getRoomComponent().getType() == ComponentType.PUSH_PULL.ordinal())
        {
            // The four output types and PUSH_PULL share one icon.
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome4);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.HEAT_COOL.ordinal())
        {
           listContent.imageViewIcon.setImageResource(R.drawable.smarthome27);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.MEDIA_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome15);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.VOLUME_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome16);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.SWING_CONTROL.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome21);
        }
        else if(components.get(position).getRoomComponent().getType() == ComponentType.CENTRAL_ON_OFF.ordinal())
        {
            listContent.imageViewIcon.setImageResource(R.drawable.smarthome22);
        }
        else
        {
            // Types that match no branch hide the icon; the unconditional VISIBLE call above
            // restores it when this row is reused for a known type.
            listContent.imageViewIcon.setVisibility(View.GONE);
        }

        // The context is set on every bind, after the layout has been filled.
        components.get(position).setContext(SmartHomeFunctions.getInstance());

        // Makes the row visible whatever visibility a recycled view had before.
        rowView.setVisibility(View.VISIBLE);

        return rowView;
    }

    /**
     * Holds the views looked up from one inflated row, kept as its tag so they are found only once
     * per row.
     */
    static class ListContent {
        RelativeLayout layoutContainer;
        TextView textViewName;
        LinearLayout linearLayoutComponent;
        ImageView imageViewIcon;
    }
}
