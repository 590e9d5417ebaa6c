package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's (long deprecated) instance-id service (the Firebase libraries are not
 * served here): a service the host can create and bind, which gets no token, as no Firebase server
 * is reachable.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
