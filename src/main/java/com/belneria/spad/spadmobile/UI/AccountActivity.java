/*
 * Lets the user edit one stored SpadAccount: its name, its icon, its notification and call toggles
 * and its notification ringtone. Every handler reads and writes the account at the shared index
 * from getCurrentSpadPosOfList in the SPadMobile singleton, so that index must point at the
 * account being edited before this screen opens. The "from" intent extra ("Welcome" or
 * "NavDrawer") decides which controls are shown and what the OK button does. Deletion runs in
 * AsyncAccountDelete on the app's pool executor, and the ringtone picker's answer comes back
 * through onActivityResult under request code 479.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belneria.spad.spadmobile.Cloud.MyFirebaseMessagingService;
import com.belneria.spad.spadmobile.Enum.KnxMode;
import com.belneria.spad.spadmobile.IVolleyResponseListener;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Services.MQTTService;
import com.belneria.spad.spadmobile.Welcome;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;

import static com.belneria.spad.spadmobile.SPadMobile.StateSIP;
import static com.belneria.spad.spadmobile.SPadMobile.getCurrentSpadAccount;
import static com.belneria.spad.spadmobile.SPadMobile.getCurrentSpadPosOfList;
import static com.belneria.spad.spadmobile.SPadMobile.getmTHREAD_POOL_EXECUTOR;
import static com.belneria.spad.spadmobile.SPadMobile.isEliteMode;
import static com.belneria.spad.spadmobile.SPadMobile.restartApplication;
import static com.belneria.spad.spadmobile.SPadMobile.setCurrentSpadPosOfList;
import static com.belneria.spad.spadmobile.SPadMobile.spadIcons;
import static com.belneria.spad.spadmobile.SPadMobile.upCatcher;

public class AccountActivity extends AppCompatActivity {
    private static final String TAG = "SPM_AccountActivity";

    private RelativeLayout rl_parent;
    private LinearLayout ll_notifications, ll_notifications2;
    private LinearLayout ll_account;
    private Button btn_ok, btn_delete, btn_add_new_account, btn_updateConfiguration, btn_ringtone;
    private ToggleButton sw_notifications, sw_notificationsCall;
    private Button btn_cancel;
    private EditText edtxt_name;
    private Spinner spr_icons;
    /**
     * The progress dialog and its auto-close timer are kept as a pair by ShowCustomProgressDialog
     * and HideProgressDialog, so a new dialog can cancel the timer of the previous one.
     */
    private ProgressDialog m_CustomProgressDialog = null;
    private Timer CustomProgressDialogCloser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        rl_parent = findViewById(R.id.rl_parent);
        // In elite mode the whole screen gets the elite background, matching the elite icon
        // backgrounds used by sprAdapter below.
        if (isEliteMode) {
            rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }

        ll_notifications = findViewById(R.id.ll_notifications);
        ll_notifications2 = findViewById(R.id.ll_notifications2);
        ll_account = findViewById(R.id.ll_account);
        sw_notifications = findViewById(R.id.sw_notifications);
        sw_notificationsCall = findViewById(R.id.sw_notificationsCall);
        btn_ok = findViewById(R.id.btn_ok);
        btn_delete = findViewById(R.id.btn_delete);
        btn_add_new_account = findViewById(R.id.btn_add_new_account);
        btn_updateConfiguration = findViewById(R.id.btn_updateConfiguration);
        btn_ringtone = findViewById(R.id.btn_ringtone);
        edtxt_name = findViewById(R.id.edtxt_name);

        // The name field takes focus and the soft keyboard is requested at once, so the user can
        // start typing the account name without tapping.
        edtxt_name.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(edtxt_name, InputMethodManager.SHOW_IMPLICIT);

        spr_icons = findViewById(R.id.spr_icons);
        // The spinner shows the shared spadIcons array; the selected position, not the drawable
        // id, is what gets saved as the account's icon.
        spr_icons.setAdapter(new sprAdapter(this, spadIcons));

        // An index of -1 means no account is selected, so both toggles start unchecked instead of
        // reading from the list.
        if (getCurrentSpadPosOfList() != -1) {
            sw_notifications.setChecked(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).isActiveNotifications());
            sw_notificationsCall.setChecked(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).isActiveCall());
        } else {
            sw_notifications.setChecked(false);
            sw_notificationsCall.setChecked(false);
        }

        // The toggle decides from the account's stored flag, not from the widget's own state, then
        // forces the widget to match. It also adds or removes the notification listener, so the
        // flag and the registration change together.
        sw_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).isActiveNotifications()) {
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setActiveNotifications(false);
                    ((ToggleButton) v).setChecked(false);
                    SPadMobile.getInstance().RemoveNotificationListener("RemoveNotificationListener");
                } else {
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setActiveNotifications(true);
                    ((ToggleButton) v).setChecked(true);
                    SPadMobile.getInstance().AddNotificationListener("AddNotificationListener");

                }

            }
        });
        // Works like the notification toggle but drives the call flag and passes the SIP-specific
        // listener names to the same add and remove methods.
        sw_notificationsCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).isActiveCall()) {
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setActiveCall(false);
                    ((ToggleButton) v).setChecked(false);
                    SPadMobile.getInstance().RemoveNotificationListener("RemoveSIPNotificationListener");
                    Log.e(TAG, "aktif call");
                } else {
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setActiveCall(true);
                    ((ToggleButton) v).setChecked(true);
                    SPadMobile.getInstance().AddNotificationListener("AddSIPNotificationListener");
                    Log.e(TAG, "aktif call not");
                }

            }
        });
        // getExtras() is used without a null check, so callers are expected to always start this
        // activity with the "from" extra.
        final String from = getIntent().getExtras().getString("from");
        if (from != null) {
            // Coming from Welcome means the account is still being set up, so the notifications
            // section and the delete button are hidden.
            if (from.equals("Welcome")) {
                ll_notifications.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
            }
        }
        if (from != null)
            if (from.equals("NavDrawer")) {
                edtxt_name.setText(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).getName());
                spr_icons.setSelection(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).getIcon());

            }

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The confirmation dialog is titled with the account's name; only "Yes" starts
                    // the deletion, while "No" or tapping outside just closes the dialog.
                    new AlertDialog.Builder(AccountActivity.this)
                            .setMessage(R.string.are_you_sure)
                            .setTitle(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).getName())
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                /** Called when user clicked "Yes" */
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    StateSIP = true;
                                    // Deletion does network and list work, so it runs on the app's
                                    // pool executor rather than on the UI thread.
                                    new AsyncAccountDelete().executeOnExecutor(getmTHREAD_POOL_EXECUTOR(""));

                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                /** Called when user clicked "No" */
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(true)
                            .show();// display alert dialog

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the Welcome flow the name must be non-empty and different from every other
                // account name; each failed check shows a toast, refocuses the field and returns
                // before anything is saved.
                if (from.equals("Welcome")) {
                    if (edtxt_name.getText().toString().isEmpty()) {
                        Toast.makeText(AccountActivity.this, getResources().getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
                        edtxt_name.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) AccountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(edtxt_name, InputMethodManager.SHOW_IMPLICIT);
                        Log.e(TAG, "if (from.equals(\"Welcome\")) {");
                        return;
                    }
                    // The duplicate check only runs when more than one account exists, and the
                    // loop also visits the current account. The match is exact and case-sensitive:
                    // with an existing "Home", typing "home" passes and "Home" is rejected.
                    if (SPadMobile.getInstance().getSpadAccounts().size() > 1) {
                        for (SpadAccount s : SPadMobile.getInstance().getSpadAccounts()) {
                            if (s.getName() != null) {
                                Log.e(TAG, "if (s.getName() != null) {");
                                if (s.getName().equals(edtxt_name.getText().toString())) {
                                    Toast.makeText(AccountActivity.this, getResources().getString(R.string.please_enter_diff_name), Toast.LENGTH_SHORT).show();
                                    edtxt_name.requestFocus();
                                    InputMethodManager imgr = (InputMethodManager) AccountActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imgr.showSoftInput(edtxt_name, InputMethodManager.SHOW_IMPLICIT);
                                    Log.e(TAG, "if (s.getName().equals(edtxt_name.getText().toString())) {");
                                    return;
                                }
                            }
                        }
                    }

                    // The name and spinner position are written to the current account and
                    // persisted before the notification and smart-home listeners are registered.
                    // This branch does not finish the activity.
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setName(edtxt_name.getText().toString());
                    SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setIcon(spr_icons.getSelectedItemPosition());
                    SPadMobile.getInstance().updateSpadAccounts();

                    Log.i(TAG, "btnOk()->AddNotificationListener()");
                    SPadMobile.getInstance().AddNotificationListener("AddNotificationListener");
                    Log.i(TAG, "btnOk()->AddSmartHomeDataChangeListener()");
                    SPadMobile.getInstance().AddSmartHomeDataChangeListener();

                } else if (from.equals("NavDrawer")) {
                    Log.e(TAG, "  } else if (from.equals(\"NavDrawer\")) {");
                    // From the drawer, edits are saved only while the account section is visible;
                    // the user is then sent to Home and this screen is closed.
                    if (ll_account.getVisibility() == View.VISIBLE) {
                        SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setName(edtxt_name.getText().toString());
                        SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()).setIcon(spr_icons.getSelectedItemPosition());
                        SPadMobile.getInstance().updateSpadAccounts();
                    }


                    startActivity(new Intent(SPadMobile.getInstance(), Home.class).putExtra("from", "NavDrawer"));
                    finish();
                }


                // After either branch, the Firebase token last stored in upCatcher is sent again
                // to the server; if no token was stored, the lookup gives null.
                MyFirebaseMessagingService.sendRegistrationToServer(upCatcher.getString("firebaseLastToken", null));
            }
        });
        btn_add_new_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before Welcome starts so Welcome can tell it was opened
                // to add an account. NEW_TASK is needed because the activity is started from the
                // application context.
                Welcome.addNewSpadAccountIntent = true;
                Intent intent = new Intent(SPadMobile.getInstance(), Welcome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                SPadMobile.getInstance().startActivity(intent);

            }
        });

        btn_updateConfiguration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored SIP id is cleared in LinphoneManager before Welcome is reopened.
                // Welcome is marked for a configuration update both through its static flag and
                // through the "ConfigurationUpdate" extra.
                LinphoneManager.getInstance().setSIPIDDelete();
                Welcome.configurationUpdateIntent = true;
                Intent intent = new Intent(SPadMobile.getInstance(), Welcome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ConfigurationUpdate", true);
                SPadMobile.getInstance().startActivity(intent);

            }
        });


        btn_ringtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is pre-selected with the account's saved ringtone or, when none is
                // saved, with the system default notification tone. The silent option is hidden
                // and the default entry is shown.
                String sUri = getCurrentSpadAccount().getNtf_ringtone();

                Uri sUri2;
                if (sUri == null || sUri.isEmpty()) {
                    sUri2 = RingtoneManager.getActualDefaultRingtoneUri(AccountActivity.this, RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    sUri2 = Uri.parse(sUri);
                }

                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sUri2);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                // Request code 479 is matched in onActivityResult to store the chosen tone.
                startActivityForResult(intent, 479);


            }
        });


        edtxt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // "after" is the number of characters about to be inserted by one edit, not the
                // field's total length. Typing one key gives 1, so the toast mainly fires when 20
                // or more characters arrive at once, as with a paste. It only warns and does not
                // block the text.
                if (after >= 20) {
                    Toast.makeText(ExtendedActionBarActivity.getInstance(), getString(R.string.character_limit), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * onPreExecute runs on the UI thread and shows the deletion progress through
     * ExtendedActionBarActivity. doInBackground then removes the account remotely and locally and
     * resets the shared index.
     */
    public class AsyncAccountDelete extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ExtendedActionBarActivity.getInstance().showProgressAccountDelete(getResources().getString(R.string.please_wait), getResources().getString(R.string.please_wait_delete), AccountActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.i(TAG, "onCreate() btn_delete.onClick()->ShowCustomProgressDialog()");
            // The server removal reports back through the Volley listener: a response hides the
            // progress display, while an error is only logged.
            SPadMobile.getInstance().RemoveThisSpadMobile(SPadMobile.getInstance().getSpadAccounts().get(getCurrentSpadPosOfList()), false, new IVolleyResponseListener() {
                @Override
                public void onResponse(String response) {

                    ExtendedActionBarActivity.getInstance().hideProgressAccountDelete();
                }

                @Override
                public void onErrorResponse(String response) {
                    Log.e(TAG, "Volley Error: " + response);
                }
            });
            // The MQTT topic is built from getCurrentSpadAccount before the list entry is removed,
            // so it still refers to the account being deleted. The "/#" suffix unsubscribes its
            // whole topic tree.
            if (SPadMobile.getInstance().getKnxMode() == KnxMode.IPKNXController) {
                MQTTService.unSubscribe(getCurrentSpadAccount().getEthMac() + "-S/#");
            }

            if (SPadMobile.getInstance().getSpadAccounts().size() >= 0) {
                // The entry is removed by the shared index, so the index must still point at the
                // deleted account here.
                SPadMobile.getInstance().getSpadAccounts().remove(getCurrentSpadPosOfList());
            }

            // After removal the selection falls back to the first remaining account, or to -1 when
            // none are left. For example, deleting index 2 of three accounts leaves two and
            // selects index 0. The new list is then persisted.
            if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {

                setCurrentSpadPosOfList(-1);
            } else setCurrentSpadPosOfList(0);
            SPadMobile.getInstance().updateSpadAccounts();

            restartApplication();
            if (SPadMobile.getInstance().getSpadAccounts().isEmpty()) {
                // doInBackground runs off the UI thread, so the view changes and finish() are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_add_new_account.setVisibility(View.VISIBLE);
                        ll_account.setVisibility(View.GONE);
                        finish();
                    }
                });

            }

            return null;
        }
    }


    /**
     * Shows a non-cancelable progress dialog that closes itself after Delta milliseconds. Any
     * dialog already showing is hidden first, and the old timer is cancelled so it cannot close
     * the new dialog early.
     */
    private void ShowCustomProgressDialog(String Title, String SubTitle, int Delta) {
        // Hide previous dialog if currently shown
        if (m_CustomProgressDialog != null && m_CustomProgressDialog.isShowing()) {
            HideProgressDialog();
        }

        if (CustomProgressDialogCloser != null) {
            CustomProgressDialogCloser.cancel();
        }

        m_CustomProgressDialog = new ProgressDialog(AccountActivity.this);
        m_CustomProgressDialog.setCancelable(false);

        CustomProgressDialogCloser = new Timer();
        CustomProgressDialogCloser.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread. It cancels and clears its timer,
                // then relies on HideProgressDialog to move the dismissal onto the UI thread.
                CustomProgressDialogCloser.cancel();
                CustomProgressDialogCloser = null;
                HideProgressDialog();
            }
        }, Delta);

        m_CustomProgressDialog.setTitle(Title);
        m_CustomProgressDialog.setMessage(SubTitle);
        m_CustomProgressDialog.show();
    }

    /**
     * This may be called from the timer thread, so the dismissal and the timer cancel are both
     * posted to the UI thread.
     */
    public void HideProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_CustomProgressDialog != null) m_CustomProgressDialog.dismiss();
                if (CustomProgressDialogCloser != null) CustomProgressDialogCloser.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request with an OK result and data is handled; the chosen tone's URI
        // is stored as a string on the current account.
        if (requestCode == 479 && resultCode == Activity.RESULT_OK && data != null) {
            Uri pickedUri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            Log.e(TAG, "pickedUri : " + pickedUri);

            getCurrentSpadAccount().setNtf_ringtone(pickedUri.toString());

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

    /**
     * A spinner adapter over drawable resource ids. The order of the array fixes which icon number
     * each position stands for, since the saved icon is the position. getItem and getItemId return
     * placeholders, so the spinner is read only by position.
     */
    public class sprAdapter extends BaseAdapter {
        Context context;
        int[] mIcons;
        LayoutInflater inflter;

        private sprAdapter(Context applicationContext, int mIcons[]) {
            this.context = applicationContext;
            this.mIcons = mIcons;
            inflter = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
            return mIcons.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the recycled view.
            view = inflter.inflate(R.layout.empty_row, null);
            ImageView picture = view.findViewById(R.id.img);
            if (SPadMobile.isEliteMode) {
                picture.setBackground(getResources().getDrawable(R.drawable.round_button_elite));
            }
            picture.setImageResource(mIcons[i]);
            // The row's tag holds the drawable resource id for its position.
            view.setTag(mIcons[i]);
            return view;
        }
    }


}
