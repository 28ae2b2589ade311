// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk). There is no Xiaomi push service on
// this host: registering gives this install a token of its own (kept until unregistering) and
// reports it to the app's receiver as the SDK does, by a "register" command broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences store = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String token = store.getString("regId", null);
        if (token == null) {
            token = "mi-" + UUID.randomUUID();
            store.edit().putString("regId", token).apply();
        }
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(token);
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("type", "command").putExtra("command", COMMAND_REGISTER)
                .putStringArrayListExtra("arguments", arguments).putExtra("resultCode", 0L);
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE).edit().remove("regId").apply();
    }
}
