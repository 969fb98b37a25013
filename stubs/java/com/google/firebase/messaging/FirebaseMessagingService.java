/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry here).
 * A plain android.app.Service with the two callbacks the app overrides. Nothing connects to FCM:
 * no token is ever issued and no message is ever delivered by this class. A test delivers a push by
 * calling onMessageReceived(new RemoteMessage(data)) or onNewToken(token) on the service itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each incoming push message. The stand-in never calls it on its own. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued. The stand-in never calls it on its own. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
