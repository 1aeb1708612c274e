/*
 * Binds a list of Media entries to list rows that show a title, an album and a play/pause button.
 * For each row it checks the entry the MediaPlayerComponent reports as current, matching on both
 * media id and type. A matching row gets the pause image and a click that calls PauseMedia with
 * the row position. Every other row gets the play image and a click that calls PlayMedia for type
 * 1 or PlayRadio for type 2. Rows are reused through a ListContent holder kept in each row view's
 * tag.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Media;
import com.belneria.spad.spadmobile.R;

import java.util.List;

/**
 * Keeps its own reference to the list passed in, and getCount, getItem and getView all read that
 * reference rather than the ArrayAdapter's copy.
 */
public class MediaSelectListAdapter extends ArrayAdapter<Media> {
    private LayoutInflater inflater;
	private List<Media> mediaList;
    private MediaPlayerComponent mediaPlayerComponent;
	/**
	 * Holds one row's child views and is stored as the row's tag, so a reused row skips the
	 * findViewById lookups.
	 */
	static class ListContent
	{
		TextView textViewTitle;
		TextView textViewAlbum;
        ImageButton imageButtonPlay;
	}

	public MediaSelectListAdapter(Activity activity, MediaPlayerComponent mediaPlayerComponent, List<Media> items) {
		super(activity, R.layout.media_item_row, items);
        this.mediaPlayerComponent = mediaPlayerComponent;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mediaList = items;
	}

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (mediaList == null)
            return 0;
        return mediaList.size();
    }

    @Override
    public Media getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ListContent listContent;
       	if (rowView == null)
		{
        	// Inflating with a null parent means the layout root's own layout params are not
        	// applied to the row.
        	rowView = inflater.inflate(R.layout.media_item_row, null);
            listContent = new ListContent();
            listContent.textViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
			listContent.textViewAlbum = (TextView) rowView.findViewById(R.id.textViewAlbum);
            listContent.imageButtonPlay = (ImageButton) rowView.findViewById(R.id.imageButtonPlay);
            rowView.setTag(listContent);
		}
        else
        {
        	// A reused row was built by the branch above, so its tag is the holder that branch
        	// set.
        	listContent = (ListContent) rowView.getTag();
        }

        try {
            final Media media = mediaList.get(position);
            listContent.textViewTitle.setText(media.getTitle());
            listContent.textViewAlbum.setText(media.getAlbum());

            if(mediaPlayerComponent.GetCurrentMedia() != null) {
                // Both id and type must match, so two entries of different types that share an id
                // are not both shown as playing.
                if (media.getMediaId().equals(mediaPlayerComponent.GetCurrentMedia().getMediaId()) && media.getType() == mediaPlayerComponent.GetCurrentMedia().getType()) {
                    listContent.imageButtonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                    listContent.imageButtonPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaPlayerComponent.PauseMedia(position);
                        }
                    });
                } else {
                    listContent.imageButtonPlay.setBackgroundResource(R.drawable.media_play);
                    listContent.imageButtonPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 1 = media file, 2 = radio stream
                            if(media.getType() == 1)
                                mediaPlayerComponent.PlayMedia(position);
                            else if(media.getType() == 2)
                                mediaPlayerComponent.PlayRadio(position);
                        }
                    });
                }
            }
            else
            {
                // With no current media, every row shows the play image and starts playback by
                // type.
                listContent.imageButtonPlay.setBackgroundResource(R.drawable.media_play);
                listContent.imageButtonPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(media.getType() == 1)
                            mediaPlayerComponent.PlayMedia(position);
                        else if(media.getType() == 2)
                            mediaPlayerComponent.PlayRadio(position);
                    }
                });
            }

        } catch (Exception e) {
            // Any failure while binding is only printed, and the row is returned with whatever
            // text and listener it already had.
            e.printStackTrace();
        }

        return rowView;
    }
}
