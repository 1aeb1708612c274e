/*
 * Drives one media-control room component from a small player view with previous, play/pause and
 * next buttons, plus a title area that opens MediaSelect. Button clicks and the PlayMedia,
 * PlayRadio, PlayExt, PauseMedia and MediaStopped calls set value, playingIndex or isRadioMode and
 * then reach ValueChanged. ValueChanged moves the index within the radio list or the source's
 * media list, updates the view, and sends a command through SPadMobile.SendSmartHomeFunction with
 * this object as listener. SetExtValue applies a reported state without sending anything. Replies
 * come back through MessageReceived, which hides the progress dialog that ValueChanged shows.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.Media;
import com.belneria.spad.spadmobile.Database.RoomComponent;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.MediaManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.List;

public class MediaPlayerComponent implements IComponentUI, IMessageListener{

    private static final String TAG = "SPM_MediaPlayrComponent";

    /**
     * Stored by setContext and returned by getContext; FillLayout inflates with the context passed
     * to it instead.
     */
    Context context;
    LinearLayout layout;

    /**
     * The backing component. Its source picks the music list, and its id and value go with every
     * command ValueChanged sends, so it must be set through setRoomComponent before any button or
     * play call.
     */
    RoomComponent roomComponent;

    private ImageButton buttonPrev,buttonPlay,buttonNext;
    private ImageView imageViewMediaType;
    private TextView textViewMediaTitle;

    private String extValue = "";

    /**
     * The action ValueChanged applies next. Play keeps the index, Prev and Next move it, and Pause
     * sends "Pause" and stops there.
     */
    private MediaPlayValue value = MediaPlayValue.Play;
    private MediaPlayValue lastValue = MediaPlayValue.Play;

    /**
     * Position in the radio list when isRadioMode is set, otherwise in the media list of the
     * component's source. SetExtValue sets it with the mode, to the reported item's position.
     */
    private int playingIndex = 0;

    private Media currentMedia;

    /**
     * Title shown when FillLayout builds the view; it is replaced by the chosen item's title when
     * ValueChanged or SetExtValue picks a media.
     */
    private String CurrentMediaTitle = "Müzik Seç";
    /**
     * Drives the play button toggle: true makes the next click send Pause, and false makes it send
     * Play. GetCurrentMedia returns null while this is false.
     */
    private boolean isPlaying = false;
    /**
     * Chooses which list playingIndex refers to: MediaManager.GetIpRadios when true, otherwise
     * GetMediaList for the component's source.
     */
    private boolean isRadioMode = false;

    @Override
    public void FillLayout(Context context) {
        // A fresh layout is made on each call, and the state fields are applied to the new widgets
        // at the end, so a rebuilt view shows the current state.
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and then added to the wrapper layout. If inflation yields null,
        // nothing is wired and the widget fields keep their earlier values.
        View view = inflater.inflate(R.layout.media_component, null);

        if(view != null) {
            layout.addView(view);

            buttonPrev = (ImageButton)view.findViewById(R.id.btnPrev);
            buttonPlay = (ImageButton)view.findViewById(R.id.btnPlay);
            buttonNext = (ImageButton)view.findViewById(R.id.btnNext);

            textViewMediaTitle = (TextView)view.findViewById(R.id.textViewMediaTitle);
            imageViewMediaType = (ImageView)view.findViewById(R.id.imageViewMediaType);

            view.findViewById(R.id.layoutTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the selection screen. MediaSelect finds this component again by
                    // "ComponentId" and lists either the "MediaSource" music or the radios.
                    Intent intent = new Intent(ExtendedActionBarActivity.getInstance(), MediaSelect.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("MediaSource",roomComponent.getSource());
                    intent.putExtra("ComponentId",roomComponent.getId());
                    ExtendedActionBarActivity.getInstance().startActivity(intent);
                }
            });

            buttonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prev and Next only set the direction; ValueChanged moves the index and wraps
                    // it around the list.
                    value = MediaPlayValue.Prev;
                    ValueChanged();
                }
            });

            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click toggles: when playing it sends Pause, otherwise Play on the
                    // current playingIndex. ValueChanged then sets the button drawable for the new
                    // state.
                    if(isPlaying){
                        buttonPlay.setPressed(false);
                        value = MediaPlayValue.Pause;
                        isPlaying = false;
                    }
                    else{
                        buttonPlay.setPressed(true);
                        value = MediaPlayValue.Play;
                        isPlaying = true;
                    }
                    ValueChanged();
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = MediaPlayValue.Next;
                    ValueChanged();
                }
            });

            // Reapplies state that may have been set before these widgets existed, for example by
            // SetExtValue while the widget fields were still null.
            if(imageViewMediaType != null){
                if(isRadioMode)
                    imageViewMediaType.setImageResource(R.drawable.radio);
                else
                    imageViewMediaType.setImageResource(R.drawable.music);
            }
            if(buttonPlay != null){
                if(isPlaying) {
                    buttonPlay.setPressed(true);
                    buttonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                }
                else {
                    buttonPlay.setBackgroundResource(R.drawable.media_play_pressed);
                    buttonPlay.setPressed(false);
                }
            }
            if(textViewMediaTitle != null)
                textViewMediaTitle.setText(CurrentMediaTitle);
        }
    }

    @Override
    public LinearLayout getLayout() {
        return layout;
    }

    @Override
    public RoomComponent getRoomComponent() {
        return roomComponent;
    }

    @Override
    public void setRoomComponent(RoomComponent roomComponent) {
        this.roomComponent = roomComponent;
    }

    @Override
    public void UpdateScreen() {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setView(View view) {

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Plays item index of the source's media list. RefreshAdapter lets an open MediaSelect redraw
     * its rows for the new state.
     */
    public void PlayMedia(int index){
        isRadioMode = false;
        playingIndex = index;
        value = MediaPlayValue.Play;
        ValueChanged();
        if(MediaSelect.getInstance() != null)
            MediaSelect.getInstance().RefreshAdapter();
    }

    /**
     * Works like PlayMedia, but indexes the radio list.
     */
    public void PlayRadio(int index){
        isRadioMode = true;
        playingIndex = index;
        value = MediaPlayValue.Play;
        ValueChanged();
        if(MediaSelect.getInstance() != null)
            MediaSelect.getInstance().RefreshAdapter();
    }

    /**
     * Expects "Radio;<mediaId>" or "Music;<mediaId>". The id is found by position in the matching
     * list and played through PlayRadio or PlayMedia. An unknown id or type does nothing, and a
     * string with no ';' throws on extArray[1], which is caught. For example, with radios [a, b,
     * c], "Radio;b" calls PlayRadio(1).
     */
    public void PlayExt(String extValue){
        try {
            String[] extArray = extValue.split(";");
            if (extArray[0].equals("Radio")) {
                int index = 0;
                for (Media media : MediaManager.GetIpRadios()){
                    if(media.getMediaId().equals(extArray[1])) {
                        PlayRadio(index);
                        break;
                    }
                    index++;
                }
            }
            else if (extArray[0].equals("Music")) {
                int index = 0;
                for (Media media : MediaManager.GetMediaList(roomComponent.getSource())){
                    if(media.getMediaId().equals(extArray[1])) {
                        PlayMedia(index);
                        break;
                    }
                    index++;
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Applies a state reported from outside without sending any command. It uses the same format
     * as PlayExt, plus "Pause". View changes go through runOnUiThread and null checks, so this can
     * run off the UI thread and before FillLayout. playingIndex becomes the item's position in its
     * list, so Prev, Next and Play go on from the reported item.
     */
    public void SetExtValue(final String extValue) {
        try {
            String[] extArray = extValue.split(";");
            if (extArray[0].equals("Radio")) {
                int index = 0;
                for (Media media : MediaManager.GetIpRadios()) {
                    if (media.getMediaId().equals(extArray[1])) {
                        // The position found here is where the next Prev, Next or Play starts
                        // from.
                        playingIndex = index;
                        currentMedia = media;
                        CurrentMediaTitle = media.getTitle();
                        isRadioMode = true;
                        isPlaying = true;
                        // Widgets are touched only on the UI thread and only if FillLayout has
                        // created them; the fields set above carry the state to a later
                        // FillLayout.
                        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageViewMediaType != null)
                                    imageViewMediaType.setImageResource(R.drawable.radio);
                                if (buttonPlay != null){
                                    buttonPlay.setPressed(true);
                                    buttonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                                }
                                if (textViewMediaTitle != null)
                                    textViewMediaTitle.setText(CurrentMediaTitle);
                            }
                        });
                        break;
                    }
                    index++;
                }
            } else if (extArray[0].equals("Music")) {
                int index = 0;
                for (Media media : MediaManager.GetMediaList(roomComponent.getSource())) {
                    if (media.getMediaId().equals(extArray[1])) {
                        playingIndex = index;
                        currentMedia = media;
                        CurrentMediaTitle = media.getTitle();
                        isRadioMode = false;
                        isPlaying = true;
                        ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageViewMediaType != null)
                                    imageViewMediaType.setImageResource(R.drawable.music);
                                if (buttonPlay != null){
                                    buttonPlay.setPressed(true);
                                    buttonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                                }
                                if (textViewMediaTitle != null)
                                    textViewMediaTitle.setText(CurrentMediaTitle);
                            }
                        });
                        break;
                    }
                    index++;
                }
            }
            else if (extArray[0].equals("Pause")) {
                isPlaying = false;
                ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonPlay != null){
                            buttonPlay.setPressed(true);
                            buttonPlay.setBackgroundResource(R.drawable.media_play_pressed);
                        }
                    }
                });
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Advances to the following item and plays it, without wrapping. At the last of 5 items,
     * playingIndex goes from 4 to 5, and the Play clamp in ValueChanged brings it back to 4, so
     * the last item is sent again.
     */
    public void MediaStopped(){
        playingIndex += 1;
        value = MediaPlayValue.Play;
        ValueChanged();
    }

    /**
     * Sets the index and then sends "Pause". The Pause branch of ValueChanged returns before
     * reading the index, so the index matters only to later calls.
     */
    public void PauseMedia(int index){
        playingIndex = index;
        value = MediaPlayValue.Pause;
        ValueChanged();
        if(MediaSelect.getInstance() != null)
            MediaSelect.getInstance().RefreshAdapter();
    }

    /**
     * Returns null while paused, even if currentMedia still holds the last item.
     */
    public Media GetCurrentMedia(){
        if(isPlaying)
            return currentMedia;
        return null;
    }

    /**
     * Resolves value against the current list and updates state and view. It then sends one
     * command and shows a wait dialog, which stays up until MessageReceived hides it.
     */
    private void ValueChanged() {


        String command = "";
        // The two branches differ only in the list used, the icon and the command prefix, "Radio;"
        // or "Music;".
        if(isRadioMode){
            List<Media> medias = MediaManager.GetIpRadios();
            if(medias != null && medias.size() > 0){
                if(value == MediaPlayValue.Play) {
                    // Play keeps the index, but clamps one past the end back to the last item;
                    // MediaStopped depends on this.
                    if (playingIndex == medias.size())
                        playingIndex = medias.size() - 1;
                }
                else if(value == MediaPlayValue.Pause){
                    // Pause sends the fixed command "Pause" and returns early, leaving
                    // currentMedia, CurrentMediaTitle and playingIndex unchanged.
                    buttonPlay.setBackgroundResource(R.drawable.media_play_pressed);
                    buttonPlay.setPressed(false);
                    isPlaying = false;

                    Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
                    ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(),ExtendedActionBarActivity.SmartHomeFunctionWait);
                    SPadMobile.getInstance().SendSmartHomeFunction(0,
                            getRoomComponent().getId(),
                            getRoomComponent().getValue(),
                            "Pause",
                            this);
                    return;
                }
                else if(value == MediaPlayValue.Prev){
                    // The index wraps both ways. With 5 items, Prev at 0 gives 4 and Next at 4
                    // gives 0; in other cases the index moves by one.
                    if(playingIndex == 0)
                        playingIndex = medias.size() - 1;
                    else
                        playingIndex -= 1;

                }
                else if(value == MediaPlayValue.Next){
                    if((playingIndex + 1) == medias.size())
                        playingIndex = 0;
                    else
                        playingIndex += 1;
                }
                // The chosen item becomes currentMedia, and its id forms the command, "Radio;"
                // followed by the media id.
                Media media = medias.get(playingIndex);
                if(media != null){
                    currentMedia = media;
                    CurrentMediaTitle = media.getTitle();
                    isPlaying = true;
                    // View updates are posted to the UI thread and null-checked, since callers may
                    // not be on the UI thread and the view may not exist yet.
                    ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageViewMediaType != null)
                                imageViewMediaType.setImageResource(R.drawable.radio);
                            if (buttonPlay != null){
                                buttonPlay.setPressed(true);
                                buttonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                            }
                            if (textViewMediaTitle != null)
                                textViewMediaTitle.setText(CurrentMediaTitle);
                        }
                    });
                    command = "Radio;" + media.getMediaId();
                }

            }
        }
        else{
            // Music uses the list for this component's source, so the same index can name a
            // different item for each source.
            List<Media> medias = MediaManager.GetMediaList(roomComponent.getSource());
            if(medias != null && medias.size() > 0){
                if(value == MediaPlayValue.Play) {
                    if (playingIndex == medias.size())
                        playingIndex = medias.size() - 1;
                }
                else if(value == MediaPlayValue.Pause){
                    buttonPlay.setBackgroundResource(R.drawable.media_play_pressed);
                    buttonPlay.setPressed(false);
                    isPlaying = false;

                    Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
                    ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(),ExtendedActionBarActivity.SmartHomeFunctionWait);
                    SPadMobile.getInstance().SendSmartHomeFunction(0,
                            getRoomComponent().getId(),
                            getRoomComponent().getValue(),
                            "Pause",
                            this);
                    return;
                }
                else if(value == MediaPlayValue.Prev){
                    if(playingIndex == 0)
                        playingIndex = medias.size() - 1;
                    else
                        playingIndex -= 1;

                }
                else if(value == MediaPlayValue.Next){
                    if((playingIndex + 1) == medias.size())
                        playingIndex = 0;
                    else
                        playingIndex += 1;
                }
                Media media = medias.get(playingIndex);
                if(media != null){
                    currentMedia = media;
                    CurrentMediaTitle = media.getTitle();
                    isPlaying = true;
                    ExtendedActionBarActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageViewMediaType != null)
                                imageViewMediaType.setImageResource(R.drawable.music);
                            if (buttonPlay != null){
                                buttonPlay.setPressed(true);
                                buttonPlay.setBackgroundResource(R.drawable.media_pause_pressed);
                            }
                            if (textViewMediaTitle != null)
                                textViewMediaTitle.setText(CurrentMediaTitle);
                        }
                    });
                    command = "Music;" + media.getMediaId();
                }

            }

        }

        // When the list is null or empty, no item is picked and command stays empty, yet the send
        // below still runs.
        Log.i(TAG, "ValueChanged()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(),ExtendedActionBarActivity.SmartHomeFunctionWait);
        SPadMobile.getInstance().SendSmartHomeFunction(0,
                getRoomComponent().getId(),
                getRoomComponent().getValue(),
                command,
                this);
    }

    /**
     * Handles replies to commands sent with this listener. A timeout or "Ok" hides the wait
     * dialog, and "MobileUsageNotEnabled" also shows a toast; any other reply leaves the dialog
     * up.
     */
    @Override
    public void MessageReceived(Message message) {
        // Logging has its own try, so a failure while reading the command for the log is caught
        // and printed.
        try { Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")"); }
        catch (Exception e){ e.printStackTrace(); }

        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            ExtendedActionBarActivity.getInstance().HideProgressDialog();
        } else if (message.getCommand().getCommand().equals("ResponseSmartHomeFunction")) {
            if (message.getCommand().getValue().equals("Ok")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
            } else if (message.getCommand().getValue().equals("MobileUsageNotEnabled")) {
                ExtendedActionBarActivity.getInstance().HideProgressDialog();
                ExtendedActionBarActivity.getInstance().ShowToast(ExtendedActionBarActivity.getInstance().getResources().getString(R.string.mobileUsageNotEnabled));
            }
        }
    }
}
