package net.cyveto.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.cyveto.utils.PrefsHelper;

/**
 * A service that saves the FCM token whenever it is refreshed.
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Overwrites the "fcm_token" preference with the new token each time the token is refreshed.
     */
    @Override
    public void onTokenRefresh() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        PrefsHelper.putString("fcm_token", fcmToken);
    }
}
