/*
 * Notification categories: messages, calls, security events, updates, app start and removal.
 */
package com.belneria.spad.spadmobile.Enum;

public enum NotificationType {
    ApplicationStart,
    NewMessage,
    MissedCall,
    SecuritySystemInfo,
    SecuritySystemAlert,
    SystemUpdate,
    NotAnsweredCall,
    SpadRemoved
}
