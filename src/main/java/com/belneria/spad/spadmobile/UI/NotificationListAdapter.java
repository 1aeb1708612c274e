/*
 * Turns each Notification into a row showing its detail text and a formatted date. Rows are
 * recycled through a holder kept in the view tag. The adapter keeps a reference to the same list
 * it hands to ArrayAdapter, so removals made through the adapter show up in getView.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.R;

import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<Notification> {

    private LayoutInflater inflater;
    private List<Notification> notifications;

    public NotificationListAdapter(Activity context, List<Notification> notifications) {
        // The layout passed to the superclass is never used for rows, because getView inflates
        // notification_row itself.
        super(context, R.layout.smart_home_component_row, notifications);
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is the same list object given to super, not a copy, so ArrayAdapter.remove also
        // changes what getView reads.
        this.notifications = notifications;
    }

    /**
     * Populate new items in the list.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListContent holder;

        // A recycled view already carries its holder; only new rows are inflated and looked up.
        if (view == null) {
            holder = new ListContent();
            view = inflater.inflate(R.layout.notification_row, null);
            holder.textHeader = (TextView) view.findViewById(R.id.textViewNotification);
            holder.textDate = (TextView) view.findViewById(R.id.textViewDate);
            view.setTag(holder);
        }
        else
            holder = (ListContent) view.getTag();
        // The detail text goes into the header view; the Notification's header field is not shown.
        holder.textHeader.setText(notifications.get(position).getDetail());
        // A stored date is formatted with its last three characters cut off. A missing date shows
        // the current time formatted in full, uncut.
        if (notifications.get(position).getDate() != null)
            holder.textDate.setText(DateTimeUtils.getDateTime(notifications.get(position).getDate()).substring(0,DateTimeUtils.getDateTime(notifications.get(position).getDate()).length()-3));
        else
            holder.textDate.setText(DateTimeUtils.getDateTime(new Date()));
        return view;
    }

    static class ListContent {
        TextView textHeader;
        TextView textDate;
    }
}
