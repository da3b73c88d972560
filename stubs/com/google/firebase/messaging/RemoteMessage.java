// Stand-in for Firebase Cloud Messaging's RemoteMessage; not the real library.
package com.google.firebase.messaging;

/**
 * A push message. Built directly (the real one comes from a Bundle); a message without a
 * notification payload has a null notification.
 */
public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
