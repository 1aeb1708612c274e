/*
 * Screen that lists stored call logs from newest to oldest. Rows can be removed one by one with a
 * swipe, or all at once from the menu after a confirmation dialog. Opening the screen cancels all
 * pending notifications. The nested fragment reads the list through DbHelper and rebuilds its
 * adapter on every refresh. Pressing back opens Home in a cleared task.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Managers.MyNotificationService;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.List;

public class CallLog extends ExtendedActionBarActivity {

    /**
     * Fragment that the delete-all confirmation refreshes; it can be null if none was found after
     * a recreation.
     */
    PlaceholderFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_log);

        if (getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // The fragment is only created on a first start. After a recreation the restored fragment
        // is taken into this field, so the delete-all handler refreshes it.
        if (savedInstanceState == null) {

            fragment = new PlaceholderFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else
            fragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);

        MyNotificationService.getMyNotificationService().NotfyCancelAll();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_call_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_delete_all){

            // Only the positive button deletes. It removes every call log row from the database
            // and then reloads the fragment's list, so the empty-list text appears.
            new AlertDialog.Builder(getInstance())
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.areyousure_delete_all_notify)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
                            dbHelper.deleteAllCallLog();

                            if (fragment != null)
                                fragment.Refresh();
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        // super finishes this activity first. Home then starts with NEW_TASK and CLEAR_TASK, which
        // clear the task, so back from Home does not return here.
        super.onBackPressed();
        Intent intent = new Intent(CallLog.this, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        View rootView;
        CallLogListAdapter adapter;

        /**
         * Reloads the whole list from the database. Before the fragment's view exists it does
         * nothing.
         */
        public void Refresh(){
            InitListView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_call_log, container, false);

            // Elite mode only swaps the background drawable of the fragment's root layout.
            if (SPadMobile.isEliteMode){
                rootView.findViewById(R.id.rl_parent).setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            }

            InitListView();

            return rootView;

        }


        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * Queries all call logs ordered by "date" in descending order, because ORMLite's orderBy
         * takes an ascending flag and it is false here. It then binds them through a new
         * CallLogListAdapter and attaches a new swipe listener each time.
         */
        private void InitListView(){

            if (rootView == null)
                return;

            final DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());

            final ListView listViewCallLog = (ListView) rootView.findViewById(R.id.listViewCallLog);

            List<com.belneria.spad.spadmobile.Database.CallLog> callLogs = null;

            // If the query throws, callLogs stays null: no adapter is set, and the "no call" text
            // stays visible.
            try {

                callLogs = dbHelper.getCallLogRuntimeDao().queryBuilder().orderBy("date",false).query();

            } catch (SQLException e) {
                e.printStackTrace();
            }

            final TextView textViewNoCall = (TextView) rootView.findViewById(R.id.textViewNoCall);

            // The "no call" text is visible by default and is hidden only when at least one log
            // was loaded.
            textViewNoCall.setVisibility(View.VISIBLE);

            if (callLogs != null){

                if (callLogs.size()>0){
                    textViewNoCall.setVisibility(View.GONE);
                }

                adapter = new CallLogListAdapter(getActivity(), callLogs);

                listViewCallLog.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            }

            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            listViewCallLog,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    // Every row can be swiped away.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Positions arrive from highest to lowest, so removing one row
                                    // does not shift the index of the rows still to be removed.
                                    // Each log is deleted from the database before it leaves the
                                    // adapter.
                                    for (int position : reverseSortedPositions) {

                                        com.belneria.spad.spadmobile.Database.CallLog callLog= adapter.getItem(position);

                                        dbHelper.getCallLogRuntimeDao().delete(callLog);

                                        adapter.remove(callLog);

                                    }
                                    // The list is told of the change once, after all removals.
                                    adapter.notifyDataSetChanged();
                                }
                            });
            listViewCallLog.setOnTouchListener(touchListener);
            // The scroll listener from the same touch listener keeps swipes from starting while
            // the list scrolls.
            listViewCallLog.setOnScrollListener(touchListener.makeScrollListener());

        }

    }
}
