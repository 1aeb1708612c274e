package com.belneria.spad.spadmobile.Managers;

import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Notification;
import com.belneria.spad.spadmobile.Enum.NotificationType;
import com.belneria.spad.spadmobile.SPadMobile;

import java.util.Date;
import java.util.Random;

/**
 * Keeps the app's notifications: each is stored as a row that NotificationList shows, and raised
 * in the status bar through MyNotificationService.
 */
public class MyNotificationManager {

    public void NotificationSaveDatabase(String header, String text, Date date, NotificationType type) {
        Notification notification = new Notification();
        // Shorter than 8 characters: NotificationList deletes such rows locally, not at the cloud.
        notification.setId(Integer.toString(new Random().nextInt(Integer.MAX_VALUE), 36));
        notification.setHeader(header);
        notification.setDetail(text);
        notification.setDate(date);
        new DbHelper(SPadMobile.getInstance()).getNotificationRuntimeDao().create(notification);
    }

    public void AddNotification(NotificationType type, String text, Date date) {
        MyNotificationService.getMyNotificationService().Notify(type, text, date);
    }

    public void NotificationsDissmissed() {
        MyNotificationService.getMyNotificationService().NotfyCancelAll();
    }
}
