/*
 * Composes and sends an outgoing message, optionally as a reply to a stored message whose id
 * arrives in the "MessageId" extra. onCreate loads that original from the database and fills the
 * receiver spinner with contacts sorted by full name. The original's sender is preselected, and
 * its subject is prefilled with a "Re: " prefix. Send validates the form, appends a quoted copy of
 * the original, builds an outbox Message, shows a progress dialog and passes the message to
 * SPadMobile.SendNewMessage with this activity as listener. MessageReceived then handles either a
 * timeout or an "Ok" response, removes the "ResponseNewMessage" key and, on success, opens
 * MessagesActivity and finishes.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belneria.spad.spadmobile.Database.Contact;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageNew extends ExtendedActionBarActivity implements IMessageListener {
    private static final String TAG = "SPM_MessageNew";
    /**
     * onCreate assigns this only while it is null, so a later instance leaves it pointing at the
     * first one.
     */
    static MessageNew instance;

    /**
     * The message being replied to; it stays null when composing from scratch.
     */
    Message message;
    /**
     * The outgoing message built by Send.
     */
    Message messageNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_new);

        if(SPadMobile.isEliteMode) {
            View rl = findViewById(R.id.rl_parent);
            rl.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }

        if(instance == null)
            instance = this;

        DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
        Intent intent = getIntent();
        // A missing extra yields 0, which fails the > 0 test, so message stays null and the form
        // starts blank.
        int messageId = intent.getIntExtra("MessageId", 0);
        if(messageId > 0) {
            this.message = dbHelper.getMessageRuntimeDao().queryForId(messageId);
        }

        List<SpinnerItem> items = new ArrayList<SpinnerItem>();
        int itemIndex = 0;
        try {
            // itemIndex is read before the contact is added, so it is that contact's position; for
            // example, if the sender is the third contact, itemIndex becomes 2. With no match or
            // no original, it stays 0, the first contact.
            for(Contact contact : dbHelper.getContactRuntimeDao().queryBuilder().orderBy("fullname", true).query()) {
                if(this.message != null && this.message.getSenderId() == contact.getContactId())
                    itemIndex = items.size();
                items.add(new SpinnerItem(contact.getContactId(), contact.getFullname()));
            }
        } catch (SQLException e) {
            // On a query failure the spinner gets only the contacts added so far; if none were
            // added, the selected item is null, which Send rejects.
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter<SpinnerItem>(this, R.layout.contact_spinner_item, items);
        Spinner spinnerReceiver = (Spinner) findViewById(R.id.spinnerReceiver);
        spinnerReceiver.setAdapter(adapter);
        spinnerReceiver.setSelection(itemIndex);

        Button saveButton = (Button) findViewById(R.id.buttonSend);
        if(SPadMobile.isEliteMode)
            saveButton.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        EditText editTextSubject = (EditText) findViewById(R.id.editTextSubject);
        // Only replies get a prefilled subject.
        if(this.message != null && this.message.getHeader() != null)
            editTextSubject.setText("Re: " + this.message.getHeader());
    }

    private void Send(){
        EditText editTextSubject = (EditText) findViewById(R.id.editTextSubject);
        EditText editTextMessage = (EditText) findViewById(R.id.editTextMessage);

        Spinner spinnerReceiver = (Spinner) findViewById(R.id.spinnerReceiver);
        SpinnerItem spinnerItem = (SpinnerItem) spinnerReceiver.getSelectedItem();
        // Checks run in order recipient, subject, body, and the first failure shows a toast and
        // stops without sending.
        if(spinnerItem == null) {
            Toast.makeText(ExtendedActionBarActivity.getInstance(), getString(R.string.recipient_no_msg), Toast.LENGTH_LONG).show();
            return;
        }

        // The emptiness checks do not trim, so whitespace-only text passes.
        if(editTextSubject.getText().toString().isEmpty()){
            Toast.makeText(ExtendedActionBarActivity.getInstance(), getString(R.string.subject_no_msg), Toast.LENGTH_LONG).show();
            return;
        }

        if(editTextMessage.getText().toString().isEmpty()){
            Toast.makeText(ExtendedActionBarActivity.getInstance(), getString(R.string.no_message), Toast.LENGTH_LONG).show();
            return;
        }

        String messageText = editTextMessage.getText().toString();
        // The quoted original is joined with <br> tags because MessageView renders the detail as
        // HTML.
        if(this.message != null && this.message.getDetail() != null && !this.message.getDetail().isEmpty()){
            messageText += "<br>";
            messageText += "- - - - - - - - - - - - - - - - - - - - - - - ";
            messageText += "<br>";
            messageText += "Gönderen :" + this.message.getReceiver();
            messageText += "<br>";
            messageText += "Tarih :" + this.message.getDate();
            messageText += "<br>";
            messageText += "Mesaj :" + this.message.getDetail();
        }

        messageNew = new Message();
        messageNew.setOutBox(true);
        messageNew.setReceiverId(spinnerItem.id);
        messageNew.setReceiver(spinnerItem.name);
        messageNew.setHeader(editTextSubject.getText().toString());
        messageNew.setDetail(messageText);
        messageNew.setStatus(1);
        Log.i(TAG, "Send()->ShowCustomProgressDialog()");
        // The dialog stays up until MessageReceived hides it on a timeout.
        ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);
        Log.i(TAG, "Send()->AddSmartHomeDataChangeListener()");
        SPadMobile.getInstance().AddSmartHomeDataChangeListener();
        // Passing this as the listener routes the server's reply to MessageReceived.
        SPadMobile.getInstance().SendNewMessage(messageNew, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_new, menu);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void MessageReceived(com.belneria.spad.spadmobile.Message message) {

        // Logging is wrapped so that a failure while building the log text is printed rather than
        // thrown.
        try {
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() +")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On timeout the pending "ResponseNewMessage" key is removed, and the toast and dialog
        // hiding are posted to the UI thread because this callback may arrive off it.
        if(message.getCommand().getCommand().equals("ResponseTimeout")){
            SPadMobile.getInstance().getCommunicationManager().RemoveKey("ResponseNewMessage");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ExtendedActionBarActivity.getInstance(), "Mesaj Gönderilemedi", Toast.LENGTH_LONG).show();
                    ExtendedActionBarActivity.getInstance().HideProgressDialog();
                }
            });
        }
        else if (message.getCommand().getCommand().equals("ResponseNewMessage")) {
            // Only the value "Ok" is acted on; any other response value leaves the screen and
            // dialog as they are.
            if(message.getCommand().getValue().equals("Ok")) {
                SPadMobile.getInstance().getCommunicationManager().RemoveKey("ResponseNewMessage");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), "Mesaj Gönderildi", Toast.LENGTH_SHORT).show();
                        // The intent uses MessagesActivity.instance as its context but is started
                        // from the shared ExtendedActionBarActivity instance, hence
                        // FLAG_ACTIVITY_NEW_TASK.
                        Intent intent = new Intent(MessagesActivity.instance, MessagesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ExtendedActionBarActivity.getInstance().startActivity(intent);
                    }
                });
                // finish is called right after posting the runnable, so it can run before the
                // toast and navigation do.
                finish();
            }
        }
    }


}
