/*
 * Shows one stored message read-only: it reads the "MessageId" extra, loads that message from the
 * database, and fills the sender, subject and date fields. The body is rendered as HTML in a
 * WebView with JavaScript turned off. The reply action opens MessageNew with the same id, which
 * uses it to preselect the receiver and prefill the subject.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

public class MessageView extends AppCompatActivity {

    /**
     * Kept as a field so the reply action can pass the same id on.
     */
    int messageId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_parent);
        if(SPadMobile.isEliteMode)
            rl.setBackground(getResources().getDrawable(R.drawable.appbg_elite));

        Intent intent = getIntent();
        messageId = intent.getIntExtra("MessageId", 0);
        // A missing or zero id, or a message not found, leaves every field empty.
        if(messageId > 0) {
            DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
            Message message = dbHelper.getMessageRuntimeDao().queryForId(messageId);
            if(message != null){
                TextView fromView = (TextView) findViewById(R.id.textViewFrom);
                TextView subjectView = (TextView) findViewById(R.id.textViewSubject);
                TextView dateView = (TextView) findViewById(R.id.textViewDate);

                fromView.setText(message.getReceiver());
                subjectView.setText(message.getHeader());
                dateView.setText(message.getDate());

                WebView webView = (WebView) findViewById(R.id.webView);
                // History, form data and cache are cleared before each load, so nothing from
                // earlier content carries over.
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebClient());
                // JavaScript is off while the detail is inserted raw into the body, so its markup,
                // such as the <br> tags MessageView receives from replies, is rendered as HTML.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                webView.loadData("<html><head><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' /><meta http-equiv='Content-Type' content='text/html; charset=iso-8859-9'/><meta http-equiv='Content-Type' content='text/html; charset=windows-125'/></head><body>" + message.getDetail() + "</body></html>", "text/html; charset=UTF-8", "UTF-8");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reply) {
            // The reply intent is built with MessagesActivity.instance as its context and carries
            // messageId even when it is 0, in which case MessageNew opens a blank form.
            Intent intent = new Intent(MessagesActivity.instance, MessageNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("MessageId", messageId);
            MessagesActivity.instance().startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
