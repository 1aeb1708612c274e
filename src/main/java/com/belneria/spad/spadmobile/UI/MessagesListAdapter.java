/*
 * Adapts a list of Message rows to message_row views. Row views are recycled, with their child
 * views found once and kept in a ListContent holder stored as the row's tag. Each bind fills the
 * three text fields and sets the detail icon to open MessageView with that message's id.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.R;

import java.util.List;

    public class MessagesListAdapter extends ArrayAdapter<Message>{

        private LayoutInflater inflater;
        private List<Message> messages;

        /**
         * Caches the child views of one row, so a recycled row skips the findViewById lookups.
         */
        static class ListContent{
            TextView textViewDate;
            TextView textViewSubject;
            TextView textViewFrom;
            ImageView buttonDetail;
        }

        public MessagesListAdapter(Activity activity, List<Message> messages) {
            super(activity, R.layout.message_row, messages);
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.messages = messages;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            View rowView = convertView;
            if(convertView==null){
                holder = new ListContent();
                rowView = inflater.inflate(R.layout.message_row, null);
                holder.textViewDate = (TextView)rowView.findViewById(R.id.textViewDate);
                holder.textViewSubject = (TextView)rowView.findViewById(R.id.textviewSubject);
                holder.textViewFrom = (TextView)rowView.findViewById(R.id.textViewFrom);
                holder.buttonDetail = (ImageView)rowView.findViewById(R.id.imageButtonDetail);
                rowView.setTag(holder);
            }else{
                holder = (ListContent)rowView.getTag();
            }

            // messages is the same list handed to ArrayAdapter, so remove() through the adapter
            // shrinks it as well.
            final Message message = messages.get(position);

            holder.textViewFrom.setText(message.getReceiver());
            holder.textViewSubject.setText(message.getHeader());
            holder.textViewDate.setText(message.getDate());


            // A fresh listener is set on each bind, replacing the one from the row's previous
            // message. A recycled row therefore opens the message it currently shows.
            holder.buttonDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MessagesActivity.instance, MessageView.class);
                    // The intent uses MessagesActivity.instance as its Context and sets NEW_TASK.
                    // The "MessageId" extra carries the message's id.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("MessageId", message.getId());
                    MessagesActivity.instance().startActivity(intent);
                }
            });


            return rowView;
        }
    }
