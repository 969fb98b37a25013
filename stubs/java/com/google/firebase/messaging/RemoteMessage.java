/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry here).
 * Carries a data payload (getData); getFrom() is null. There is no notification payload:
 * getNotification() always returns null, as for a data-only message. Tests build one with
 * new RemoteMessage(map); it has no sender.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Takes a map here; the Firebase class is built from a Bundle or its Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The sender; a stand-in message has none. */
    public String getFrom() {
        return null;
    }

    /** The data payload; never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** Always null: the stand-in carries data-only messages. */
    public Notification getNotification() {
        return null;
    }

    /** The notification payload type; the stand-in never creates one. */
    public static class Notification {
        private Notification() {
        }
    }
}
