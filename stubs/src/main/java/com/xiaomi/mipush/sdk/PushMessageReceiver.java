// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the receiver base class. The broadcasts
// it gets (from the stand-in MiPushClient, or a pushed message) carry a "type" extra that picks the
// callback: command, arrived, clicked or passthrough.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("command".equals(type)) {
            ArrayList<String> arguments = intent.getStringArrayListExtra("arguments");
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"), arguments,
                    intent.getLongExtra("resultCode", 0));
            // Every command, register or not, reaches onReceiveRegisterResult here, whereas the
            // SDK calls it only for a register result.
            onReceiveRegisterResult(context, message);
            onCommandResult(context, message);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("messageId"), intent.getIntExtra("notifyId", 0),
                intent.getStringExtra("title"), intent.getStringExtra("content"));
        if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else {
            // An unknown or missing type is handled as pass-through.
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
