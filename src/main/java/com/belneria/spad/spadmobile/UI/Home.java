/*
 * onCreate builds a three-column grid from three parallel arrays, chooses one of two adapters by
 * SPadMobile.isEliteMode, fills the favorites list, and wires the open-door button. Grid taps come
 * back to onItemClick, which maps the position straight into SCREENS. The activity publishes
 * itself in a static field and in SPadMobile.home on both create and resume, so code that reaches
 * Home that way gets the instance shown last. The door dialog is built on first use from the
 * intercom preferences as they stand at that moment.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen once an account is configured: a menu whose rows open the app's screens, the
 * favorite components, and a dialog that opens the doors the configuration names.
 */
public class Home extends ExtendedActionBarActivity implements RecyclerViewAdapter.ItemClickListener, RecyclerViewAdapterTheaIQ.ItemClickListener {
    private static final String TAG = "SPM_Home";

    /**
     * Set when Home is shown. Welcome reads it and resets it.
     */
    public static boolean appeared = false;
    /**
     * Assigned in onCreate and again in onResume, so it follows the Home brought to the front most
     * recently.
     */
    private static Home instance;

    /**
     * The screens of the menu rows, in row order. The first six rows have their own layouts.
     */
    private static final Class<?>[] SCREENS = {SmartHomeFunctions.class, Security.class, Scenarios.class,
            ServicesActivity.class, NotificationList.class, MessagesActivity.class, CallLog.class,
            SpadPictureFrame.class};
    /**
     * TITLES and ICONS must match SCREENS in length and order, because one loop over
     * SCREENS.length indexes all three. A shorter array throws ArrayIndexOutOfBoundsException, and
     * extra entries in a longer one are never shown.
     */
    private static final int[] TITLES = {R.string.menu_smart_home, R.string.menu_security, R.string.menu_scenarios,
            R.string.menu_services, R.string.menu_notifications, R.string.menu_messages, R.string.menu_call_log,
            R.string.menu_picture_frame};
    private static final int[] ICONS = {R.drawable.smart_homo_icon, R.drawable.not_empty_home, R.drawable.scenario1,
            R.drawable.widget_services_icon, R.drawable.information, R.drawable.group, R.drawable.phone_in,
            R.drawable.profilehotel};

    private AlertDialog chooseDoorDialog;
    private FavoritesListAdapter favoritesListAdapter;
    private View buttonOpenDoor;

    /**
     * One door in the dialog: its label, the command that opens it, and the intercom slot, 1 to 8,
     * it was read from.
     */
    public static class DoorObject {
        public String name;
        public String openDoorcCommand;
        public int number;
    }

    public static Home getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code that runs during the superclass's creation
        // already finds this instance.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        SPadMobile.home = this;
        appeared = true;

        List<String> titles = new ArrayList<>();
        List<Drawable> icons = new ArrayList<>();
        for (int i = 0; i < SCREENS.length; i++) {
            titles.add(getString(TITLES[i]));
            icons.add(ContextCompat.getDrawable(this, ICONS[i]));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewMenu);
        // Eight entries in three columns give three rows of 3, 3 and 2 cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Both adapters receive the same icon and title lists and report taps back to this
        // activity.
        if (SPadMobile.isEliteMode) {
            RecyclerViewAdapterTheaIQ adapter = new RecyclerViewAdapterTheaIQ(this, icons, titles);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, icons, titles);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        // The adapter keeps the list returned here. onResume only redraws it with
        // notifyDataSetChanged and does not fetch favorites again.
        favoritesListAdapter = new FavoritesListAdapter(this, SPadMobile.getInstance().GetFavoriteComponents());
        ((ListView) findViewById(R.id.listViewFavorites)).setAdapter(favoritesListAdapter);

        buttonOpenDoor = findViewById(R.id.buttonOpenDoors);
        buttonOpenDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds the dialog and its door list. Later taps reuse it.
                getChooseDoorDialog().show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        SPadMobile.home = this;
        favoritesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i(TAG, "onItemClick(position: " + position + ")");
        // Positions outside SCREENS, such as RecyclerView.NO_POSITION (-1), are ignored. Position
        // 3, for example, opens ServicesActivity.
        if (position >= 0 && position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true to mark the selection consumed. Any other id goes to the
        // superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, AccountActivity.class).putExtra("from", "NavDrawer"));
            return true;
        } else if (id == R.id.action_accounts) {
            startActivity(new Intent(this, EditAccountsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The doors are the intercoms of the SIP settings that the configuration brings, each with
     * its name and open-door command.
     */
    private List<DoorObject> getDoors() {
        List<DoorObject> doors = new ArrayList<>();
        // Slots 1 through 8 are checked. A slot counts only when its Id preference is non-empty,
        // and number keeps the slot index, so with slots 2 and 5 set the list holds two doors
        // numbered 2 and 5.
        for (int i = 1; i < 9; i++) {
            if (SPadMobile.upCatcher.getString("prefSipIntercom" + i + "Id", "").isEmpty())
                continue;
            DoorObject door = new DoorObject();
            door.name = SPadMobile.upCatcher.getString("prefSipIntercom" + i + "Name", "");
            // A slot with no stored command falls back to 0000, and one with no name gets an empty
            // label.
            door.openDoorcCommand = SPadMobile.upCatcher.getString("prefSipIntercom" + i + "OpenDoorCommand", "0000");
            door.number = i;
            doors.add(door);
        }
        return doors;
    }

    public AlertDialog getChooseDoorDialog() {
        // Built once per activity instance, so doors configured later appear only after Home is
        // created again.
        if (chooseDoorDialog == null) {
            ListView listView = new ListView(this);
            listView.setAdapter(new DoorListViewAdapter(this, getDoors()));
            chooseDoorDialog = new AlertDialog.Builder(this).setView(listView).create();
        }
        return chooseDoorDialog;
    }

    public void startOpenDoorAnim() {
        // buttonOpenDoor is assigned in onCreate, so this must not be called before that has run.
        buttonOpenDoor.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_main));
    }
}
