/*
 * Shows the device's notification history, merging locally stored entries with ones fetched from a
 * cloud service. onCreate first handles a push payload from the launch intent: a
 * ConfigurationUpdate command hands off to Welcome, and any other command is saved locally. The
 * embedded fragment then loads the list in steps: it requests the device's notifications, stages
 * unseen ones in a static map, inserts them into the database, and rebuilds the list from the
 * database newest first. Swipe-to-refresh repeats the fetch, swiping a row deletes it, and the
 * delete-all menu wipes the database and asks the server to do the same.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belneria.spad.spadmobile.Cloud.CloudServiceCall;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.Enum.NotificationType;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.Managers.ConnectivityManager;
import com.belneria.spad.spadmobile.Managers.MyNotificationService;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends ExtendedActionBarActivity {

    private static final String TAG = "SPM_NotificationList";
    private FrameLayout container;
    /**
     * Set only on a fresh start, so after the activity is recreated it stays null and
     * AsyncDeleteAll skips its list refresh.
     */
    PlaceholderFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        container = (FrameLayout) findViewById(R.id.container);
        if (SPadMobile.isEliteMode) {
            container.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The "message" extra holds JSON whose "Message" field is itself a JSON string
                // carrying "Notification" and "Command". Missing extras or keys throw and are
                // caught below, so a plain launch skips straight to showing the list.
                String notifyMessage = new JSONObject(new JSONObject(getIntent().getExtras().getString("message")).getString("Message")).getString("Notification");
                String command = new JSONObject(new JSONObject(getIntent().getExtras().getString("message")).getString("Message")).getString("Command");
                Log.i(TAG, "notify message: " + notifyMessage + ", command: " + command);
                // Returning here skips fragment setup, because this activity finishes as soon as
                // Welcome is started.
                if (command.equals("ConfigurationUpdate")){
                    Welcome.configurationUpdateIntent = true;
                    Intent it = new Intent(this, Welcome.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    finish();
                    return;
                }
                else {
                    // Alert is the default: "SecurityNotification" maps to SecuritySystemInfo,
                    // "NotAnsweredCall" to MissedCall, and any other command stays
                    // SecuritySystemAlert.
                    NotificationType notificationType = NotificationType.SecuritySystemAlert;
                    if (command.equals("SecurityNotification"))
                        notificationType = NotificationType.SecuritySystemInfo;
                    else if (command.equals("NotAnsweredCall"))
                        notificationType = NotificationType.MissedCall;

                    // The entry is stored with the header "Local" and the current time, before the
                    // fragment loads, so it appears in the first list query.
                    SPadMobile.getInstance().GetNotificationManager().NotificationSaveDatabase("Local", notifyMessage, new Date(), notificationType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On recreation the FragmentManager restores the existing fragment, so adding another
        // would stack a duplicate in the container.
        if (savedInstanceState == null) {
            Log.e(TAG,"PlaceholderFragment");
            fragment = new PlaceholderFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
        // Runs on every creation, whether or not a payload was handled.
        MyNotificationService.getMyNotificationService().NotfyCancelAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete-all asks for confirmation first; the work runs only from the positive button.
        if (item.getItemId() == R.id.action_delete_all) {
            new AlertDialog.Builder(getInstance())
                    .setTitle(R.string.are_you_sure)
                    .setMessage(R.string.areyousure_delete_all_notify)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncDeleteAll().executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("NotificationList AsyncDeleteAll"), new Void[]{});
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            return true;
        }else {

            // Any other item, including the home/up button, opens Home as a new task before
            // passing the item to the superclass.
            Intent it = new Intent(getApplicationContext(), Home.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a progress dialog on the UI thread, clears the local table and sends the server delete
     * request in the background, then refreshes the list. The dialog is hidden only by the server
     * callback, not by onPostExecute.
     */
    public class AsyncDeleteAll extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getInstance().showProgressAccountDelete(
                    getResources().getString(R.string.please_wait),
                    getResources().getString(R.string.please_wait),
                    NotificationList.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Local rows go first, so the refresh in onPostExecute already reads an empty table.
            new DbHelper(SPadMobile.getInstance()).deleteAllNotifications();

            getAllDeleteNotifications(new IVolleyResponseListener() {
                @Override
                public void onResponse(String response) {
                    getInstance().hideProgressAccountDelete();
                    Log.e(TAG, "response DeleteAll : "+response);
                }

                @Override
                public void onErrorResponse(String response) {
                    getInstance().hideProgressAccountDelete();
                    Log.e(TAG, "onErrorResponse DeleteAll : "+response);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The field is null after the activity was recreated, which leaves the old list on
            // screen.
            if (fragment != null) {
                fragment.Refresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no accounts configured the screen cannot be used, so Welcome is brought up with
        // CLEAR_TOP.
        if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
            Intent intentWelcome = new Intent(getInstance(), Welcome.class);
            startActivity(intentWelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // While a peer-connection check is in progress, a wait dialog is shown on top of this
        // screen.
        if (ConnectivityManager.p2PConnectionCheckingNow) {
            Log.i(TAG, "CheckConnections()->showCustomProgressMessageDialog()");
            ExtendedActionBarActivity.getInstance().showCustomProgressMessageDialog("", ExtendedActionBarActivity.getInstance().getResources().getString(R.string.please_wait_accessing_to_spad), 10000);
        }
    }

    @Override
    public void onBackPressed() {
        // After the superclass finishes this activity, Home is started with CLEAR_TASK, so back
        // always lands on a fresh Home.
        super.onBackPressed();
        Intent it = new Intent(this, Home.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
    }

    /**
     * The list, the swipe layout, the DAO and the pending map are static, so every instance of
     * this fragment shares them and a newly created view replaces the swipe layout reference for
     * all.
     */
    public static class PlaceholderFragment extends Fragment {

        View rootView;
        ListView customListView;
        NotificationListAdapter adapter;
        static SwipeRefreshLayout swipeRefreshLayout;
        TextView textViewNoNotification;
        /**
         * Created once when the class loads; the DAO below is obtained from this same helper.
         */
        static DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
        /**
         * Holds the last database query result; it stays null until the first query and is
         * replaced, not changed in place, by each reload.
         */
        private static List<Notification> notifications = null;
        /**
         * Server notifications not yet inserted, keyed by id. An entry is removed only after its
         * insert succeeds, so failed inserts are retried on the next save call.
         */
        private static Map<String, Notification> map = new HashMap<String, Notification>();
        private static RuntimeExceptionDao<Notification, String> notificationRuntimeDao = dbHelper.getNotificationRuntimeDao();

        /**
         * Re-runs the whole setup, so the refresh and swipe listeners are registered again as
         * well.
         */
        public void Refresh() {
            InitListView();
        }

        /**
         * Does nothing before onCreateView has inflated rootView; the empty-list message starts
         * visible until a load decides.
         */
        public void InitialComponents() {
            if (rootView == null)
                return;
            customListView = (ListView) rootView.findViewById(R.id.listViewNotifications);
            textViewNoNotification = (TextView) rootView.findViewById(R.id.textViewNoNotification);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipelayout1);
            textViewNoNotification.setVisibility(View.VISIBLE);
        }

        /**
         * Needs the views found by InitialComponents. It starts the load task and then wires
         * swipe-to-refresh and swipe-to-delete on the list.
         */
        private void InitListView() {
            textViewNoNotification.setVisibility(View.GONE);
            new NotfyListAsynctask().executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR("NotificationList NotfyListAsynctask"), new Void[]{});
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            Log.e(TAG, "onRefresh");
                            // Refresh saves any new server items, reloads from the database and
                            // cancels posted notifications. The spinner is stopped on both paths,
                            // even when parsing throws.
                            NotificationList.getAllMyNotifications(new IVolleyResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e(TAG, "onResponse " + response);
                                    try {
                                        NotifySaveOrNotSave(response);
                                        GetNotifications();
                                        MyNotificationService.getMyNotificationService().NotfyCancelAll();
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse Error 1 : " + e.getMessage());
                                    }
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                @Override
                                public void onErrorResponse(String response) {
                                    Log.e(TAG, "onErrorResponse " + response);
                                    Log.e(TAG, "NOT ITEM onErrorResponse");
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
            );

            // Every row may be swiped away.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                    customListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                public boolean canDismiss(int position) {
                    return true;
                }

                public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                    getInstance().showCustomProgressMessageDialog("", "Bildirim Siliniyor..", 5000);

                    // Positions arrive sorted in descending order, so removing a higher position
                    // first leaves the lower ones still pointing at the right items.
                    for (int position : reverseSortedPositions) {
                        final Notification notification = adapter.getItem(position);
                        // Ids shorter than 8 characters are only deleted from the database. Longer
                        // ids, which are server "_id" values, also trigger a server delete
                        // request.
                        Log.e(TAG, "--ID " + notification.getId());
                        // Yerel Sil
                        if (notification.getId().length() < 8) {
                            try {
                                DeleteBuilder<Notification, String> deleteBuilder = dbHelper.getNotificationRuntimeDao().deleteBuilder();
                                deleteBuilder.where().eq("id", notification.getId());
                                deleteBuilder.delete();

                                // The adapter wraps the shared notifications list, so this removal
                                // also drops the item from that list and from the adapter's own
                                // view of it.
                                adapter.remove(notification);
                                if (adapter.getCount() <= 0) {
                                    textViewNoNotification.setVisibility(View.VISIBLE);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // Uzaktan Sil
                        else {
                            // The thread only posts back to the UI thread, so the request start,
                            // the database delete and the adapter change all run there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The server result is only logged. The local row is
                                            // deleted right after, whether or not the server
                                            // delete succeeds.
                                            getDeleteMyNotifications(new IVolleyResponseListener() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.e(TAG, "Selected Notification Deleted. : " + notification.getId());
                                                }

                                                @Override
                                                public void onErrorResponse(String response) {
                                                    Log.e(TAG, "Selected Notification Not Deleted. : " + notification.getId());
                                                }
                                            }, notification.getId());

                                            try {
                                                DeleteBuilder<Notification, String> deleteBuilder = dbHelper.getNotificationRuntimeDao().deleteBuilder();
                                                deleteBuilder.where().eq("id", notification.getId());
                                                deleteBuilder.delete();

                                                adapter.remove(notification);
                                                if (adapter.getCount() <= 0) {
                                                    textViewNoNotification.setVisibility(View.VISIBLE);
                                                }
                                            } catch (SQLException e) {
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    // Remote deletions are posted and run after this call; adapter.remove notifies
                    // the list again when they do.
                    adapter.notifyDataSetChanged();
                }
            });

            // The scroll listener from the same object is registered as well as the touch
            // listener.
            customListView.setOnTouchListener(touchListener);
            customListView.setOnScrollListener(touchListener.makeScrollListener());
        }

        /**
         * When nothing has been loaded yet (null list), the message is hidden rather than shown.
         */
        public void TextViewCheck() {
            if (notifications != null && notifications.size() <= 0) {
                textViewNoNotification.setVisibility(View.VISIBLE);
            } else {
                textViewNoNotification.setVisibility(View.GONE);
            }
        }

        /**
         * doInBackground only starts the cloud request, so onPostExecute may run before the reply
         * arrives. The list first shows database content, and the reply callback reloads it once
         * new items are saved.
         */
        public class NotfyListAsynctask extends AsyncTask<Void, Void, Void> {
            public NotfyListAsynctask() {
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                getInstance().showCustomProgressMessageDialog(getInstance().getResources().getString(R.string.please_wait), getInstance().getResources().getString(R.string.please_wait_notify), 5000);
                getAllMyNotifications(new IVolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse " + response);
                        try {
                            NotifySaveOrNotSave(response);
                            GetNotifications();
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse Error : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(String response) {
                        Log.e(TAG, "onErrorResponse " + response);
                        // On failure, the only action besides logging is stopping the refresh
                        // spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // UI Thread
                getInstance().HideProgressDialog();
                // Shows whatever the database already holds without waiting for the server reply.
                GetNotifications();
            }
        }

        /**
         * Reloads the stored list newest first, then walks the server array. Each item whose "_id"
         * matches no row becomes a staged Notification with header "Firebase", its "body" as
         * detail, and "date" parsed as yyyy-MM-dd HH:mm:ss. A date that fails to parse throws and
         * stops the rest of the loop; an empty array is only logged.
         */
        private static void NotificationParse(String myJSON) throws JSONException, ParseException, SQLException {
            QueryBuilder<Notification, String> builder = dbHelper.getNotificationRuntimeDao().queryBuilder();
            builder.orderBy("date", false);

            notifications = builder.query();

            if (myJSON != null) {
                JSONArray jsonArray = new JSONArray(myJSON);
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Existence is checked with one query per item, by id.
                        int count = dbHelper.getNotificationRuntimeDao().queryBuilder().where().eq("id", jsonObject.get("_id").toString()).query().size();

                        if (count == 0) {
                            Log.e(TAG, "Map Saved.");
                            Notification item = new Notification();
                            item.setId(jsonObject.get("_id").toString());
                            item.setHeader("Firebase");
                            item.setDetail(jsonObject.get("body").toString());
                            item.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(jsonObject.get("date").toString()));
                            // Keyed by id, so an id repeated in one response, or seen again before
                            // being saved, is staged only once.
                            map.put(item.getId(), item);
                        }
                    }
                } else {
                    Log.e(TAG, "Parse ELSE");
                }
            }
        }

        /**
         * A null response skips parsing but still retries any entries left pending in the map.
         */
        public static void NotifySaveOrNotSave(String myJSON) throws JSONException, ParseException, SQLException {
            Log.e(TAG, "NotifySaveOrNotSave()");
            if (myJSON != null) {
                NotificationParse(myJSON);
            }

            // The entries are copied first, so removing from the map inside the loop does not
            // break the iteration.
            ArrayList<Map.Entry<String, Notification>> list = new ArrayList<>();
            list.addAll(map.entrySet());

            for (Map.Entry<String, Notification> entry : list) {
                String key = entry.getKey();
                Notification item = entry.getValue();
                // create returns the number of rows inserted; with 0 the entry stays staged for a
                // later call.
                if (notificationRuntimeDao.create(item) > 0) {
                    Log.e(TAG, "Saved.");
                    map.remove(key);
                } else {
                    Log.e(TAG, "Not Saved.");
                }
            }
        }

        /**
         * Replaces the shared list with a fresh newest-first query and builds a new adapter over
         * it. If the query throws, the previous list is kept.
         */
        public void GetNotifications() {
            try {
                notifications = dbHelper.getNotificationRuntimeDao().queryBuilder().orderBy("date", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "tablo say\u0131 : " + notifications.size());

            if (notifications != null) {
                if (notifications.size() > 0) {
                    Log.e(TAG, "if geldi");
                    textViewNoNotification.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "else geldi");
                    textViewNoNotification.setVisibility(View.VISIBLE);
                }
                // Once detached, the fragment has no activity to build an adapter with, so only
                // the empty-message state is updated.
                if (getActivity() != null) {
                    adapter = new NotificationListAdapter(getActivity(), notifications);
                    customListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated without attaching, as a fragment view must be; the container only supplies
            // layout parameters.
            rootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
            if (SPadMobile.isEliteMode) {
                rootView.findViewById(R.id.rl_parent).setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            }
            // The order matters: InitListView reads the views that InitialComponents looks up.
            InitialComponents();
            InitListView();
            return rootView;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sends {"deviceId": <device uuid>} to the fetch endpoint. If building the body throws, the
     * exception is only printed and the listener is never called.
     */
    private static void getAllMyNotifications(IVolleyResponseListener responseListener) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", DeviceIdUtils.getDeviceUuid());
            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_GetAllMyNotifications, json.toString(), responseListener, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same device-id body as the fetch, but sent to the endpoint that deletes all of this device's
     * notifications.
     */
    private static void getAllDeleteNotifications(IVolleyResponseListener responseListener) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", DeviceIdUtils.getDeviceUuid());
            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_GetDeleteMyAllNotifications, json.toString(), responseListener, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies the single notification by "notifyId" instead of by device.
     */
    private static void getDeleteMyNotifications(IVolleyResponseListener responseListener, String notificationId) {
        try {
            JSONObject json = new JSONObject();
            json.put("notifyId", notificationId);
            CloudServiceCall.cloudRequestCall(CloudServiceCall.SERVICE_URI_GetDeleteThisNotification, json.toString(), responseListener, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
