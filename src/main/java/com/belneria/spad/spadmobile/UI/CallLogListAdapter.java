/*
 * Adapter that turns call logs into list rows showing the caller's name, a 24-hour timestamp, an
 * icon for the call type and answer status, and, when a photo exists, a thumbnail that opens
 * CallLogInfoView. Rows are recycled through a ListContent holder stored in each view's tag.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.CallStatus;
import com.belneria.spad.spadmobile.Database.CallType;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class CallLogListAdapter extends ArrayAdapter<com.belneria.spad.spadmobile.Database.CallLog>{
    private LayoutInflater inflater;
    /**
     * The same list is passed to super, so entries removed through remove() also leave this list,
     * and get(position) stays in step with the adapter.
     */
    private List<com.belneria.spad.spadmobile.Database.CallLog> callLogs;

    public CallLogListAdapter(Activity context, List<com.belneria.spad.spadmobile.Database.CallLog> callLogs) {
        // The layout given to super is not used for rows, because getView inflates call_log_row
        // itself.
        super(context, R.layout.smart_home_component_row, callLogs);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callLogs = callLogs;
    }

    /**
     * Holds the row's child views, so recycled rows skip the findViewById lookups.
     */
    static class ListContent {
        TextView textViewDetail;
        TextView textViewTime;
        ImageView iconImage;
        ImageView photoImage;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ListContent content;
        final View vi;

        // A new row is inflated only when there is no recycled view; otherwise the holder is read
        // from its tag.
        if (convertView == null) {

            content = new ListContent();

            vi = inflater.inflate(R.layout.call_log_row, null);

            content.textViewDetail = (TextView) vi.findViewById(R.id.textviewCaller);
            content.textViewTime = (TextView) vi.findViewById(R.id.textviewCallLogTime);
            content.iconImage = (ImageView) vi.findViewById(R.id.icon);
            content.photoImage = (ImageView) vi.findViewById(R.id.previewImage);

            vi.setTag(content);

        } else {
            content = (ListContent) convertView.getTag();

            vi = convertView;
        }

        final com.belneria.spad.spadmobile.Database.CallLog callLog = callLogs.get(position);

        // The stored type is a CallType ordinal, so a value outside the enum throws here. For
        // incoming and intercom calls, any status other than Answered gives red text and the
        // not-answered icon.
        switch(CallType.values()[callLog.getType()]) {
            case PhoneIn: {
                if (callLog.getStatus() == CallStatus.Answered.ordinal()){
                    content.textViewDetail.setTextColor(Color.WHITE);
                    content.iconImage.setImageResource(R.drawable.phone_in);
                }
                else{
                    content.textViewDetail.setTextColor(Color.RED);
                    content.iconImage.setImageResource(R.drawable.phone_notanswered);
                }
                break;
            }
            case PhoneOut: {
                content.textViewDetail.setTextColor(Color.WHITE);
                content.iconImage.setImageResource(R.drawable.phone_out);
                break;
            }
            case Intercom: {
                if (callLog.getStatus() == CallStatus.Answered.ordinal()){
                    content.textViewDetail.setTextColor(Color.WHITE);
                    content.iconImage.setImageResource(R.drawable.intercom_call);
                }
                else{
                    content.textViewDetail.setTextColor(Color.RED);
                    content.iconImage.setImageResource(R.drawable.intercom_call_notanswered);
                }
                break;
            }
            // Other call types get white text and no icon is set.
            default: {
                content.textViewDetail.setTextColor(Color.WHITE);
                break;
            }
        }

        // The thumbnail stays hidden when there is no image. When there is one, a tap shows the
        // detail dialog for 5 seconds with no dismiss listener.
        if (callLog.getImage() != null){
            content.photoImage.setVisibility(View.VISIBLE);
            content.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallLogInfoView.show(v.getContext(), callLog, CallLogInfoView.LENGTH_MEDIUM, null);
                }
            });

        }
        else{
            content.photoImage.setVisibility(View.GONE);
        }


        content.textViewDetail.setText(callLog.getCallerName());
        // Same 24-hour format as the detail dialog.
        content.textViewTime.setText(DateFormat.format("HH:mm:ss dd-MM-yyyy", callLog.getDate()));

        return (vi);

    }

}
