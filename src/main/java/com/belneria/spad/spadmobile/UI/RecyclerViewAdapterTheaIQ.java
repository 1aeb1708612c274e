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

/**
 * Works like RecyclerViewAdapter, but every row uses the single recycler_row layout.
 */
public class RecyclerViewAdapterTheaIQ extends RecyclerView.Adapter<RecyclerViewAdapterTheaIQ.ViewHolder> {

    private List<String> mData;
    private List<Drawable> mIcon;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    RecyclerViewAdapterTheaIQ(Context context, List<Drawable> icon, List<String> data) {
        // The lists are kept as passed. mIcon must be at least as long as mData, which sets the
        // row count.
        this.mInflater = LayoutInflater.from(context);
        this.mIcon = icon;
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  mInflater.inflate(R.layout.recycler_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Drawable icon = mIcon.get(position);
        holder.imageView.setBackgroundDrawable(icon);
        holder.myTextView.setText(mData.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.imageView3);
            myTextView = itemView.findViewById(R.id.textView3);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row was removed before the
            // next layout pass.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Each position is its own view type, so holders are not shared between rows even though all
     * rows use the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // receives row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
