/*
 * Binds service receipts to rows of five text fields, reusing rows through a holder of child views
 * stored in the view tag. The title field shows the receipt's service and the date field shows its
 * payment deadline. Every field is written again on each bind, so recycled rows carry no stale
 * text.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.ServiceReceipt;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class ServicesReceiptsAdapter extends ArrayAdapter<ServiceReceipt>{
	private LayoutInflater inflater;
	/**
	 * The same list is passed to the superclass, so positions given to getView index into it.
	 */
	private List<ServiceReceipt> receipts;
	
	/**
	 * Caches the five text views of a row so recycled rows need no findViewById calls.
	 */
	static class ListContent{
		TextView textViewTitle;
		TextView textViewStatus;
		TextView textViewPrice;
		TextView textViewDate;
		TextView textViewDescription;
	}
	
  	public ServicesReceiptsAdapter(Activity activity, List<ServiceReceipt> objects) {
	  super(activity, R.layout.service_receipt_row, objects);
	  inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  receipts = objects;
	}	  	
	  
  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
      ListContent holder;
      View listViewSpecs;
    	  
      // No reusable row: inflate one and keep its holder in the tag; otherwise take the holder
      // back from the reused row.
      if(convertView == null){
    	  holder = new ListContent();
    	  listViewSpecs =  inflater.inflate(R.layout.service_receipt_row, null);

		  holder.textViewTitle = (TextView) listViewSpecs.findViewById(R.id.textViewTitle);
		  holder.textViewStatus = (TextView) listViewSpecs.findViewById(R.id.textViewStatus);
		  holder.textViewPrice = (TextView) listViewSpecs.findViewById(R.id.textViewPrice);
		  holder.textViewDate = (TextView) listViewSpecs.findViewById(R.id.textViewDate);
		  holder.textViewDescription = (TextView) listViewSpecs.findViewById(R.id.textViewDescription);

		  listViewSpecs .setTag(holder);
      }
      else{
    	  listViewSpecs = convertView;
    	  holder = (ListContent) convertView.getTag();
      }
    	  
	  // The position comes from the adapter's count over this same list, so it stays in range.
	  final ServiceReceipt receipt = receipts.get(position);

	  holder.textViewTitle.setText(receipt.getService());
	  holder.textViewPrice.setText(receipt.getPrice());
	  holder.textViewStatus.setText(receipt.getState());
	  holder.textViewDescription.setText(receipt.getDescription());
	  holder.textViewDate.setText(receipt.getPaymentDeadline());
	   
      return listViewSpecs;
  	}
}
