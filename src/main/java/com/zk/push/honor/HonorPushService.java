/*
 * Connects the Honor push SDK to the app's PushCallback in the same way as the Huawei service.
 * onNewToken stores a non-empty token and reports it, and onMessageReceived wraps data messages as
 * PushMessage with rom type 8. The token and callback are static and shared by all instances, and
 * every callback call is posted through MainHandler. unregister detaches the callback on that
 * handler and asks the SDK to delete the push token, whose outcome is only logged.
 */
package com.zk.push.honor;

import ralrenor.util.Logger;
import ralrenor.util.MainHandler;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;

import pushsdk.PushCallback;
import pushsdk.PushMessage;
import pushsdk.PushStatus;

public class HonorPushService extends HonorMessageService {

    /**
     * Last non-empty token from onNewToken; empty tokens leave it unchanged.
     */
    private static String token;
    /**
     * Set by registerInterface and cleared by unregister; null means events are only logged.
     */
    private static PushCallback pushInterface;

    public static PushCallback getPushInterface() {
        return pushInterface;
    }

    public static String getmToken() {
        return token;
    }

    /**
     * Must be set before onNewToken runs for that token's onRegister to be delivered.
     */
    public static void registerInterface(PushCallback intf) {
        pushInterface = intf;
    }

    public static void unregister(final Context context) {
        //通知回调反注册
        if (pushInterface != null) {
            MainHandler.handler().post(new Runnable() {
                       @Override
                       public void run() {
                           // Checked again because the field may have been cleared between posting
                           // and running.
                           if (pushInterface != null) {
                               pushInterface.onUnRegister(context);
                               pushInterface = null;
                           }
                       }
                   }
            );
        }
        //注销当前 app token
        new Thread() {
            @Override
            public void run() {
                try {
                    // deletePushToken reports through the callback below, which only logs;
                    // exceptions thrown by the call itself are caught and logged.
                    HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.i("honor unregister suc");
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Logger.i("honor unregister fail:errorCode=" + i + " errorString=" + s);
                        }
                    });
                } catch (Exception e) {
                    Logger.i("honor unregister fail:" + e.getMessage());
                }
            }
        }.start();
    }


    @Override
    public void onMessageReceived(final HonorPushDataMsg msg) {
        super.onMessageReceived(msg);
        Logger.i("honor onMessageReceived:" + msg.toString());

        try {
            if (pushInterface != null) {
                final PushMessage pushMessage = new PushMessage();
                // The raw data string becomes the message body whether or not it is JSON.
                pushMessage.setMessage(msg.getData());
                try {
                    // A JSON data object with a title field sets the title; without the field the
                    // title becomes an empty string, and a parse failure leaves it unset.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(msg.getData());
                    String titleString = jsonObject.optString("title");
                    pushMessage.setTitle(titleString);

                } catch (Exception ex) {
                }
                pushMessage.setRomType(8);
                MainHandler.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PushCallback callback = pushInterface;
                        if (callback != null) {
                            callback.onMessageThrough(HonorPushService.this, pushMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty token: stored, then reported as SUCCESS; null or empty: reported as FAILURE with
     * no token, and the stored token is kept.
     */
    @Override
    public void onNewToken(final String s) {
        Logger.i("honor onNewToken:" + s);
        if (!TextUtils.isEmpty(s)) {
            token = s;
            if (pushInterface != null) {
                MainHandler.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pushInterface.onRegister(HonorPushService.this, PushStatus.SUCCESS, s);
                    }
                });
            }
        } else if (pushInterface != null) {
            MainHandler.handler().post(new Runnable() {
                @Override
                public void run() {
                    pushInterface.onRegister(HonorPushService.this, PushStatus.FAILURE, null);
                }
            });
        }
    }

}
