/*
 * Binds a list of Scenario objects to list rows, showing each scenario's name and embedding the
 * layout built by its component UI. Rows are recycled through a holder kept in the view tag, so
 * findViewById runs only when a new row is inflated. Each bind clears the row's container and has
 * the scenario's component UI fill a new layout, so a scenario's control is rebuilt every time its
 * row is bound.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class SmartHomeScenariosListAdapter extends BaseAdapter {
    /**
     * Kept by reference as passed to the constructor; it may be null, which getCount treats as an
     * empty list.
     */
    private List<Scenario> scenarios;
    private LayoutInflater inflater;

    public SmartHomeScenariosListAdapter(Activity context, List<Scenario> content){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scenarios = content;
    }

    @Override
    public int getCount() {
        //Return all item count.
        return scenarios!=null ? scenarios.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return scenarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the scenario when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListContent holder;
        // A null convertView means there is no row to recycle, so a row is inflated and its holder
        // is stored in the tag for reuse.
        if(convertView==null){
            holder = new ListContent();
            convertView = inflater.inflate(R.layout.smart_home_component_row, null);

            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewComponentName);

            holder.linearLayoutComponent = (LinearLayout) convertView.findViewById(R.id.linearLayoutComponent);

            convertView.setTag(holder);
        }
        else{
            holder = (ListContent) convertView.getTag();
        }

        Scenario scenario = scenarios.get(position);
        // If the row layout has no component container, only the name is filled in.
        if(holder.linearLayoutComponent!=null) {
            // Clearing first keeps a recycled row from still showing the previous scenario's
            // control next to the new one.
            holder.linearLayoutComponent.removeAllViews();
            holder.linearLayoutComponent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

            // FillLayout runs before getLayout so that the view added next is the one just built
            // for this bind.
            scenario.getComponentUI().FillLayout(ExtendedActionBarActivity.getInstance());

            holder.linearLayoutComponent.addView(scenario.getComponentUI().getLayout());
        }
        holder.textViewName.setText(scenario.getName());

        return convertView;
    }

    static class ListContent{
        TextView textViewName;
        LinearLayout linearLayoutComponent;
    }
}
