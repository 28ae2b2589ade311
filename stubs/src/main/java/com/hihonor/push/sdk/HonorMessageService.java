// Stand-in for the Honor push SDK (com.hihonor.push.sdk): the service base class the app extends.
// A start intent with extra "token" or "data" is handed to onNewToken or onMessageReceived.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.hasExtra("data")) {
            onMessageReceived(new HonorPushDataMsg(intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    public void onNewToken(String token) {
    }
}
