// Stand-in for the Honor push SDK (com.hihonor.push.sdk, not served by any registry). Honor push is
// supported where the device maker is Honor (Build.MANUFACTURER); there is no Honor push service on
// this host, so the token is one made for this install, kept until deleted.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private SharedPreferences store;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInit) {
        store = context.getApplicationContext().getSharedPreferences("honor_push_stand_in", Context.MODE_PRIVATE);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (store == null) {
            callback.onFailure(-1, "not initialised");
            return;
        }
        String token = store.getString("token", null);
        if (token == null) {
            token = "honor-" + UUID.randomUUID();
            store.edit().putString("token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        if (store == null) {
            callback.onFailure(-1, "not initialised");
            return;
        }
        store.edit().remove("token").apply();
        callback.onSuccess(null);
    }
}
