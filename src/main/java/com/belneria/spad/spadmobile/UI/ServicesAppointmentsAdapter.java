/*
 * Binds appointment requests to rows showing title, date, status, price, answer and the related
 * service's icon. Rows are reused through a holder of child views kept in the view tag. Each bind
 * writes every field again, so a recycled row keeps nothing from an earlier request.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.ServiceAppointmentRequest;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class ServicesAppointmentsAdapter extends ArrayAdapter<ServiceAppointmentRequest>{
	private LayoutInflater inflater;
	private List<ServiceAppointmentRequest> requests;
	
	/**
	 * Caches a row's child views so reused rows skip the lookups.
	 */
	static class ListContent{
		ImageView imageViewServiceIcon;
		TextView textViewTitle;
		TextView textViewStatus;
		TextView textViewPrice;
		TextView textViewDate;
		TextView textViewAnswer;
	}
	
  	/**
  	 * The same list backs the superclass, so getView positions stay within the items the adapter
  	 * counts.
  	 */
  	public ServicesAppointmentsAdapter(Activity activity, List<ServiceAppointmentRequest> objects) {
	  super(activity, R.layout.service_appointment_row, objects);
	  inflater = (LayoutInflater) activity
	                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  requests = objects;
	}	  	
	  
  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
      ListContent holder;
      View listViewSpecs;
    	  
      // A null convertView means a fresh row is inflated and its holder is attached by tag;
      // otherwise the reused row's holder is read back.
      if(convertView == null){
    	  holder = new ListContent();	  
    	  listViewSpecs =  inflater.inflate(R.layout.service_appointment_row, null);

		  holder.textViewTitle = (TextView) listViewSpecs.findViewById(R.id.textViewTitle);
		  holder.textViewStatus = (TextView) listViewSpecs.findViewById(R.id.textViewStatus);
		  holder.textViewPrice = (TextView) listViewSpecs.findViewById(R.id.textViewPrice);
		  holder.textViewDate = (TextView) listViewSpecs.findViewById(R.id.textViewDate);
		  holder.textViewAnswer = (TextView) listViewSpecs.findViewById(R.id.textViewAnswer);
		  holder.imageViewServiceIcon = (ImageView)listViewSpecs.findViewById(R.id.imageViewService);

		  listViewSpecs .setTag(holder);
      }
      else{
    	  listViewSpecs = convertView;
    	  holder = (ListContent) convertView.getTag();
      }
    	  
	  final ServiceAppointmentRequest request = requests.get(position);

	  holder.textViewTitle.setText(request.getTitle());

	  // If the related service requires an appointment, the row shows the start date, otherwise
	  // the request date; getService() is dereferenced here, so each request needs a related
	  // service.
	  if(request.getService().isAppointmentRequired())
		  holder.textViewDate.setText(request.getStartDate());
	  else
		  holder.textViewDate.setText(request.getRequestDate());

	  // Cleared first because a recycled row may still show another request's answer; it is set
	  // only when the answer is non-null and non-empty, after a fixed label.
	  holder.textViewAnswer.setText("");

	  if(request.getDescriptionAnswer()!= null && !request.getDescriptionAnswer().isEmpty()){
		  String answer = "Cevap :";
		  
		  answer += request.getDescriptionAnswer();
		  
		  holder.textViewAnswer.setText(answer);
	  }
	  
	  // A null price is shown as empty text rather than left from a recycled row.
	  if(request.getPrice()==null)
		  holder.textViewPrice.setText("");
	  else
		  holder.textViewPrice.setText(request.getPrice());

	  holder.textViewStatus.setText(request.getStatus());

	  // The related service's image bytes are decoded on each bind; without them the default
	  // services icon is used.
	  if(request.getService().getImage() != null)
		  holder.imageViewServiceIcon.setImageBitmap(BitmapFactory.decodeByteArray(request.getService().getImage(), 0, request.getService().getImage().length));
	  else
		  holder.imageViewServiceIcon.setImageResource(R.drawable.widget_services_icon);
	   
      return listViewSpecs;
  	}
}
