/*
 * Receives Xiaomi MiPush broadcasts and forwards them to the app's PushCallback. Registration
 * results arrive in onCommandResult, and notification arrivals, notification clicks and
 * pass-through messages are each converted by toPushMessage into a PushMessage with rom type 1.
 * The callback is static, set by registerInterface, and every forward is posted through
 * MainHandler. The registration id, unlike the callback, lives in an instance field. unregister
 * posts onUnRegister, clears the callback and then calls MiPushClient.unregisterPush directly on
 * the calling thread.
 */
package com.zk.push.miui;

import ralrenor.util.Logger;
import ralrenor.util.MainHandler;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import pushsdk.PushCallback;
import pushsdk.PushMessage;
import pushsdk.PushStatus;

public class MiuiReceiver extends PushMessageReceiver {
    /**
     * Set only by a successful register command; an instance field, so it belongs to the receiver
     * object that handled that result.
     */
    private String regId;
    /**
     * Shared by all receiver instances; null means events are logged and not forwarded.
     */
    private static PushCallback pushInterface;

    /**
     * Copies id, notify id, title and content; content is kept as the message body even when it is
     * not JSON.
     */
    private PushMessage toPushMessage(MiPushMessage message) {
        final PushMessage pushMessage = new PushMessage();
        pushMessage.setMessageID(message.getMessageId());
        pushMessage.setNotifyID(message.getNotifyId());
        pushMessage.setTitle(message.getTitle());
        pushMessage.setMessage(message.getContent());
        try {
            // If content parses as a JSON object, its title field replaces the MiPush title, and
            // becomes an empty string when the field is absent; non-JSON content keeps the MiPush
            // title.
            org.json.JSONObject jsonObject = new org.json.JSONObject(message.getContent());
            String titleString = jsonObject.optString("title");
            pushMessage.setTitle(titleString);

        } catch (Exception ex) {
        }
        pushMessage.setRomType(1);
        return pushMessage;
    }

    public static PushCallback getPushInterface() {
        return pushInterface;
    }

    public static void registerInterface(PushCallback intf) {
        pushInterface = intf;
    }

    /**
     * The callback is cleared only when the posted task runs, so events that arrive before then
     * can still reach it.
     */
    public static void unregister(final Context context) {
        //通知回调反注册
        if (pushInterface != null) {
            MainHandler.handler().post(new Runnable() {
                       @Override
                       public void run() {
                           // Checked again because the field may already be null when the task
                           // runs.
                           if (pushInterface != null) {
                               pushInterface.onUnRegister(context);
                               pushInterface = null;
                           }
                       }
                   }
            );
        }
        //注销当前 app token
        MiPushClient.unregisterPush(context);
    }


    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        Logger.i("mi onCommandResult command:" + command);
        List<String> arguments = message.getCommandArguments();
        // The first argument carries the registration id: for arguments ["abc"], cmdArg1 is "abc"
        // and cmdArg2 is null; null or empty arguments give null for both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the register command is acted on; any other command is just logged.
        if ("register".equals(command)) {
            // A result code of 0 means success and sends SUCCESS with the id.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                if (pushInterface != null) {
                    MainHandler.handler().post(new Runnable() {
                               @Override
                               public void run() {
                                   pushInterface.onRegister(context, PushStatus.SUCCESS, regId);
                               }
                           }
                    );
                }
            } else {
                if (pushInterface != null) {
                    MainHandler.handler().post(new Runnable() {
                               @Override
                               public void run() {
                                   // On failure, the MiPush result code, cast to int, is passed in
                                   // the status argument with no id.
                                   pushInterface.onRegister(context, (int) message.getResultCode(), null);
                               }
                           }
                    );
                }
            }
        }

    }

    //通知消息到达
    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        Logger.i("mi onNotificationMessageArrived:" + message.toString());

        // Conversion happens only when a callback exists, and the callback is checked again when
        // the posted task runs.
        if (pushInterface != null) {
            final PushMessage pushMessage = toPushMessage(message);
            MainHandler.handler().post(new Runnable() {
                       @Override
                       public void run() {
                           if (pushInterface != null) {
                               pushInterface.onMessage(context, pushMessage);
                           }
                       }
                   }
            );
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        Logger.i("mi onNotificationMessageClicked:" + message.toString());

        // A clicked notification goes to onMessageClicked, while an arrived one goes to onMessage.
        if (pushInterface != null) {
            final PushMessage pushMessage = toPushMessage(message);
            MainHandler.handler().post(new Runnable() {
                       @Override
                       public void run() {
                           if (pushInterface != null) {
                               pushInterface.onMessageClicked(context, pushMessage);
                           }
                       }
                   }
            );
        }
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, MiPushMessage message) {
        Logger.i("mi onReceivePassThroughMessage:" + message.toString());


        // Pass-through messages go to onMessageThrough, the same callback the Huawei and Honor
        // services use for data messages.
        if (pushInterface != null) {
            final PushMessage pushMessage = toPushMessage(message);
            MainHandler.handler().post(new Runnable() {
                       @Override
                       public void run() {
                           if (pushInterface != null) {
                               pushInterface.onMessageThrough(context, pushMessage);
                           }
                       }
                   }
            );
        }
    }

    /**
     * Only logs and defers to the default handling; the registration id and status reach the
     * callback through onCommandResult.
     */
    @Override
    public void onReceiveRegisterResult(final Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Logger.i("mi onReceiveRegisterResult command:" + command);
        super.onReceiveRegisterResult(context, message);
    }

}
