/*
 * Shows service receipts stored in the local database as a swipe-enabled list, newest date first.
 * On creation and on the refresh menu item, GetValues registers this activity for the
 * "ServiceReceiptsRefresh" message, shows a progress dialog and asks the app object to fetch
 * receipts on a timer thread. Meanwhile InitListView draws whatever rows the database already
 * holds. When the refresh message arrives, MessageReceived rebuilds the list from the database on
 * the UI thread, removes the message key and hides the dialog. onDestroy unregisters the listener.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.ServiceReceipt;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceReceiptsActivity extends ExtendedActionBarActivity implements IMessageListener {
	public ServiceReceiptsActivity() {
		super();
	}

	/**
	 * A new adapter replaces this one on each InitListView run that gets a query result; the
	 * dismiss callback notifies whichever adapter is current when it fires.
	 */
	ServicesReceiptsAdapter adapter;
	
	private static final String TAG = "SPM_ServceRcptsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// InitListView looks up views in this layout, so the layout must be set before it runs.
		setContentView(R.layout.activity_service_receipts);
		GetValues();
		// Draws the rows already in the database right away; rows fetched by GetValues appear only
		// when the refresh message triggers a second InitListView.
		InitListView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		InitListView();
	}
	
	private void InitListView(){
		DbHelper helper = new DbHelper(SPadMobile.getInstance());
		List<ServiceReceipt> list = null;
		
		try {
			// The query builder's orderBy with false sorts descending, so the latest date comes
			// first; on SQLException the list stays null and any earlier adapter stays on the
			// view.
			list = helper.getServiceReceiptRuntimeDao().queryBuilder().orderBy("date", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	    ListView listview = (ListView) findViewById(R.id.listViewServices);
	    listview.getLayoutParams().width= 950;
	    
		TextView tv = (TextView)findViewById(R.id.textViewNoServices);
		// Visible by default and hidden only when the query returns at least one row, so both a
		// failed query and an empty table show the empty message.
		tv.setVisibility(View.VISIBLE);				

		if(list != null){
		    if(list.size()>0){
		    	tv.setVisibility(View.GONE);
		    }
		    
			adapter = new ServicesReceiptsAdapter(this, list);
	    	listview.setAdapter(adapter);
	    	adapter.notifyDataSetChanged();
		}
		
		// Each call binds a new swipe listener to the list view, replacing the earlier one;
		// canDismiss accepts every row and onDismiss only asks the adapter to redraw.
		SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listview,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                }
                                adapter.notifyDataSetChanged();
                            }

                        });
		listview.setOnTouchListener(touchListener);
		// Setting this scroll listener is required to ensure that during ListView scrolling,
		// we don't look for swipes.
		listview.setOnScrollListener(touchListener.makeScrollListener());
	}
	
	private void GetValues()
	{
		Log.i(TAG, "GetValues");
		Log.i(TAG, "onCreate()->AddMessageListener()");
		// The listener is registered before the fetch is scheduled, so it is in place before the
		// fetch starts and its refresh message can come back.
		SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ServiceReceiptsRefresh", this, 0);
		Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
		SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
		Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
		ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);				
				
		// The fetch runs on the timer's own thread 50 ms later, leaving the UI thread free to show
		// the dialog and the cached list; its result comes back through MessageReceived.
		Timer timer = new Timer();
	    TimerTask doAsyncTask = new TimerTask() {
	        @Override
	        public void run() {
	        	SPadMobile.getInstance().GetServiceReceipts();
	        }
	    };
	    timer.schedule(doAsyncTask, 50);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_service_receipts, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_refreshScreen:
		{
			GetValues();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void MessageReceived(Message message) {

		try{
			// This log line dereferences message before any null check; an exception here is
			// caught, so the guarded test below still runs.
			Log.i(TAG, "MessageReceived(message.command.command: "+ message.getCommand().getCommand()+")");		
		}catch(Exception ex){ex.printStackTrace();}
		
		// Only the receipts refresh command is handled; any other command delivered to this
		// listener is ignored.
		if(message!=null && message.getCommand() != null && message.getCommand().getCommand().equals("ServiceReceiptsRefresh")){
			// runOnUiThread runs the rebuild on the UI thread, where list views may be changed,
			// whichever thread delivered the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InitListView();
					SPadMobile.getInstance().getCommunicationManager().RemoveKey("ServiceReceiptsRefresh");
					ExtendedActionBarActivity.getInstance().HideProgressDialog();
				}
			});
		}
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters so the communication manager stops calling back into this activity once it
		// is destroyed.
		SPadMobile.getInstance().getCommunicationManager().RemoveListener("ServiceReceiptsRefresh", this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
