/*
 * A singleton created on first use wraps the system NotificationManager and is bound to the
 * application object from SPadMobile.getInstance. On Android 8 and later its constructor registers
 * the one high-importance channel that every notification here is posted on. Notify chooses the
 * target screen from the type, wraps it in a PendingIntent and posts under a fresh id, so earlier
 * notifications stay in the status bar instead of being replaced. NotfyCancelAll removes all of
 * the app's notifications at once.
 */
package com.belneria.spad.spadmobile.Managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belneria.spad.spadmobile.Enum.NotificationType;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;
import com.belneria.spad.spadmobile.UI.CallLog;
import com.belneria.spad.spadmobile.UI.MessagesActivity;
import com.belneria.spad.spadmobile.UI.NotificationList;
import com.belneria.spad.spadmobile.UI.SecurityAlert;
import com.belneria.spad.spadmobile.Welcome;

import java.util.Date;

/**
 * Raises the app's notifications in the status bar and cancels them. A tap opens the screen of
 * the notification's type; a security notification opens SecurityAlert with its text, and a
 * configuration update reopens Welcome, which loads the configuration again.
 */
public class MyNotificationService {
    private static final String TAG = "SPM_MyNotificationSrvc";
    private static final String CHANNEL_ID = "spadmobile";
    /**
     * Created on the first call to getMyNotificationService and kept for the rest of the process.
     */
    private static MyNotificationService myNotificationService;
    private final NotificationManager notificationManager;
    /**
     * Counter for notification ids and PendingIntent request codes. It starts at 0, so the first
     * notification gets id 1, and it is never reset within a process.
     */
    private int lastId = 0;

    private MyNotificationService(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with an existing id updates that channel rather than adding
            // a second one.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static synchronized MyNotificationService getMyNotificationService() {
        // synchronized stops two threads from each building an instance on the first call.
        if (myNotificationService == null) {
            myNotificationService = new MyNotificationService(SPadMobile.getInstance());
        }
        return myNotificationService;
    }

    public void Notify(NotificationType type, String text, Date date) {
        Log.i(TAG, "Notify(type: " + type + ")");
        Context context = SPadMobile.getInstance();
        Intent intent;
        // Types with no case of their own fall to NotificationList.
        switch (type) {
            case SecuritySystemInfo:
            case SecuritySystemAlert:
                intent = new Intent(context, SecurityAlert.class).putExtra("Message", text);
                break;
            case NewMessage:
                intent = new Intent(context, MessagesActivity.class);
                break;
            case SystemUpdate:
                intent = new Intent(context, Welcome.class).putExtra("ConfigurationUpdate", true);
                break;
            case MissedCall:
            case NotAnsweredCall:
                intent = new Intent(context, CallLog.class);
                break;
            default:
                intent = new Intent(context, NotificationList.class);
        }
        // NEW_TASK is needed because the activity is started from the application context.
        // CLEAR_TOP reuses an existing instance of the target and closes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification gets its own request code. With one shared code, FLAG_UPDATE_CURRENT
        // would overwrite the Message extra of an earlier security notification with the latest
        // text.
        int id = ++lastId;
        // Android 12 and later demand a mutability flag. Immutable is enough because nothing fills
        // in the intent afterwards.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The shown time is the event's date when one is given, otherwise the moment of posting.
        // Auto-cancel removes the notification once it is tapped.
        notificationManager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.smart_homo_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setWhen(date != null ? date.getTime() : System.currentTimeMillis())
                .setAutoCancel(true)
                .build());
    }

    public void NotfyCancelAll() {
        notificationManager.cancelAll();
    }
}
