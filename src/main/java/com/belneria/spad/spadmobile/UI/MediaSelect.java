/*
 * Lets the user pick a music item from a source, or a radio station, for one media component, in a
 * list switched by two tabs. onCreate finds the MediaPlayerComponent from the "ComponentId" extra
 * and keeps the "MediaSource" extra. It fills the list from what MediaManager already holds and
 * asks for a fresh list through GetValues. When the "SetMediaList" reply arrives, MessageReceived
 * rebuilds the list, removes its listener and hides the wait dialog. The instance, adapter and
 * component are static, so MediaPlayerComponent can reach RefreshAdapter through getInstance.
 */
package com.belneria.spad.spadmobile.UI;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.MediaManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Timer;
import java.util.TimerTask;

public class MediaSelect extends AppCompatActivity implements IMessageListener {

    private static final String TAG = "SPM_MediaSelect";

    /**
     * Set in onCreate. MediaPlayerComponent checks it for null before calling RefreshAdapter.
     */
    private static MediaSelect instance;
    private static MediaSelectListAdapter adapter;
    private static MediaPlayerComponent mediaPlayerComponent;

    /**
     * Records which tab is shown; the tab clicks set it before calling FillList.
     */
    private static boolean isRadio;
    private static String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        instance = this;

        // A missing extra gives 0. The break leaves only the inner loop over a room's components,
        // so the search goes on through later rooms. A matching id that is not a MEDIA_CONTROL
        // leaves mediaPlayerComponent as it was, which is null on first launch.
        int componentId = getIntent().getIntExtra("ComponentId",0);
        for (Room room : SPadMobile.getInstance().GetRooms()) {
            for (IComponentUI componentUI : room.getUIComponents()) {
                if (componentUI.getRoomComponent().getId() == componentId) {
                    if (componentUI.getRoomComponent().getType() == ComponentType.MEDIA_CONTROL.ordinal()) {
                        mediaPlayerComponent = (MediaPlayerComponent)componentUI;
                    }
                    break;
                }
            }
        }
        source = getIntent().getStringExtra("MediaSource");

        findViewById(R.id.layoutMusics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRadio = false;
                FillList();
            }
        });
        findViewById(R.id.layoutRadios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRadio = true;
                FillList();
            }
        });
        isRadio = false;
        GetValues();

        // Shows whatever lists MediaManager holds now; the "SetMediaList" reply fills the list
        // again.
        FillList();
    }

    public static MediaSelect getInstance() {
        return instance;
    }

    private void GetValues(){

        Log.i(TAG, "GetValues()");

        Log.i(TAG, "GetValues()->AddMessageListener()");
        // Registers this screen for the list reply. MessageReceived removes the listener, so each
        // refresh has to add it again.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("SetMediaList",
                this,0L);
        Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
        Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);

        // The request runs about 50 ms later on the Timer's own thread, after the listener is
        // registered.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                SPadMobile.getInstance().GetMediaList();
            }
        }, 50);
    }

    public void RefreshAdapter(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // A refresh repeats the whole request, including the listener and the wait dialog.
        if (id == R.id.action_refreshScreen) {
            GetValues();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter from the current list on each call and hands it the component. The
     * shown tab gets the selected background and the other tab the plain one.
     */
    private void FillList(){

        if(isRadio){
            findViewById(R.id.layoutMusics).setBackgroundResource(R.drawable.tab_button_drawable);
            adapter = new MediaSelectListAdapter(ExtendedActionBarActivity.getInstance(), mediaPlayerComponent, MediaManager.GetIpRadios());
            ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
            adapter.notifyDataSetChanged();
            findViewById(R.id.layoutRadios).setBackgroundResource(R.drawable.tab_button_selected_drawable);
        }
        else{
            adapter = new MediaSelectListAdapter(ExtendedActionBarActivity.getInstance(), mediaPlayerComponent, MediaManager.GetMediaList(source));
            ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
            adapter.notifyDataSetChanged();
            findViewById(R.id.layoutMusics).setBackgroundResource(R.drawable.tab_button_selected_drawable);
            findViewById(R.id.layoutRadios).setBackgroundResource(R.drawable.tab_button_drawable);
        }
    }

    @Override
    public void MessageReceived(Message message) {
        try { Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")"); }
        catch (Exception e){ e.printStackTrace(); }

        if (message != null) {
            if(message.getCommand() != null) {
                if (message.getCommand().getCommand().equals("SetMediaList")) {
                    // The message may arrive off the UI thread, so the list is rebuilt through
                    // runOnUiThread. The "SetMediaList" listener registered in GetValues is then
                    // removed, and a refresh registers it again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FillList();
                            SPadMobile.getInstance().getCommunicationManager().RemoveListener("SetMediaList", MediaSelect.this);
                            ExtendedActionBarActivity.getInstance().HideProgressDialog();
                        }
                    });
                }
            }
        }
    }
}
