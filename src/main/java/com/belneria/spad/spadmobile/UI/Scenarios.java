/*
 * Shows the scenario list screen. On creation it hosts a fragment that lays out each scenario's
 * component view in a grid. On every resume it requests fresh scenario values on a background
 * thread and polls a shared status flag until the reply arrives or a timeout passes. It then
 * refreshes the scenario views and hides the progress dialog on the UI thread. Connection status
 * changes invalidate the options menu, so the menu's second item shows an icon for the current
 * connection type, and Back returns to Home in a new task.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belneria.spad.spadmobile.Database.Scenario;
import com.belneria.spad.spadmobile.Helpers.P2PConnectionStatus;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class Scenarios extends ExtendedActionBarActivity {

    private static final String TAG = "SPM_Scenarios";

    private List<Scenario> scenarios;

    private static Scenarios instance;

    private CustomProgressDialog m_CustomProgressDialog = null;
    private Timer CustomProgressDialogCloser;

    public static Scenarios getInstance() {
        if (instance == null) {
            instance = new Scenarios();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so from here on getInstance returns this activity and
        // does not build a new object.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenarios);
        // Only on first creation. After a recreation the fragment manager restores the existing
        // fragment, and adding one again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        // A null list is replaced by an empty one so the isEmpty check cannot throw. An empty list
        // makes Welcome.LoadConfiguration run with true and this screen's name.
        scenarios = SPadMobile.getInstance().GetScenarios();
        if (scenarios == null) {
            scenarios = new ArrayList<Scenario>();
        }
        if (scenarios.isEmpty()) {
            Welcome.LoadConfiguration(true, "Scenarios");
        }
        // Registers this activity for connection status changes, which arrive through
        // ConnectionChanged below.
        ConnectivityManager.AddConnectionStatusListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()->AddSmartHomeDataChangeListenerSchedule()");
        // Runs on every return to the foreground, not just the first, so the schedule registration
        // and the value fetch repeat each time the screen is shown.
        SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
        GetValues();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The progress dialog and the wait loop both use GetComponentValueTimeout as their limit. The
     * UI refresh at the end runs whether or not a reply came, so on timeout the views show
     * whatever values the scenarios already hold.
     */
    private void GetValues() {
        Log.i(TAG, "GetValues()->ShowCustomProgressDialog()");
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPadMobile.getInstance().GetScenariosValues();
                long sDate = new Date().getTime();
                // If GetScenariosValues has already moved the flag away from 2 by the time it
                // returns, the loop is skipped and the UI updates at once.
                if (SPadMobile.lastReqStatsGetScenVals == 2) {
                    // Wait for the scenario values until the response arrives or the timeout passes
                    while (SPadMobile.lastReqStatsGetScenVals == 2 && (new Date().getTime() - sDate <  ExtendedActionBarActivity.GetComponentValueTimeout)) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // UpdateScenarioUIs and HideProgressDialog touch views, so they are posted to the
                // UI thread rather than run on this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SPadMobile.getInstance().UpdateScenarioUIs();
                        ExtendedActionBarActivity.getInstance().HideProgressDialog();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_scenarios, container, false);
            // In elite mode only the background of rl_parent changes; the layout itself is the
            // same in both modes.
            if (SPadMobile.isEliteMode) {
                RelativeLayout rl_parent = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
                rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            }
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // While a connection check is in progress, a message dialog is shown with the duration
            // argument 10 * 1000. The grid is still filled right after.
            if (ConnectivityManager.p2PConnectionCheckingNow) {
                Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
                ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10 * 1000);
            }
            // The grid is rebuilt on each resume and on each configuration change, so it reflects
            // the current scenario list and component UIs.
            FillComponentLayout();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            FillComponentLayout();
        }

        /**
         * Collects only scenarios whose component UI is set, so a scenario without one leaves no
         * cell in the grid. A null list returns before touching the view. getView() is null until
         * onCreateView has returned, and then the list is built but not shown.
         */
        private void FillComponentLayout() {
            List<Scenario> scenarios = SPadMobile.getInstance().GetScenarios();
            if (scenarios == null) return;
            List<IComponentUI> componentUIs = new ArrayList<>();
            for (Scenario scenario : scenarios) {
                if (scenario.getComponentUI() != null) {
                    componentUIs.add(scenario.getComponentUI());
                }
            }
            if (getView() != null) {
                GridLayout listViewRoomComponents = (GridLayout) getView().findViewById(R.id.listViewRoomComponents);
                ComponentList.FillLayout(getActivity(), componentUIs, listViewRoomComponents, true, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scenarios, menu);
        // Only the item at index 1 is changed. For None, the current icon's animation is started
        // if it is animatable, and then the icon is replaced anyway. A status not listed here
        // keeps the icon from the menu resource.
        if (menu != null) {
            if (menu.getItem(1) != null) {
                MenuItem item = menu.getItem(1);
                if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.None) {
                    Drawable drawable =  item.getIcon();
                    if (drawable instanceof Animatable) {
                        ((Animatable)drawable).start();
                    }
                    item.setIcon(getResources().getDrawable(R.drawable.notconnectionnew));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.LocalHost) {
                    item.setIcon(getResources().getDrawable(R.drawable.connected_wifi));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.CloudHost) {
                    item.setIcon(getResources().getDrawable(R.drawable.connected_cloud));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.WebSocket) {
                    item.setIcon(getResources().getDrawable(R.drawable.websocket_on));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.Parse) {
                    item.setIcon(getResources().getDrawable(R.drawable.parseicon));
                } else if (ConnectivityManager.GetConnectionStatus() == P2PConnectionStatus.MQTT) {
                    item.setIcon(getResources().getDrawable(R.drawable.mosquitto));
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is consumed with no action. Refresh starts a connection check, refreshScreen
        // fetches scenario values again, and any other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_refresh) {
            Log.i(TAG, "onOptionsItemSelected(action_refresh)->CheckConnections()");
            ConnectivityManager.CheckConnections(false, false, null);
            return true;
        } else if (id == R.id.action_refreshScreen) {
            GetValues();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Invalidating the menu makes the system call onCreateOptionsMenu again, which picks the icon
     * for the new status. runOnUiThread lets this be called from any thread.
     */
    private void SetConnectionStatusIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
                supportInvalidateOptionsMenu();
            }
        });
    }
    @Override
    public void ConnectionChanged(P2PConnectionStatus status) {
        Log.i(TAG, "ConnectionChanged() P2PConnectionStatus: " + status.toString());
        SetConnectionStatusIcon();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super.onBackPressed finishes this screen, Home starts with NEW_TASK and
        // CLEAR_TASK, so Home becomes the only activity in a fresh task.
        Intent defaultIntent = new Intent(this, Home.class);
        defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(defaultIntent);
    }
}
