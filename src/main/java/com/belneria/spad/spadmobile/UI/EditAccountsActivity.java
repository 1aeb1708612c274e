/*
 * Lets the user manage the stored accounts. Each row offers an editable name, a notifications
 * toggle, a delete button and a button to switch to that account. Name and toggle edits are made
 * on the account objects. OK saves them through updateSpadAccounts and restarts the app if no
 * accounts remain; Cancel only finishes. Delete asks for confirmation, then runs
 * AsyncAccountEditDelete, which removes the account, shifts the list positions of the accounts
 * after it and saves the result.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.Welcome;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;

public class EditAccountsActivity extends AppCompatActivity {

    //DEBUG
    private static final String TAG = "SPM_EdtAccountsActivity";

    // Layout
    private Button btn_add_new_account, btn_cancel, btn_ok;
    private ListView lstv_accounts;

    adapterAccountsList adp;
    private  RelativeLayout rl_parent;
    /**
     * Default name given to an account with no name: "Spad", or "Profil" in elite mode.
     */
    private String nameStartWith = "Spad";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_accounts);

        // Layout
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        if(SPadMobile.isEliteMode) {
            rl_parent.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
            nameStartWith="Profil";
        }

        btn_add_new_account = (Button) findViewById(R.id.btn_add_new_account);
        lstv_accounts = (ListView) findViewById(R.id.lstv_accounts);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // Both the adapter and the delete task change the list returned by getSpadAccounts.
        adp = new adapterAccountsList(EditAccountsActivity.this, R.layout.accountlist_row, SPadMobile.getInstance().getSpadAccounts());
        lstv_accounts.setAdapter(adp);

        //cancel aa clickListener
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //ok button oa clickListener
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the edited accounts; with none left, the app is restarted instead of
                // returning.
                SPadMobile.getInstance().updateSpadAccounts();
                if(SPadMobile.getInstance().getSpadAccounts().isEmpty())
                    SPadMobile.restartApplication();
                else
                    finish();
            }
        });

        // add new account oa clickListener
        btn_add_new_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static flag tells Welcome to run its add-account flow;
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                // non-Activity context.
                Welcome.addNewSpadAccountIntent = true;
                Intent i = new Intent(SPadMobile.getInstance(), Welcome.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                SPadMobile.getInstance().startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after Welcome has added an account.
        if(adp!=null)
            adp.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Edit/Delete
    public class AsyncAccountEditDelete extends AsyncTask<Void, Void ,Void>
    {
        private List<SpadAccount> mAccounts;
        private int  position;
        private SpadAccount    account;

        /**
         * Takes the account to delete, its row index and the list that holds it.
         */
        public AsyncAccountEditDelete(SpadAccount account, int position, List<SpadAccount> accounts)
        {
            this.account = account;
            this.position = position;
            mAccounts = accounts;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before the background work, the delete progress dialog is shown and LinphoneManager
            // is told a SIP id is being deleted.
            ExtendedActionBarActivity.getInstance().showProgressAccountDelete(getResources().getString(R.string.please_wait), getResources().getString(R.string.please_wait_delete), EditAccountsActivity.this);
            LinphoneManager.getInstance().setSIPIDDelete();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.i(TAG, "adapterAccountsList getView() imgbtn_delete.onCLick()->ShowCustomProgressDialog()");
            SPadMobile.StateSIP = true;
            ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(),ExtendedActionBarActivity.CustomDialogDefaultTimeout);
            // Removes the account through SPadMobile before it is dropped from the local list.
            SPadMobile.getInstance().RemoveThisSpadMobile(account, false, null);

            // position is an int, so this removes by index, not by object.
            mAccounts.remove(position);
            // When the list is empty, the current account becomes -1 and the add button is shown;
            // otherwise the first account is selected, the accounts are saved and the app is
            // restarted.
            if(mAccounts.isEmpty())
            {
                SPadMobile.setCurrentSpadPosOfList(-1);
                btn_add_new_account.setVisibility(View.VISIBLE);
            }
            else
            {
                SPadMobile.setCurrentSpadPosOfList(0);
                SPadMobile.getInstance().updateSpadAccounts();
                SPadMobile.restartApplication();
            }
            // shift the list positions of the accounts after the removed one
            for(SpadAccount acc: mAccounts)
                if (acc.getPosOfList() > position)
                    acc.setPosOfList((acc.getPosOfList() - 1));

            // Saved again after the shift, so the stored positions match: with positions 0,1,2 and
            // index 1 deleted, the account at 2 becomes 1.
            SPadMobile.setCurrentSpadPosOfList(mAccounts.isEmpty() ? -1 : 0);
            SPadMobile.getInstance().updateSpadAccounts();
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after the background work; the list is told of the removed row.
        ExtendedActionBarActivity.getInstance().hideProgressAccountDelete();
        adp.notifyDataSetChanged();
    }
    }


    public class adapterAccountsList extends ArrayAdapter<SpadAccount> {

        /**
         * The same list passed to the ArrayAdapter, also handed to the delete task.
         */
        ArrayList<SpadAccount> mAccounts;

        public adapterAccountsList(Context context, int resource, ArrayList<SpadAccount> Objects) {
            super(context, resource, Objects);
            mAccounts = Objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row is reused; otherwise a new one is inflated against the parent without
            // being attached to it.
            final View v = (convertView == null ? LayoutInflater.from(getContext()).inflate(R.layout.accountlist_row, parent, false) : convertView);
            EditText   edittxt_name = (EditText) v.findViewById(R.id.edtxt_name);
            ToggleButton sw_notifications = (ToggleButton) v.findViewById(R.id.sw_notifications);
            ImageButton imgbtn_delete = (ImageButton) v.findViewById(R.id.imgbtn_delete);
            ImageButton imgbtn_go = (ImageButton) v.findViewById(R.id.imgbtn_go);


            // A null name is replaced with nameStartWith on the item before it is shown.
            String spadAccName = getItem(position).getName();
            if(spadAccName!= null)
                edittxt_name.setText(spadAccName);
            else {
                getItem(position).setName(nameStartWith);
                mAccounts.get(position).setName(nameStartWith);
                edittxt_name.setText(getItem(position).getName());
            }

            // The name is stored only when an editor action fires, and only while the row's
            // position still lies inside the list; returning false leaves the action to the
            // default handling.
            edittxt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if(!mAccounts.isEmpty()) {
                        if(mAccounts.size() > position) {
                            getItem(position).setName(textView.getText().toString());
                            mAccounts.get(position).setName(textView.getText().toString());
                        }
                    }
                    return false;
                }
            });

            sw_notifications.setChecked(getItem(position).isActiveNotifications());
            // Each click flips the account's notification flag and sets the toggle to match.
            sw_notifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getItem(position).isActiveNotifications())
                    {
                        getItem(position).setActiveNotifications(false);
                        mAccounts.get(position).setActiveNotifications(false);
                        ((ToggleButton)view).setChecked(false);

                    }
                    else
                    {
                        getItem(position).setActiveNotifications(true);
                        mAccounts.get(position).setActiveNotifications(true);

                        ((ToggleButton)view).setChecked(true);
                    }
                }
            });


            // A confirmation dialog titled with the account name is shown; Yes runs the delete
            // task on SPadMobile's pool executor, and No does nothing.
            imgbtn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        new AlertDialog.Builder(EditAccountsActivity.this).setMessage(R.string.areyousure_delete_account)
                                .setTitle(getItem(position).getName())
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        new AsyncAccountEditDelete(getItem(position), position, mAccounts).executeOnExecutor(SPadMobile.getmTHREAD_POOL_EXECUTOR(""));
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setCancelable(true).show();

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            // Makes this row's account the current one and restarts the app state with the
            // APP_DOWNLOAD config type.
            imgbtn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SPadMobile.setCurrentSpadPosOfList(position);
                    SPadMobile.restartApplicationState(SPadMobile.ConfigXMLType.APP_DOWNLOAD);


                }
            });

            return v;
        }
    }


}
