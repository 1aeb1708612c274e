/*
 * Shows the rooms of one floor as swipeable pages, each with a room photo and a grid of component
 * controls. The room and floor lists come from the SPadMobile singleton. onCreate reads them, and
 * TabsCreateShow filters the rooms by a floor id from the intent or by the first floor's admin id.
 * onResume then refreshes component values on a background thread and updates the UIs on the main
 * thread. The action bar menu shows the connection state and lets the user pick or clear a photo
 * for the current room; the photo is saved through DbHelper. The pickingPhoto flag keeps this
 * screen alive while the gallery is open.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Floor;
import com.belneria.spad.spadmobile.Database.Room;
import com.belneria.spad.spadmobile.Helpers.IConnectionStatusListener;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketConnectionStatus;
import com.belneria.spad.spadmobile.Services.WebSocket.WebSocketService;
import com.belneria.spad.spadmobile.Welcome;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * This is the room screen
 */
public class SmartHomeFunctions extends ExtendedActionBarActivity implements ActionBar.TabListener, IConnectionStatusListener {
    private static final String TAG = "SPM_SmartHomeFunctions";
    ViewPager pager;
    ActionBar actionBar;
    PagerSlidingTabStrip tabs;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Every room the app knows about; never null after onCreate. Pager positions index the
     * adapter's per-floor list, not this one.
     */
    List<Room> rooms;
    /**
     * Floors used for the floor dialog; never null after onCreate. Its size decides whether the
     * floating button is shown.
     */
    List<Floor> floors;
    ListView lv;
    private RelativeLayout drawer_layout;
    private View chooseDoorView;
    private AlertDialog chooseDoorDialog;
    private FloorListViewAdapter floorListViewAdapter;
    private FloatingActionButton fltopenroom;
    /**
     * Static reference to the running screen, set in onCreate and returned by getInstance.
     */
    private static SmartHomeFunctions instance;
    /**
     * True between launching the gallery and receiving its result, so that onPause and onStop do
     * not finish this screen meanwhile.
     */
    private boolean pickingPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any code reached from the superclass that calls
        // getInstance already gets this screen.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_home_functions);
        drawer_layout = (RelativeLayout) findViewById(R.id.drawer_layout);
        if (SPadMobile.isEliteMode) {
            drawer_layout.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }
        // Missing lists are replaced with empty ones, so the later isEmpty and size calls cannot
        // hit null.
        rooms = SPadMobile.getInstance().GetRooms();
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        floors = SPadMobile.getInstance().GetFloors();
        if (floors == null) {
            floors = new ArrayList<>();
        }
        actionBar = getSupportActionBar();
        if (SPadMobile.getCurrentSpadAccount() != null)
            setTitle(SPadMobile.getCurrentSpadAccount().getName());
        // Pages are built only when an account exists; with none, onResume sends the user to the
        // welcome screen instead.
        if (!SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            TabsCreateShow();
            // The extra defaults to 0, which is already the first page, so only positive values
            // move the pager. The value indexes the floor's filtered room list: SelectedRoom = 2
            // opens that floor's third room.
            if (getIntent().getIntExtra("SelectedRoom", 0) > 0) {
                pager.setCurrentItem(getIntent().getIntExtra("SelectedRoom", 0));
            }
        }
        // Floors list places at the dialog for choosing door
        initFloorList();
        // The button that opens the floor dialog appears only when there are at least two floors
        // to choose from.
        fltopenroom =  (FloatingActionButton) findViewById(R.id.fab_openroom);
        if(floors.size() > 1){
            fltopenroom.setVisibility(View.VISIBLE);
        }else{
            fltopenroom.setVisibility(View.GONE);
        }
        fltopenroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When called on the UI thread, runOnUiThread runs the Runnable at once. Any
                // showing dialog is dismissed first so only one floor dialog is on screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chooseDoorDialog != null && chooseDoorDialog.isShowing())
                            chooseDoorDialog.dismiss();
                        initializeChoosingDoorDialog();
                    }
                });
            }
        });
    }

    /**
     * Builds the pager for one floor. The floor is the intent's floorId if one is given, otherwise
     * the admin id of the floor at index 0. Each room whose floor id matches becomes a page, in
     * list order. Example: rooms with floor ids 5, 5 and 7 and floorId 5 give two pages. The
     * pager, tab strip and action bar tabs all share the same adapter.
     */
    public void TabsCreateShow() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        if (rooms.isEmpty()) {
            Log.i(TAG, "onCreate()->LoadConfiguration()");
            // Filtering below still uses the rooms list read in onCreate.
            Welcome.LoadConfiguration(true, "SmartHomeFunctions");
        }

        int currentFloorid = 0;
        int currentFloorIndex = 0;
        // -1 is the default when no floor is given and selects the else branch.
        currentFloorid = getIntent().getIntExtra("floorId", -1);
        List<Room> roomsByFloor = new ArrayList<>();
        mSectionsPagerAdapter = null;
        roomsByFloor.clear();
        if (currentFloorid != -1) {
            if (!rooms.isEmpty()) {
                for (int roomCount = 0; roomCount < rooms.size(); roomCount++) {
                    if (rooms.get(roomCount).getFloorId() == currentFloorid) {
                        roomsByFloor.add(rooms.get(roomCount));
                    }
                }
            }
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), roomsByFloor);
        }else { // otherwise show the rooms of the first floor in the list (index 0)
            // onCreate calls this method before its own initFloorList, so on first build the floor
            // adapter may not exist yet.
            if(floorListViewAdapter == null){
                initFloorList();
            }
            int tempfloorId = 0;
            // Any exception while looking up the first floor is caught; the floor id then stays 0,
            // so only rooms whose floor id is 0 are shown.
            try {
                Floor currentFloor = floorListViewAdapter.getItem(currentFloorIndex);
                if(currentFloor != null){
                    // Rooms are matched against the floor's admin id, not any other floor field.
                    tempfloorId = currentFloor.getAdminId();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            if (!rooms.isEmpty()) {
                for (int roomCount = 0; roomCount < rooms.size(); roomCount++) {
                    if (rooms.get(roomCount).getFloorId() == tempfloorId) {
                        roomsByFloor.add(rooms.get(roomCount));
                    }
                }
            }
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), roomsByFloor);
        }
        // setup strip property
        tabs.setShouldExpand(true);
        tabs.setTextColor(Color.WHITE);
        tabs.setTextSize(SPadMobile.getSP(15));
        tabs.setDividerPadding(0);
        tabs.setDividerColorResource(R.color.gray);
        tabs.gotDivider = true;
        tabs.setIndicatorColorResource(R.color.current_tab_indicator);
        tabs.setIndicatorHeight(SPadMobile.getDP(3));
        tabs.setTabPaddingLeftRight(SPadMobile.getDP(3));
        tabs.setAllCaps(false);
        // The tab strip reads page titles from the pager's adapter, so the adapter is attached
        // before setViewPager.
        pager.setAdapter(mSectionsPagerAdapter);
        tabs.setViewPager(pager);
        // Action bar tabs mirror the pages with a "*" prefix. This screen is their listener, so
        // selecting one moves the pager.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText("*" + mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }
    }

    /**
     * Inflates the door_open_frame layout into a cancelable, untitled, transparent dialog and
     * lists the floors in it. The floor adapter is created on demand.
     */
    private void initializeChoosingDoorDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SmartHomeFunctions.this);
        chooseDoorView = layoutInflater.inflate(R.layout.door_open_frame, null);
        dialogBuilder.setView(chooseDoorView);
        dialogBuilder.setCancelable(true);
        // Any previous dialog is dismissed and dropped so the new one replaces it.
        if (chooseDoorDialog != null) {
            chooseDoorDialog.dismiss();
            chooseDoorDialog = null;
        }
        chooseDoorDialog = dialogBuilder.create();
        chooseDoorDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // requestFeature must run before the dialog's content is installed, which happens when it
        // is shown, so it comes before show.
        chooseDoorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        chooseDoorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lv = (ListView) chooseDoorView.findViewById(R.id.openDoorListView);
        if (floorListViewAdapter == null) {
            initFloorList();
        }
        lv.setAdapter(floorListViewAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });
        // show throws BadTokenException when the activity's window token is no longer valid, for
        // example while finishing; it is logged instead of crashing.
        try {
            if (chooseDoorDialog != null) {
                chooseDoorDialog.show();
            }
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
            Log.e(TAG, "floor error : " + ex.toString());
        }
    }

    /**
     * Builds a fresh floor adapter over the floors list; each call replaces the previous adapter.
     */
    private void initFloorList() {
        floorListViewAdapter = new FloorListViewAdapter(this, floors);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            Intent intent = new Intent(getInstance(), Welcome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (ConnectivityManager.p2PConnectionCheckingNow == true) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog(
                    "",
                    ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad),
                    10 * 1000);
        }
        if (!SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            GetValues();
        }
    }

    /**
     * Starts initialization when no rooms are loaded and registers the data-change schedule. It
     * shows a progress dialog, then requests component values on a background thread. That thread
     * polls lastReqStatsGetCompVals every 5 ms while it equals 2, bounded by
     * GetComponentValueTimeout measured from after the request. It then updates the UIs and hides
     * the dialog on the main thread.
     */
    private void GetValues() {
        Log.i(TAG, "GetValues()");
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        if (rooms.isEmpty()) {
            Log.i(TAG, "GetValues()->InitializeSmartHomeData()");
            SPadMobile.getInstance().InitializeSmartHomeData(true);
        }
        Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
        Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);

        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GetValues()->GetComponentValues()");
                SPadMobile.getInstance().GetComponentValues();
                long startTime = new Date().getTime();
                // Wait until the request leaves state 2 or the timeout elapses
                if (SPadMobile.lastReqStatsGetCompVals == 2) {
                    while (SPadMobile.lastReqStatsGetCompVals == 2
                            && (new Date().getTime() - startTime < ExtendedActionBarActivity.GetComponentValueTimeout)) {
                        try {
                            // The 5 ms sleep keeps the wait from spinning; an interrupt is logged
                            // and the loop simply checks again.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // View updates and hiding the dialog must happen on the main thread, so they are
                // posted back from the worker.
                SmartHomeFunctions.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "GetValues->SPadMobile.getInstance().UpdateComponentUIs()");
                        SPadMobile.getInstance().UpdateComponentUIs();
                        ExtendedActionBarActivity.getInstance().HideProgressDialog();
                    }
                });
            }
        });
        t.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is finished as soon as it leaves the foreground, so it is never kept on the
        // back stack, except while the gallery picks a photo for it. Otherwise returning to it
        // always builds a new instance from an intent.
        if (!pickingPhoto)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same rule as onPause: the screen finishes when stopped unless the gallery is picking a
     * photo.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!pickingPhoto)
            finish();
    }

    /**
     * Relies on TabsCreateShow having created the adapter; before that the field is null.
     */
    public void notifyAdapterChange() {
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the screen most recently created in onCreate; a new object is constructed only when
     * none has been set.
     */
    public static SmartHomeFunctions getInstance() {
        if (instance == null)
            instance = new SmartHomeFunctions();
        return instance;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets a 32-bit RGBA surface format for this window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_smart_home_functions, menu);
        // Item 1 shows the connection state. Item 3 is visible only when the current room has a
        // stored image. In the cloud state with a registered or P2P-connected WebSocket, no icon
        // is set; a connection check runs and the return skips the item 3 update.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menu != null && menu.getItem(1) != null) {
                    if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None)
                        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.notconnectionnew));
                    else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost)
                        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.connected_wifi));
                    else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost) {

                        if (WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.Registered
                                || WebSocketService.webSocketConnectionState == WebSocketConnectionStatus.P2pConnected) {
                            ConnectivityManager.CheckConnections(false, true, null);
                            return;
                        } else
                            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.connected_cloud));
                    } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket)
                        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.websocket_on));
                    else if(ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse)
                        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.parseicon));
                    else if(ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.MQTT)
                        menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.mosquitto));

                    // The current room is taken from the adapter's per-floor list at the pager
                    // position, not from the full rooms list.
                    if(rooms != null && rooms.size()>0) {
                        Room tempr = mSectionsPagerAdapter.rooms.get(pager.getCurrentItem());
                        if(tempr != null && menu.getItem(3) != null){
                            menu.getItem(3).setVisible(false);
                            if(tempr.getImage() != null && tempr.getImage().length()>0){
                                menu.getItem(3).setVisible(true);
                            }
                        }
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_refresh) {
            Log.i(TAG, "onOptionsItemSelected(action_refresh)->CheckConnections()");
            ConnectivityManager.CheckConnections(false, false, null);
            return true;
        }else if (id == R.id.action_refreshScreen) {
            GetValues();
            return true;
        } else if (id == R.id.action_select_photo) {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Set before launching, because onPause and onStop run as the gallery comes to the
            // front and would otherwise finish this screen.
            pickingPhoto = true;
            startActivityForResult(i, RESULT_LOAD_IMG);
            return true;
        }else if (id == R.id.action_delete_photo){
            if(rooms != null){
                try {
                    if (rooms != null) {
                        Room tempr = mSectionsPagerAdapter.rooms.get(pager.getCurrentItem());
                        if (tempr != null) {
                            tempr.setImage("");
                            new DbHelper(this).getRoomRuntimeDao().update(tempr);

                            // After the image is cleared, a fresh instance of this screen is
                            // started on the same floor and page. This instance is finished by
                            // onPause/onStop when it leaves the foreground.
                            Intent intent = new Intent(this, SmartHomeFunctions.class);
                            // These extras are read back by onCreate and TabsCreateShow, so the
                            // new screen shows the same floor and page.
                            intent.putExtra("SelectedRoom", pager.getCurrentItem());
                            intent.putExtra("floorId", tempr.getFloorId());
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code for the gallery pick; the result is matched against it in onActivityResult.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Request code for clearing an image, handled in onActivityResult.
     */
    private static int RESULT_DELETE_IMG = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, including a cancelled pick, so leaving the screen later
        // finishes it again.
        pickingPhoto = false;
        try {
            // A successful pick stores the image URI as a string on the current room and saves it.
            // The page decodes it in FillComponentLayout on its next resume.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();

                if (rooms != null && selectedImage != null) {
                    try {
                        // IMAGE LOAD
                        Room tempr = mSectionsPagerAdapter.rooms.get(pager.getCurrentItem());
                        if (tempr != null) {
                            tempr.setImage(selectedImage.toString());
                            new DbHelper(this).getRoomRuntimeDao().update(tempr);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if (requestCode == RESULT_DELETE_IMG) {
                if(rooms != null){
                    try {
                        // IMAGE DELETE
                        if (rooms != null) {
                            Room tempr = mSectionsPagerAdapter.rooms.get(pager.getCurrentItem());
                            if (tempr != null) {
                                tempr.setImage("");
                                new DbHelper(this).getRoomRuntimeDao().update(tempr);
                                mSectionsPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image in two passes. The first pass reads only the size. The second uses a
     * power-of-two sample size, doubled while both halved sides stay at least requiredSize.
     * Example: 3264x2448 with 800 halves once to 1632x1224, then stops because 612 < 800, so scale
     * is 2.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            // Stops before either side would fall below requiredSize, so a large enough source
            // keeps both decoded sides at or above it.
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The stream is opened again because the bounds pass consumed the first one.
        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);

    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager in step with the action bar tab the user picked.
        pager.setCurrentItem(tab.getPosition());
        Log.e(TAG, "onTabSelected");
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.e(TAG, "onTabUnselected");
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.e(TAG, "onTabReselected");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    @Override
    public void onBackPressed() {
        // After the normal back handling, Home is started with NEW_TASK, CLEAR_TOP and CLEAR_TASK,
        // so back always lands on Home in a fresh task.
        super.onBackPressed();
        Intent sceneIntent = new Intent(this, Home.class);
        sceneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(sceneIntent);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The rooms shown as pages; a position is an index into this list, and the activity reads
         * it to find the current room.
         */
        List<Room> rooms;

        public SectionsPagerAdapter(FragmentManager fm, List<Room> rooms) {
            super(fm);
            this.rooms = rooms;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole floor list plus its own index and looks up its room itself.
            return PlaceholderFragment.newInstance(position, rooms);
        }

        @Override
        public int getCount() {
            if (rooms != null)
                return rooms.size();
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Long names are cut to their first 30 characters: a 42-character name shows
            // characters 0 to 29.
            if (rooms.get(position).getName().length() > 30) // No need for much long string
                return rooms.get(position).getName().substring(0, 30);
            return rooms.get(position).getName();
        }

    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Adapter that notifyDataSetChanged forwards to.
         */
        SmartHomeComponentsListAdapter myListAdapter;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, List<Room> rooms) {
            // The list is stored under key "a" and must be an ArrayList for the cast;
            // TabsCreateShow always passes one.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putSerializable("a", (ArrayList<Room>) rooms);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilt on every resume, so a newly saved image or changed components show when the
            // page returns.
            FillComponentLayout();

        }

        /**
         * Reads the page index and room list from the arguments and hides the image. It shows the
         * room's image decoded at 800 when one is stored, then fills the grid with the room's
         * component UIs.
         */
        private void FillComponentLayout() {
            int roomN = (Integer) getArguments().get(ARG_SECTION_NUMBER);
            ArrayList<Room> rooms = (ArrayList<Room>) getArguments().getSerializable("a");
            ImageView imageRoom = (ImageView) getView().findViewById(R.id.imageViewRoom);
            imageRoom.setVisibility(View.GONE);

            if (rooms.get(roomN).getImage() != null && rooms.get(roomN).getImage().length() > 0)
                try {
                    Bitmap bitmap = decodeUri(SPadMobile.getInstance(), Uri.parse(rooms.get(roomN).getImage()), 800);
                    imageRoom.setImageBitmap(bitmap);
                    imageRoom.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            Vector<IComponentUI> components = rooms.get(roomN).getUIComponents();
            if (getView() != null && components != null) {
                GridLayout grid = (GridLayout) getView().findViewById(R.id.listViewRoomComponents);


                ComponentList.FillLayout(getActivity(), components, grid, false, false);
                return;
            }

        }
        /**
         * Same steps as FillComponentLayout, but looks the room up by page index in the full
         * SPadMobile room list instead of the argument list.
         */
        private void FillComponentLayout2() {
            int roomN = (Integer) getArguments().get(ARG_SECTION_NUMBER);
            ImageView imageRoom = (ImageView) getView().findViewById(R.id.imageViewRoom);
            imageRoom.setVisibility(View.GONE);

            if (SPadMobile.getInstance().GetRooms().get(roomN).getImage() != null && SPadMobile.getInstance().GetRooms().get(roomN).getImage().length() > 0)
                try {
                    Bitmap bitmap = decodeUri(SPadMobile.getInstance(), Uri.parse(SPadMobile.getInstance().GetRooms().get(roomN).getImage()), 800);
                    imageRoom.setImageBitmap(bitmap);
                    imageRoom.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            Vector<IComponentUI> components = SPadMobile.getInstance().GetRooms().get(roomN).getUIComponents();
            if (getView() != null && components != null) {
                GridLayout grid = (GridLayout) getView().findViewById(R.id.listViewRoomComponents);
                ComponentList.FillLayout(getActivity(), components, grid, false, false);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Refills the page so the grid is rebuilt for the new configuration.
            FillComponentLayout();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only inflates the page layout; it is filled later in onResume.
            View rootView = inflater.inflate(R.layout.fragment_smart_home_functions, container, false);
            if (SPadMobile.isEliteMode) {
                RelativeLayout drawer_layout = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
                drawer_layout.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            }

            return rootView;
        }

        public void notifyDataSetChanged() {
            myListAdapter.notifyDataSetChanged();
        }
    }
}
