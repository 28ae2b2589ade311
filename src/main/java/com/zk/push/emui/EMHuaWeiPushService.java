/*
 * Bridges Huawei HMS push into the app's PushCallback. HMS calls onNewToken and onMessageReceived
 * on this service, and those calls become onRegister and onMessageThrough events. The token and
 * the callback are static, so the app sets the callback once with registerInterface and every
 * service instance reports to that same callback. Each callback call is posted through MainHandler
 * instead of being made directly in the HMS method, and unregister detaches the callback and also
 * deletes the HMS token.
 */
package com.zk.push.emui;

import ralrenor.util.AppMetaData;
import ralrenor.util.Logger;
import ralrenor.util.MainHandler;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import pushsdk.PushCallback;
import pushsdk.PushMessage;
import pushsdk.PushStatus;

/**
 * 华为厂商推送服务，继承 HmsMessageService
 */
public class EMHuaWeiPushService extends HmsMessageService {

    /**
     * Holds the last non-empty token seen by onNewToken; an empty token never overwrites it.
     */
    private static String token;
    /**
     * Shared by all instances; while it is null, incoming tokens and messages are logged and not
     * forwarded.
     */
    private static PushCallback pushInterface;

    public static PushCallback getPushInterface() {
        return pushInterface;
    }

    public static String getmToken() {
        return token;
    }

    /**
     * Replaces any earlier callback; if it is set only after onNewToken has run, that token's
     * onRegister is never sent, though getmToken still returns it.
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
                           // Read again inside the posted task because an earlier unregister task
                           // may already have cleared the field; the local copy keeps the check
                           // and the call on one object.
                           PushCallback callback = pushInterface;
                           if (callback != null) {
                               callback.onUnRegister(context);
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
                    // deleteToken is a synchronous HMS call, so it runs on its own thread; the app
                    // id comes from the manifest meta-data key.
                    HmsInstanceId.getInstance(context).deleteToken(AppMetaData.getMetaDataInApp(context, "com.huawei.hms.client.appid"), "HCM");
                } catch (ApiException e) {
                    Logger.i("emui unregister fail:" + e.getMessage());
                }
            }
        }.start();
    }

    //收到透传消息
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.i("emui onMessageReceived:" + message.toString());
        try {
            if (pushInterface != null) {
                // Built only when a callback exists; the raw data string is kept as the message
                // body.
                final PushMessage pushMessage = new PushMessage();
                pushMessage.setMessage(message.getData());
                try {
                    // If data parses as a JSON object, its title field becomes the title, or an
                    // empty string when absent; non-JSON data leaves the title unset.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(message.getData());
                    String titleString = jsonObject.optString("title");
                    pushMessage.setTitle(titleString);

                } catch (Exception ex) {
                }
                //emui
                pushMessage.setRomType(2);
                // The callback may be cleared before the posted task runs, hence the second null
                // check.
                MainHandler.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PushCallback callback = pushInterface;
                        if (callback != null) {
                            callback.onMessageThrough(EMHuaWeiPushService.this, pushMessage);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(String s) {
        Logger.i("emui onMessageSent:" + s);
    }


    /**
     * A null or empty token reports FAILURE with no token; a non-empty one is stored first, then
     * reported as SUCCESS.
     */
    @Override
    public void onNewToken(final String s) {
        Logger.i("emui onNewToken:" + s);
        if (!TextUtils.isEmpty(s)) {
            token = s;
            if (pushInterface != null) {
                MainHandler.handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pushInterface.onRegister(EMHuaWeiPushService.this, PushStatus.SUCCESS, s);
                    }
                });
            }
        } else if (pushInterface != null) {
            MainHandler.handler().post(new Runnable() {
                @Override
                public void run() {
                    pushInterface.onRegister(EMHuaWeiPushService.this, PushStatus.FAILURE, null);
                }
            });
        }
    }

    /**
     * Send errors are only logged before default handling; no callback is told.
     */
    @Override
    public void onSendError(String s, Exception e) {
        Logger.i("emui onSendError:" + s);
        super.onSendError(s, e);
    }

}
