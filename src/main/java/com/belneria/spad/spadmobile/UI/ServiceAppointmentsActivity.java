/*
 * Lists the user's service appointment requests and lets the user cancel one by swiping it away.
 * GetValues registers for "ServiceAppointmentsRefresh", shows a progress dialog and asks for the
 * appointments shortly afterwards on a timer thread. When the refresh message arrives,
 * MessageReceived rebuilds the list on the UI thread and hides the dialog. InitListView reads the
 * requests from ConciergeManager, shows a placeholder when there are none and wires the swipe
 * handling, which marks each dismissed request with status 4, saves it and asks SPadMobile to
 * delete it.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.ServiceAppointmentRequest;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.ConciergeManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAppointmentsActivity extends ExtendedActionBarActivity implements IMessageListener {

    private static final String TAG = "SPM_ServcApntmntsActvty";
    private RelativeLayout rl_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_appointments_activuty);

        rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);

        // Elite mode swaps in its own background drawable.
        if(SPadMobile.isEliteMode)
            rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));

        // Data is requested before the list is built, so the list first shows what
        // ConciergeManager returns now and is rebuilt when the refresh message arrives.
        GetValues();

        InitListView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list is rebuilt on configuration changes this activity receives, re-applying the
        // width and adapter without sending a new request.
        InitListView();
    }

    /**
     * Replaced on every InitListView call that gets a list; the swipe callback reads this field
     * when a dismiss happens, so it acts on whichever adapter is current then.
     */
    ServicesAppointmentsAdapter adapter;

    private void InitListView()
    {
        final DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
        // Get ListView object from xml
        ListView listView = (ListView) findViewById(R.id.listViewServices);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Fixed width in pixels, written into the list's existing params object.
        params.width = 950;

        List<ServiceAppointmentRequest> serviceAppointmentRequestList = ConciergeManager.GetServiceRequests();
        TextView tv_noServices = (TextView) findViewById(R.id.textViewNoServices);
        // The placeholder starts visible and is hidden only for a non-empty list; for a null list
        // it stays, and any earlier adapter is left in place.
        tv_noServices.setVisibility(View.VISIBLE);
        if(serviceAppointmentRequestList != null)
        {
            if (serviceAppointmentRequestList.size() > 0)
                tv_noServices.setVisibility(View.GONE);

            adapter = new ServicesAppointmentsAdapter(this, serviceAppointmentRequestList);

            // Assign adapter to ListView
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Setting up swipe listeners
        SwipeDismissListViewTouchListener swipeListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row may be swiped away.
                return true;
            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Positions arrive highest first, so removing one item does not shift the
                // positions still to be handled: dismissing rows 5 and 2 removes row 5, then row
                // 2.
                for (int position : reverseSortedPositions) {
                    ServiceAppointmentRequest serviceAppointmentRequest = adapter.getItem(position);
                    // Status 4 is stored in the local database before the request is dropped from
                    // the list and deleted through SPadMobile with a null callback.
                    serviceAppointmentRequest.setStatusId(4);
                    dbHelper.getServiceAppointmentRequestRuntimeDao().update(serviceAppointmentRequest);
                    adapter.remove(serviceAppointmentRequest);
                    SPadMobile.getInstance().DeleteServiceRequest(serviceAppointmentRequest.getServiceAppointmentRequestid(), null);
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnTouchListener(swipeListener);
        // The same swipe listener object handles both touch events and scroll state.
        listView.setOnScrollListener(swipeListener.makeScrollListener());
    }

    private void GetValues()
    {
        Log.i(TAG, "GetValues()");
        Log.i(TAG, "onCreate()->AddMessageListener()");
        // The listener is registered before the request is sent, so the refresh reply has a
        // receiver when it comes back.
        SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ServiceAppointmentsRefresh", this, 0);

        Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();

        Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
        // The progress dialog stays up until the refresh message hides it.
        getInstance().ShowCustomProgressDialog(getInstance(), GetComponentValueTimeout);

        // Request the service appointments shortly after setting up the listener
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SPadMobile.getInstance().GetServiceAppointments();
            }
        };
        Timer timer = new Timer();
        // Runs once, after 50 ms, on the timer's own thread.
        timer.schedule(task, 50);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service_appointments_activuty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refreshScreen) {
            // Refresh repeats the registration, the progress dialog and the delayed request; the
            // list itself changes only when the refresh message arrives.
            GetValues();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void MessageReceived(Message message) {
        try{
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A null message makes the log above throw, which the catch absorbs, and this check then
        // stops the handler. The rebuild is posted to the UI thread because it touches views, and
        // afterwards the refresh key is removed from the communication manager.
        if(message != null && message.getCommand() != null) {
            if(message.getCommand().getCommand().equals("ServiceAppointmentsRefresh")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        InitListView();
                        SPadMobile.getInstance().getCommunicationManager().RemoveKey("ServiceAppointmentsRefresh");
                        getInstance().HideProgressDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
