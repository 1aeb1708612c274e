/*
 * Shows the locally stored services as a grid sorted by title, with a column count chosen from
 * device type and orientation, and links to the appointments and receipts screens. Refreshing
 * works like the receipts screen. GetValues registers for "ServicesRefresh", shows a progress
 * dialog and schedules GetServices on a timer thread, while InitListView draws the cached rows at
 * once. MessageReceived then redraws from the database on the UI thread, removes the key and hides
 * the dialog. onResume shows a wait dialog while a connection check is running, and back
 * navigation returns to Home.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Service;
import com.belneria.spad.spadmobile.DisplayUtils;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServicesActivity extends ExtendedActionBarActivity implements IMessageListener {
	
	public ServicesActivity() {
		super();
	}

	ServicesAdapter adapter;
	
	private static final String TAG = "SPM_ServicesActivity";
	private RelativeLayout rl_parent;
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_services);
			
			rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
			
			// In elite mode the parent layout gets the elite background; otherwise the layout's
			// own background is kept.
			if(SPadMobile.isEliteMode)
				rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
			
			GetValues();
			// Runs after GetValues, so cached rows appear while the fetch is still pending.
			InitListView();
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Recomputes the column count as well as reloading the data, since the count depends on
		// the current orientation.
		InitListView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_services, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_refreshScreen) {
			GetValues();
			return true;
		}

		// Both navigation items start their screens with FLAG_ACTIVITY_NEW_TASK and return true to
		// mark the item handled; any other item falls through to the base class.
		if(id == R.id.action_calendar){
			Intent intent = new Intent(ServicesActivity.this, ServiceAppointmentsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			return true;
		}

		if(id == R.id.action_receipts){
			Intent intent = new Intent(ServicesActivity.this, ServiceReceiptsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void GetValues()
	{
		Log.i(TAG, "GetValues");
		Log.i(TAG, "onCreate()->AddMessageListener()");
		SPadMobile.getInstance().getCommunicationManager().AddMessageListener("ServicesRefresh", this, 0);
		Log.i(TAG, "GetValues()->AddSmartHomeDataChangeListenerSchedule()");
		SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
		Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
		ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);				
				
		// The fetch runs on the timer's thread 50 ms later; its result reaches the grid only
		// through MessageReceived.
		Timer timer = new Timer();
	    TimerTask doAsyncTask = new TimerTask() {
	        @Override
	        public void run() {
	        	SPadMobile.getInstance().GetServices();
	        }
	    };
	    timer.schedule(doAsyncTask, 50);
	}
	
	private void InitListView(){
		DbHelper helper = new DbHelper(SPadMobile.getInstance());
		
		GridView listview = (GridView) findViewById(R.id.listViewServices);
		
		Configuration config = getResources().getConfiguration();
		// Phone portrait gives 1 column, tablet portrait 2, phone landscape 2 and tablet landscape
		// 3; every branch overwrites this starting value.
		int columns = 2;
		
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			if(DisplayUtils.isTablet(SPadMobile.getInstance())){
				columns = 2;
			}
			else{
				columns = 1;
			}
		}
		else{
			if(DisplayUtils.isTablet(SPadMobile.getInstance())){
				columns = 3;
			}
			else{
				columns = 2;
			}
		}
		
		listview.setNumColumns(columns);
		
		List<Service> list = null;
		
		try {
			// orderBy with true sorts by title ascending; on SQLException the list stays null.
			list = helper.getServiceRuntimeDao().queryBuilder().orderBy("title", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    

		TextView tv = (TextView)findViewById(R.id.textViewNoServices);
		// Visible by default and hidden only when at least one service row is returned.
		tv.setVisibility(View.VISIBLE);
		
		// When the query fails, the grid keeps whatever adapter it already had.
		if(list != null)
		{
		    if(list.size()>0){
		    	tv.setVisibility(View.GONE);
		    }
			
		    adapter = new ServicesAdapter(this, list);
	    	listview.setAdapter(adapter);
	    	adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void MessageReceived(Message message) {
		
		try{
			// This log line dereferences message before the null checks; the catch lets the
			// guarded test below still run.
			Log.i(TAG, "MessageReceived(message.command.command: "+ message.getCommand().getCommand()+")");		
		}catch(Exception ex){ex.printStackTrace();}
		
		if(message!=null && message.getCommand() != null && message.getCommand().getCommand().equals("ServicesRefresh")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InitListView();
					SPadMobile.getInstance().getCommunicationManager().RemoveKey("ServicesRefresh");
					ExtendedActionBarActivity.getInstance().HideProgressDialog();
				}
			});
		}
	}	
	
    @Override
    protected void onResume() {
        super.onResume(); 

        // While the connectivity manager reports a peer-to-peer check in progress, a wait message
        // dialog is shown on every resume, passing 10000 as its last argument; nothing is shown
        // otherwise.
        if(ConnectivityManager.p2PConnectionCheckingNow)
		{
			Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
			ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("",ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad),10000);
		}	
    }	
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

    @Override
    protected void onStop(){
    	super.onStop();    	
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed finishes this activity, then Home is started with CLEAR_TOP, so if
    	// Home is already in the task the activities above it are closed.
    	super.onBackPressed();    	
    	
    	Intent nextActivity = new Intent(ServicesActivity.this, Home.class);
    	nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);    	
    	startActivity(nextActivity);
    }
}
