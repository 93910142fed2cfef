package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: what the push host delivers, made with this constructor.
 * notification is null for a data-only message.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final String collapseKey;
    private final String messageType;
    private final Notification notification;

    /**
     * Unlike Firebase, which builds a RemoteMessage from the delivered intent or its Builder, this
     * public constructor is the only way in; data is copied, so it must not be null.
     */
    public RemoteMessage(String from, Map<String, String> data, String collapseKey, String messageType, Notification notification) {
        this.from = from;
        this.data = new HashMap<>(data);
        this.collapseKey = collapseKey;
        this.messageType = messageType;
        this.notification = notification;
    }

    public String getFrom() { return from; }
    public Map<String, String> getData() { return data; }
    public String getCollapseKey() { return collapseKey; }
    public String getMessageType() { return messageType; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
    }
}
