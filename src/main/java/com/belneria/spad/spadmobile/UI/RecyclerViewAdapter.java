/*
 * Adapter for rows that each show an icon and a caption, taken from two parallel lists at the same
 * position. getItemViewType returns the position, so each of the first six rows gets its own
 * layout. Rows are recycled only with rows at the same position. Clicks are forwarded with the
 * adapter position to an optional listener.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belneria.spad.spadmobile.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
{

	private List<String> mData;
	private List<Drawable> mIcon;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;

	// data is passed into the constructor
	RecyclerViewAdapter(Context context, List<Drawable> icon, List<String> data)
	{
		this.mInflater = LayoutInflater.from(context);
		// mIcon must hold at least as many entries as mData, because the row count comes from
		// mData and binding reads mIcon at the same index.
		this.mIcon = icon;
		this.mData = data;
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view;
		// viewType equals the row position: 0 is home, 1 security, 2 scenarios, 3 services, 4
		// notifications and 5 messages.
		switch(viewType)
		{
			case 0:
				view = mInflater.inflate(R.layout.recycler_row_home, parent, false);
				return new ViewHolder(view);
			case 1:
				view = mInflater.inflate(R.layout.recycler_row_security, parent, false);
				return new ViewHolder(view);
			case 2:
				view = mInflater.inflate(R.layout.recycler_row_scenarios, parent, false);
				return new ViewHolder(view);
			case 3:
				view = mInflater.inflate(R.layout.recycler_row_services, parent, false);
				return new ViewHolder(view);
			case 4:
				view = mInflater.inflate(R.layout.recycler_row_notifications, parent, false);
				return new ViewHolder(view);
			case 5:
				view = mInflater.inflate(R.layout.recycler_row_messages, parent, false);
				return new ViewHolder(view);
		}
		// Positions 6 and above fall back to the home row layout.
		view = mInflater.inflate(R.layout.recycler_row_home, parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the view and textview in each row
	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		Drawable icon = mIcon.get(position);
		holder.imageView.setBackgroundDrawable(icon);
		holder.myTextView.setText(mData.get(position));
	}

	// total number of rows
	@Override
	public int getItemCount()
	{
		return mData.size();
	}


	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		TextView myTextView;
		ImageView imageView;

		ViewHolder(View itemView)
		{
			super(itemView);
			// Every row layout must contain title_image and title_name, or binding fails on a null
			// view.
			imageView = itemView.findViewById(R.id.title_image);
			myTextView = itemView.findViewById(R.id.title_name);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			// Clicks are ignored when no listener is set, and the position passed on can be
			// RecyclerView.NO_POSITION (-1) if the row is no longer bound.
			if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
		}
	}

	// convenience method for getting data at click position
	String getItem(int id)
	{
		// The id is an index into mData, and List.get throws for out-of-range values.
		return mData.get(id);
	}

	// allows clicks events to be caught
	void setClickListener(ItemClickListener itemClickListener)
	{
		this.mClickListener = itemClickListener;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Returning the position gives every row its own view type, and that value drives the
		// layout switch in onCreateViewHolder.
		return position;
	}
	// receives row click events
	public interface ItemClickListener
	{
		void onItemClick(View view, int position);
	}
}
