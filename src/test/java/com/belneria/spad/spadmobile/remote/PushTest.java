package com.belneria.spad.spadmobile.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belneria.spad.spadmobile.Cloud.MyFirebaseMessagingService;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Helpers.DeviceIdUtils;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.SpadAccount;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firebase push messages, with the default app set up from the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Away away;
    private Application app;

    @Before
    public void setUp() throws Exception {
        away = new Away(false, true);
        app = RuntimeEnvironment.getApplication();
        // The platform starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belneria.spad.spadmobile.firebaseinitprovider");
    }

    @After
    public void tearDown() throws Exception {
        away.stop();
    }

    @Test
    public void aPushedSecurityNotificationIsShown() {
        JsonObject command = new JsonObject();
        command.addProperty("Command", "SecurityNotification");
        command.addProperty("Value", "Motion in the hall");
        JsonObject envelope = new JsonObject();
        envelope.addProperty("From", away.panel.getDeviceId());
        envelope.addProperty("To", DeviceIdUtils.getDeviceUuid().toString());
        envelope.addProperty("Date", "2026-01-05T08:00:00");
        envelope.addProperty("Id", "push-1");
        envelope.addProperty("Message", command.toString());
        // What Play services hands the app for a high-priority data message: a foreground broadcast
        // to Firebase's receiver, which starts the app's messaging service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        push.putExtra("from", "000000000000");
        // The envelope goes under the "message" key, as in receive below, and its Message field
        // holds the command as a JSON string, so the payload is JSON nested inside JSON.
        push.putExtra("message", envelope.toString());
        // The broadcast alone does not run the service: Firebase's receiver asks for it to be
        // started, Robolectric records that start, and the test then runs the service itself with
        // the recorded intent.
        app.sendBroadcast(push);
        final Intent[] started = {null};
        // The assignment inside the condition keeps the intent from the poll that succeeds, since
        // each getNextStartedService call takes that entry off the record.
        Away.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // startCommand with flags 0 and start id 1 delivers the recorded intent as the platform
        // would after create.
        Robolectric.buildService(MyFirebaseMessagingService.class, started[0]).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Away.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Robolectric gives each test an empty notification manager, so the first notification is
        // the one the push caused.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // "Home" is the account name Away sets up, so the text is the account name, a colon and
        // the pushed value.
        assertEquals("Home: Motion in the hall", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewTokenIsRegisteredWithTheCloud() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // onNewToken is called directly on a created service, and the registrations reach the
        // cloud asynchronously, hence the poll below.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("placeholder-token");
        String phone = DeviceIdUtils.getDeviceUuid().toString();
        // Only the AddFirebaseNotifyListener registration is awaited; the AddMobileListenerDB one
        // must already be there by then, or the next line fails.
        Away.waitFor(() -> away.cloud.getRegistration("AddFirebaseNotifyListener", phone) != null);
        assertEquals("placeholder-token", away.cloud.getRegistration("AddMobileListenerDB", phone).get("Token").getAsString());
        assertEquals(away.panel.getDeviceId(), away.cloud.getRegistration("AddFirebaseNotifyListener", phone).get("spadDeviceId").getAsString());
    }

    @Test
    public void aPushNamingThisPhoneAsItsSenderIsNotTaken() {
        receive("this", "[{\"ContactId\":71,\"FullName\":\"Night porter\"}]");
        // An empty result for contact 71 means the refused push never wrote its contact to the
        // database.
        assertTrue(new DbHelper(app).getContactRuntimeDao().queryForEq("contactId", 71).isEmpty());
    }

    @Test
    public void aPushFromAnUnknownSenderIsNotTakenWhileAnAccountAwaitsItsDeviceId() {
        // This second account has a host but no device id, the state the test name calls awaiting
        // its device id.
        SpadAccount garage = new SpadAccount();
        garage.setName("Garage");
        garage.setHostId("192.0.2.7");
        SPadMobile.getInstance().getSpadAccounts().add(garage);
        // Contact 72 differs from the other refusal test's 71, so each check can only find its own
        // push's row.
        receive("another-panel", "[{\"ContactId\":72,\"FullName\":\"Night porter\"}]");
        assertTrue(new DbHelper(app).getContactRuntimeDao().queryForEq("contactId", 72).isEmpty());
    }

    /** Hands the messaging service a pushed SetContacts message from the sender, as Firebase does. */
    private void receive(String from, String contacts) {
        JsonObject command = new JsonObject();
        command.addProperty("Command", "SetContacts");
        command.addProperty("Value", contacts);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("From", from);
        envelope.addProperty("To", DeviceIdUtils.getDeviceUuid().toString());
        envelope.addProperty("Date", "2026-01-05T08:00:00");
        envelope.addProperty("Id", "push-2");
        envelope.addProperty("Message", command.toString());
        // Unlike the first test, no broadcast is involved: a RemoteMessage built from this bundle
        // goes straight to onMessageReceived, its "message" key carrying the same nested envelope.
        Bundle data = new Bundle();
        data.putString("message", envelope.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }
}
