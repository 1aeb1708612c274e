/*
 * Walks through the messages screen of a phone paired to a locally started panel. It covers the
 * inbox and outbox the panel fills, reading and answering one message, writing to the second
 * contact, the screen made anew, a swipe, a delete of all, and a send the panel never answers.
 * Each step waits with runUntil for the screen and list counts it leads to, and reads what the
 * panel got from its last SendNewMessage value. page and list find a tab's list through the
 * fragment whose section_number argument matches.
 */
package com.belneria.spad.spadmobile.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.PhoneHost;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.UI.MessageNew;
import com.belneria.spad.spadmobile.UI.MessageView;
import com.belneria.spad.spadmobile.UI.MessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

import panel.Panel;

/**
 * Messages as a user reads and writes them: the inbox and outbox that the panel sends, one read and
 * answered, one written to a contact, one swiped away, all deleted, and a message the panel never
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void inboxOutboxReadReplyWriteDelete() throws Exception {
        PhoneHost phone = new PhoneHost();
        Panel panel = Panel.start("stubs/panel");
        try {
            phone.pairManually("127.0.0.1");
            // Menu row 5 opens the messages screen; section 1 is the inbox and section 2 the
            // outbox, with two and one messages as the panel sends them.
            phone.openMenuRow(5);
            assertTrue(phone.runUntil(() -> phone.current instanceof MessagesActivity
                    && list(phone, 1).getCount() == 2 && list(phone, 2).getCount() == 1, 15000));
            assertEquals("Water cut", ((Message) list(phone, 1).getItemAtPosition(0)).getHeader());
            assertEquals("Parking", ((Message) list(phone, 2).getItemAtPosition(0)).getHeader());

            // Read the newest inbox message and answer it.
            list(phone, 1).getChildAt(0).findViewById(R.id.imageButtonDetail).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof MessageView, 5000));
            assertEquals("Water cut", ((TextView) phone.current.findViewById(R.id.textViewSubject)).getText().toString());
            assertEquals("Building manager", ((TextView) phone.current.findViewById(R.id.textViewFrom)).getText().toString());
            // The message's text is shown as a page that runs no script.
            assertFalse(((WebView) phone.current.findViewById(R.id.webView)).getSettings().getJavaScriptEnabled());
            // Reply opens MessageNew with the subject prefixed by Re: and the sender chosen as
            // receiver.
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_reply);
            assertTrue(phone.runUntil(() -> phone.current instanceof MessageNew, 5000));
            assertEquals("Re: Water cut", ((EditText) phone.current.findViewById(R.id.editTextSubject)).getText().toString());
            assertEquals("Building manager", ((Spinner) phone.current.findViewById(R.id.spinnerReceiver)).getSelectedItem().toString());
            ((EditText) phone.current.findViewById(R.id.editTextMessage)).setText("Thanks for telling us.");
            phone.current.findViewById(R.id.buttonSend).performClick();
            // The toast that follows a send the panel accepted; the test matches its exact text.
            assertTrue(phone.runUntil(() -> "Mesaj Gönderildi".equals(ShadowToast.getTextOfLatestToast()), 10000));
            String sent = panel.getLastValue("SendNewMessage");
            // The body carries the subject, the receiver id 1 of the building manager, the typed
            // text and a line naming the sender.
            assertTrue(sent, sent.contains("\"Header\":\"Re: Water cut\"") && sent.contains("\"ReceiverId\":1")
                    && sent.contains("Thanks for telling us.") && sent.contains("Gönderen :Building manager"));
            // The sent answer is added to the outbox, which goes from one message to two.
            assertTrue(phone.runUntil(() -> phone.current instanceof MessagesActivity && list(phone, 2).getCount() == 2, 15000));

            // Write a new message to the other contact.
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_new);
            assertTrue(phone.runUntil(() -> phone.current instanceof MessageNew, 5000));
            Spinner receiver = phone.current.findViewById(R.id.spinnerReceiver);
            // Two contacts can be chosen; index 1 is the security desk, whose id 2 the check below
            // expects.
            assertEquals(2, receiver.getCount());
            receiver.setSelection(1);
            ((EditText) phone.current.findViewById(R.id.editTextSubject)).setText("Parcel");
            ((EditText) phone.current.findViewById(R.id.editTextMessage)).setText("Please keep my parcel.");
            phone.current.findViewById(R.id.buttonSend).performClick();
            assertTrue(phone.runUntil(() -> phone.current instanceof MessagesActivity && list(phone, 2).getCount() == 3, 15000));
            sent = panel.getLastValue("SendNewMessage");
            assertTrue(sent, sent.contains("\"ReceiverId\":2") && sent.contains("\"Receiver\":\"Security desk\"")
                    && sent.contains("\"Header\":\"Parcel\""));

            // The screen opened again and turned: it is made anew with its pages from the saved state.
            ActivityController<MessagesActivity> again = Robolectric.buildActivity(MessagesActivity.class).setup().recreate();
            phone.current = again.get();
            assertTrue(phone.runUntil(() -> list(phone, 1).getCount() == 2 && list(phone, 2).getCount() == 3, 15000));

            // Swipe one inbox message away, then delete all.
            phone.swipeAway(list(phone, 1), 0);
            // Removing the first inbox row, Water cut, leaves Welcome alone in the inbox.
            assertEquals(1, list(phone, 1).getCount());
            assertEquals("Welcome", ((Message) list(phone, 1).getItemAtPosition(0)).getHeader());
            // Delete all asks first; pressing the dialog's positive button confirms it, and both
            // tabs empty.
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_delete_all);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(phone.runUntil(() -> list(phone, 1).getCount() == 0 && list(phone, 2).getCount() == 0, 5000));
            // An empty inbox shows its no-message text.
            assertEquals(View.VISIBLE, page(phone, 1).findViewById(R.id.textViewNoMessage).getVisibility());

            // A message the panel does not answer.
            panel.stop();
            // With the panel stopped the send gets no answer; the longer wait gives the request
            // time to fail before the failure toast shows.
            Shadows.shadowOf(phone.current).clickMenuItem(R.id.action_new);
            assertTrue(phone.runUntil(() -> phone.current instanceof MessageNew, 5000));
            ((EditText) phone.current.findViewById(R.id.editTextSubject)).setText("Lift");
            ((EditText) phone.current.findViewById(R.id.editTextMessage)).setText("The lift is stuck.");
            phone.current.findViewById(R.id.buttonSend).performClick();
            assertTrue(phone.runUntil(() -> "Mesaj Gönderilemedi".equals(ShadowToast.getTextOfLatestToast()), 20000));
        } finally {
            // Stops the panel even when a check fails, so it does not run on into the next test.
            panel.stop();
        }
    }

    /** The page of the tab whose section number is given: 1 the inbox, 2 the outbox. */
    private static View page(PhoneHost phone, int section) {
        // Looks through every fragment for the one whose section_number argument matches;
        // fragments without arguments are skipped.
        for (Fragment fragment : ((FragmentActivity) phone.current).getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("section_number") == section)
                return fragment.getView();
        }
        // No match fails the test at once with the section named, rather than with a null view
        // later.
        throw new AssertionError("no page " + section);
    }

    private static ListView list(PhoneHost phone, int section) {
        return page(phone, section).findViewById(R.id.listViewMessages);
    }
}
