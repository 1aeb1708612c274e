/*
 * Binds Service items to grid cells that show each service's title and icon, and opens that
 * service's detail screen when a cell is tapped. Cells are recycled, with a holder of their child
 * views kept in the view tag. The icon comes from the service's stored image bytes or from a
 * default drawable.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Service;
import com.belneria.spad.spadmobile.R;

import java.util.List;

public class ServicesAdapter extends ArrayAdapter<Service>{
	  private LayoutInflater inflater;
	  /**
	   * This is the list also passed to the superclass, so getView positions index the same items
	   * the adapter counts.
	   */
	  private List<Service> services;
	  
		/**
		 * Holds a row's looked-up child views so that recycled rows skip findViewById.
		 */
		static class ListContent{
			ImageView imageViewServiceIcon;
			TextView textViewTitle;
		}

	  public ServicesAdapter(Activity activity, List<Service> objects) {
		  super(activity, R.layout.service_row, objects);
		  inflater = (LayoutInflater) activity
		                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  services = objects;
	  }	  	
	  
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {


    	  ListContent holder;
    	  View listViewSpecs;
    	  
          // A null convertView means no row can be reused; the new row's holder is stored in its
          // tag for later reuse.
          if(convertView == null){
    		  holder = new ListContent();
    		  
    		  listViewSpecs =  inflater.inflate(R.layout.service_row, null);

    		  holder.textViewTitle = (TextView) listViewSpecs.findViewById(R.id.textViewTitle);
    		  holder.imageViewServiceIcon = (ImageView)listViewSpecs.findViewById(R.id.imageViewService);

    		  listViewSpecs .setTag(holder);
    	  }
    	  else{
    		  listViewSpecs = convertView;
    		  holder = (ListContent) convertView.getTag();
    	  }
    	  
		  final Service service = services.get(position);
		  
		  holder.textViewTitle.setText(service.getTitle());
		  
		  // Image bytes are decoded on every bind; a null image falls back to the default services
		  // icon, so a recycled cell never keeps an earlier service's picture.
		  if(service.getImage() != null)
			  holder.imageViewServiceIcon.setImageBitmap(BitmapFactory.decodeByteArray(service.getImage(), 0, service.getImage().length));
		  else
			  holder.imageViewServiceIcon.setImageResource(R.drawable.widget_services_icon);
		  
		  // A fresh listener is set on each bind because a recycled cell must open the service it
		  // now shows, captured in the final local; the detail screen receives that id as the
		  // "ServiceId" extra.
		  listViewSpecs.setOnClickListener(new View.OnClickListener() {
			  	@Override
			public void onClick(View v) {

    			Intent intent = new Intent(ServicesActivity.getInstance(), ServiceNew.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.putExtra("ServiceId", service.getId());
            	ServicesActivity.getInstance().startActivity(intent);
			}
		});
		   
	      return listViewSpecs;
      }
}
