/*
 * Holds a notification's id, title and message. There are no setters, so a changed notification
 * needs a new object.
 */
package com.ralnetia.android.data;

/**
 * A notification kept until the user opens it.
 */
public class NotificationData {

    private int notificationId;
    private String title;
    private String message;

    public NotificationData(int notificationId, String title, String message) {
        this.notificationId = notificationId;
        this.title = title;
        this.message = message;
    }

    public int getNotificationID() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
