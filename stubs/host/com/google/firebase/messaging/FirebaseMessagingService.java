// Stand-in for Firebase Cloud Messaging's service base class (the pre-2019 firebase-messaging API,
// which no registry here serves). Push delivery needs Google's service; on a device the platform
// calls onMessageReceived, here whoever plays the push service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
