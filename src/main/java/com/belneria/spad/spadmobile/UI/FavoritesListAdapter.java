/*
 * List adapter for favourite components. Each row shows a "room - component" label above the
 * component's own layout, which FillLayout builds. Inflated rows are reused through a ListContent
 * holder stored in the view tag.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.R;

import java.util.List;

public class FavoritesListAdapter extends ArrayAdapter<IComponentUI> {

    private LayoutInflater inflater;
    private List<IComponentUI> components;

    public FavoritesListAdapter(Activity context, List<IComponentUI> _components) {
        super(context, R.layout.smart_home_component_row, _components);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        components = _components;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListContent listContent;
        if (convertView == null) {
            listContent = new ListContent();
            convertView = inflater.inflate(R.layout.smart_home_component_row, null);

            listContent.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.layoutContainer);
            listContent.textViewName = (TextView) convertView.findViewById(R.id.textViewComponentName);
            listContent.linearLayoutComponent = (LinearLayout)convertView.findViewById(R.id.linearLayoutComponent);

            convertView.setTag(listContent);
        } else {
            listContent = (ListContent) convertView.getTag();
        }

        // On every bind the old child view is removed and the component's layout is rebuilt with
        // the activity from getInstance, so a recycled row never keeps the previous component's
        // UI.
        if(listContent.linearLayoutComponent != null){
            listContent.linearLayoutComponent.removeAllViews();
            components.get(position).FillLayout(ExtendedActionBarActivity.getInstance());
            listContent.linearLayoutComponent.addView(components.get(position).getLayout());
            listContent.linearLayoutComponent.setGravity(Gravity.CENTER);
        }

        // Label is the room name, a dash, then the component name, for example "Kitchen - Light".
        listContent.textViewName.setText(components.get(position).getRoomComponent().getRoomInfo().getName() + " - " + components.get(position).getRoomComponent().getName());

        // After the layout is filled, the component's stored context is set to the Home instance.
        components.get(position).setContext(Home.getInstance());

        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * View holder that caches row lookups so findViewById runs only when a row is first inflated.
     */
    static class ListContent {
        TextView textViewName;
        RelativeLayout layoutContainer;
        LinearLayout linearLayoutComponent;
    }
}
