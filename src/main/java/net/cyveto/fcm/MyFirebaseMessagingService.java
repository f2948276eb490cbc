/*
 * Receives each incoming FCM message, lets the base class handle it, then writes the message's
 * string form at error level and a fixed marker at debug level.
 */
package net.cyveto.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * A service that receives FCM notifications.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String tag = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(tag, remoteMessage.toString());
        Log.d(tag, "Notification");
    }
}
