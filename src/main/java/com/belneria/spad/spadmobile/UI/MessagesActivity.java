/*
 * Lists stored messages in two swipeable tabs, inbox and outbox, each page being a
 * PlaceholderFragment that reads rows from the message DAO. onCreate registers the activity as a
 * "MessagesRefresh" listener, builds action-bar tabs that stay in step with the ViewPager, and
 * calls GetValues. GetValues shows a progress dialog and, after 50 ms, asks for contacts and
 * messages. When a "MessagesRefresh" message arrives, every PlaceholderFragment rebuilds its list
 * on the UI thread and the dialog is hidden; "Delete all" triggers this same path by posting that
 * message itself. The static instance fields let the adapter and fragments reach the current
 * activity.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.belneria.spad.spadmobile.Command;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesActivity extends ExtendedActionBarActivity implements IMessageListener, ActionBar.TabListener

{
    private static final String TAG = "SPM_MessagesActivity";
    /**
     * Set in onCreate and read through instance(). The list adapter and fragments use it as the
     * Context for intents and to post work with runOnUiThread.
     */
    static MessagesActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        // The latest created activity is recorded, so the static reference never keeps a
        // destroyed one.
        instance = this;

        Log.i(TAG, "onCreate()->AddMessageListener()");
        // This registration under the "MessagesRefresh" key is what routes refresh messages to
        // MessageReceived. onDestroy removes it under the same key.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("MessagesRefresh", this, 0);

        final ActionBar actionBar = this.getSupportActionBar();
        // Tab navigation mode is set before the loop below adds tabs, so those tabs are shown in
        // the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // A swipe selects the matching tab, and onTabSelected moves the pager when a tab is
        // clicked, so the two stay in step both ways.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        GetValues();
    }

    public static MessagesActivity instance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // With no configured account, every resume starts Welcome. FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing Welcome in the task forward instead of stacking another one.
        if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            Intent welcomeIntent = new Intent(MessagesActivity.instance(), Welcome.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(welcomeIntent);
        }

        // While a peer-to-peer connection check is running, a wait dialog is shown with 10000
        // passed as its timeout.
        if (ConnectivityManager.p2PConnectionCheckingNow) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            String waitMessage = ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad);
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", waitMessage, 10000);
        }
    }

    /**
     * The progress dialog goes up first and is closed by MessageReceived when a "MessagesRefresh"
     * message arrives. GetContacts and GetMessages run on the Timer's background thread after 50
     * ms, not on the UI thread. Each call creates its own Timer.
     */
    private void GetValues() {
        Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();

        Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), GetComponentValueTimeout);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SPadMobile.getInstance().GetContacts();
                SPadMobile.getInstance().GetMessages();
            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        if (id == R.id.action_refreshScreen){

            // Refresh repeats the whole fetch, progress dialog included.
            GetValues();
            return true;
        }

        if (id == R.id.action_new) {
            Intent sendIntent = new Intent(instance, MessageNew.class);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance().startActivity(sendIntent);
            return true;
        }

        if(id == R.id.action_delete_all){
            // Deleting asks for confirmation first; "no" just closes the dialog. On "yes", rows
            // are not removed from the database. They get status 4, which both tab queries skip,
            // so they vanish from inbox and outbox alike.
            new AlertDialog.Builder(ExtendedActionBarActivity.getInstance())
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.areyousure_delete_all_message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
                            try {
                                // This matches every row whose status is not already 4, across
                                // both inbox and outbox.
                                List<Message> messagesList = dbHelper.getMessageRuntimeDao().queryBuilder()
                                        .orderBy("date", false).where()
                                        .ne("status", 4).query();

                                if (messagesList != null) {
                                    for (Message message : messagesList) {
                                        message.setStatus(4);
                                        dbHelper.getMessageRuntimeDao().update(message);
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // Builds a refresh message addressed from and to "this", with id and
                            // command set to "MessagesRefresh" to match the key registered in
                            // onCreate. It is handed to the communication manager as JSON with the
                            // current time, the same entry point used for received text.
                            com.belneria.spad.spadmobile.Message refreshMessage = new com.belneria.spad.spadmobile.Message();
                            refreshMessage.setCloud(false);
                            refreshMessage.setFrom("this");
                            refreshMessage.setTo("this");
                            refreshMessage.setId("MessagesRefresh");
                            Command command = new Command();
                            command.setCommand("MessagesRefresh");
                            command.setValue("-");
                            refreshMessage.setCommand(command);
                            SPadMobile.getInstance().getCommunicationManager().MessageReceived("this", refreshMessage.getJSON().toString(), DateTimeUtils.getDateTime(new Date()));
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void MessageReceived(com.belneria.spad.spadmobile.Message message) {

        try {
            // Logging is kept apart from the check below. A null message or command throws here
            // and is only printed, and the null checks below then skip the refresh.
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(message != null && message.getCommand() != null && message.getCommand().getCommand().equals("MessagesRefresh")){
            // Rebuilding is posted with runOnUiThread because list views may only be changed on
            // the UI thread.
            instance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only PlaceholderFragments currently held by the fragment manager are
                    // rebuilt. One whose view has not been created yet returns early in
                    // InitListView.
                    for (Fragment fragment : getSupportFragmentManager().getFragments())
                        if (fragment instanceof PlaceholderFragment) ((PlaceholderFragment) fragment).InitListView();
                    ExtendedActionBarActivity.getInstance().HideProgressDialog();
                }
            });
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * These hold the cached inbox and outbox fragments that getItem returns.
         */
        PlaceholderFragment inbox;
        PlaceholderFragment outbox;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions 0 and 1 are created once and cached, so later getItem calls return the
            // same fragments. Any other position gets a new fragment on every call.
            if(position == 0) {
                if (inbox == null) {
                    // The section number is position + 1: position 0 gives 1 (inbox) and position
                    // 1 gives 2 (outbox). InitListView treats any value other than 2 as inbox.
                    inbox = PlaceholderFragment.newInstance(position + 1);
                }
                return inbox;
            }else if(position == 1) {
                if(outbox == null) {
                    outbox = PlaceholderFragment.newInstance(position + 1);
                }
                return outbox;
            }

            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs the onCreate loop adds.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the default locale. A position other than 0 or 1 returns
            // null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.inbox).toUpperCase(l);
                case 1:
                    return getString(R.string.outbox).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * One list page. The section-number argument picks inbox or outbox, and rootView is kept so
     * the list can be rebuilt after the view exists.
     */
    public static class PlaceholderFragment extends Fragment implements IMessageListener {
        private static final String ARG_SECTION_NUMBER = "section_number";

        MessagesListAdapter adapter;
        View rootView;

        /**
         * Holds the fragment whose view was created most recently, so with two pages it points at
         * whichever page was inflated last.
         */
        static PlaceholderFragment instance;

        /**
         * The section number goes into the arguments Bundle, which Android restores when it
         * re-creates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public void Refresh(){
            InitListView();
        }

        /**
         * Every call runs the query again and attaches a new adapter and swipe listener. Before
         * onCreateView has set rootView, it does nothing.
         */
        private void InitListView(){
            if(rootView == null){return;}

            final DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
            ListView listView = (ListView) rootView.findViewById(R.id.listViewMessages);
            listView.getLayoutParams().width = 950;

            List<Message> messages = null;
            try {
                 // A value of 2 sets isInbox false, so the query asks for isOutBox = true. Any
                 // other value asks for isOutBox = false. In both cases, status-4 rows are
                 // excluded and the newest date comes first.
                 int value = (Integer)getArguments().get(ARG_SECTION_NUMBER);
                 boolean isInbox = (value != 2);

                 messages = dbHelper.getMessageRuntimeDao().queryBuilder()
                        .orderBy("date",false).where()
                        .eq("isOutBox", !isInbox).and()
                        .ne("status", 4).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            final TextView nomessagesTextView = (TextView) rootView.findViewById(R.id.textViewNoMessage);
            // The "no messages" label is visible by default and hidden only when rows came back.
            // If the query failed, messages stays null, the label stays visible, and the list
            // keeps its previous adapter.
            nomessagesTextView.setVisibility(View.VISIBLE);

            if (messages != null) {
                if(messages.size() > 0) {
                    nomessagesTextView.setVisibility(View.GONE);
                }
                adapter = new MessagesListAdapter(MessagesActivity.instance, messages);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            // Any row can be swiped away. A swiped row is saved with status 4 and removed from the
            // adapter. Positions arrive sorted high to low, so removing, say, 5 before 2 keeps
            // position 2 pointing at the right row.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    for (int position : reverseSortedPositions) {
                        Message message = adapter.getItem(position);
                        message.setStatus(4);
                        dbHelper.getMessageRuntimeDao().update(message);
                        adapter.remove(message);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            listView.setOnTouchListener(touchListener);
            listView.setOnScrollListener(touchListener.makeScrollListener());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            instance = this;
            rootView = inflater.inflate(R.layout.fragment_messages, container, false);
            // Elite mode swaps in a different background on the root layout.
            if (SPadMobile.isEliteMode) {
                RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
                layout.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            }

            // rootView is assigned just above this call. Without it, InitListView would return
            // before building the list.
            InitListView();

            return rootView;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void MessageReceived(com.belneria.spad.spadmobile.Message message) {

            try {
                Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This applies the same filter as the activity's MessageReceived, but rebuilds only
            // this fragment's list.
            if(message != null && message.getCommand() != null && message.getCommand().getCommand().equals("MessagesRefresh")){
                MessagesActivity.instance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InitListView();
                        ExtendedActionBarActivity.getInstance().HideProgressDialog();
                    }
                });
            }
        }
    }

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes the listener registered in onCreate, under the same key.
        SPadMobile.getInstance().getCommunicationManager().RemoveListener("MessagesRefresh", this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Home is started. NEW_TASK combined with CLEAR_TASK
        // clears the task's existing activities first, so Home becomes the task's root.
        super.onBackPressed();
        Intent i = new Intent(this, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

}
