/*
 * Groups the three lists of the info answer. Each list starts empty and is filled through its
 * getter, which returns the live list. Message holds one popup's title, text and link.
 * Notifications wraps a Message with an id, which InfoService uses to remember that the notice was
 * shown.
 */
package com.ralnetia.android.data;

import java.util.ArrayList;

/**
 * What the app info call returns: time zones, messages and notices to show.
 */
public class InfoData {

    /**
     * Created here and never replaced, since there are no setters, so a parser can add to them
     * straight away.
     */
    private ArrayList<TimeZone> timeZonesList = new ArrayList<TimeZone>();
    private ArrayList<Message> messagesList = new ArrayList<Message>();
    private ArrayList<Notifications> notificationsList = new ArrayList<Notifications>();

    public InfoData() {
    }

    public ArrayList<TimeZone> getTimeZonesList() {
        return timeZonesList;
    }

    public ArrayList<Message> getMessagesList() {
        return messagesList;
    }

    public ArrayList<Notifications> getNotificationsList() {
        return notificationsList;
    }

    public static class TimeZone {
        private String name;
        private int from;
        private int to;

        public TimeZone(String name, int from, int to) {
            this.name = name;
            this.from = from;
            this.to = to;
        }
    }

    public static class Message {
        private String title;
        private String message;
        private String downloadLink;
        private String okText;
        private String cancelText;

        /**
         * downloadLink must be non-null and empty when there is none, because InfoService calls
         * isEmpty on it to decide whether to pass a link to the popup.
         */
        public Message(String title, String message, String downloadLink, String okText, String cancelText) {
            this.title = title;
            this.message = message;
            this.downloadLink = downloadLink;
            this.okText = okText;
            this.cancelText = cancelText;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }

    public static class Notifications {
        private int id;
        private Message msg;

        public Notifications(int id, Message msg) {
            this.id = id;
            this.msg = msg;
        }

        public int getId() {
            return id;
        }

        public Message getMsg() {
            return msg;
        }
    }
}
