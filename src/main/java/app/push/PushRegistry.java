/*
 * Starts push registration with the vendor service that the device's ROM is detected to have, and
 * later stops it again. register hands the caller's callback to that vendor's receiver or service
 * class and then requests a token. The token arrives either synchronously on a worker thread
 * (EMUI) or through an SDK callback (Honor). It is passed through report, which always delivers it
 * on the main thread. unregister detects the ROM again and undoes the matching vendor
 * registration.
 */
package app.push;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zk.push.emui.EMHuaWeiPushService;
import com.zk.push.honor.HonorPushService;
import com.zk.push.miui.MiuiReceiver;

import pushsdk.PushCallback;
import pushsdk.PushStatus;
import ralrenor.util.AppMetaData;
import ralrenor.util.Logger;
import ralrenor.util.MainHandler;
import ralrenor.util.RomDetector;

/**
 * Registers with the push service of the device's vendor (RomDetector ids: 1 MIUI, 2 EMUI,
 * 8 Honor); the callback gets the token through onRegister on the main thread. Vendors without a
 * service class in the app (vivo, OPPO) and onlyXG register nothing.
 */
public class PushRegistry {

    /**
     * Sets up logging and the onlyXG flag, detects the ROM, and starts the matching vendor
     * registration; it returns before any token is known.
     */
    public static void register(Context context, boolean debug, String logDir, boolean onlyXG, final PushCallback callback) {
        Logger.setDebug(debug, logDir);
        // Set before RomDetector.rom is called, so the detection below runs with this flag already
        // in place.
        RomDetector.setOnlyXG(onlyXG);
        // The application context is what the worker thread and SDK callbacks hold on to, rather
        // than whatever context the caller passed.
        final Context app = context.getApplicationContext();
        int rom = RomDetector.rom(app);
        Logger.i("push register rom:" + rom);
        switch (rom) {
            case 1:
                // The receiver gets the callback before registerPush, so a registration result it
                // receives has somewhere to go.
                MiuiReceiver.registerInterface(callback);
                MiPushClient.registerPush(app, AppMetaData.getMetaDataInApp(app, "XIAOMI_APP_ID"),
                        AppMetaData.getMetaDataInApp(app, "XIAOMI_APP_KEY"));
                break;
            case 2:
                EMHuaWeiPushService.registerInterface(callback);
                // getToken is a blocking HMS call, so it runs on its own thread and never on the
                // caller's.
                new Thread() {
                    @Override
                    public void run() {
                        String token = null;
                        try {
                            token = HmsInstanceId.getInstance(app).getToken(AppMetaData.getMetaDataInApp(app, "com.huawei.hms.client.appid"), "HCM");
                        } catch (ApiException e) {
                            Logger.i("emui register fail:" + e.getMessage());
                        }
                        report(app, callback, token);
                    }
                }.start();
                break;
            case 8:
                HonorPushService.registerInterface(callback);
                HonorPushClient.getInstance().init(app, true);
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        report(app, callback, token);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        Logger.i("honor register fail:errorCode=" + errorCode + " errorString=" + errorString);
                        // Failure is still reported, with a null token, so the callback hears
                        // about it either way.
                        report(app, callback, null);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the main handler, so onRegister runs on the main thread whichever thread produced
     * the token. A null or "" token is reported as FAILURE; any other token is reported as SUCCESS
     * with the token itself.
     */
    private static void report(final Context context, final PushCallback callback, final String token) {
        MainHandler.handler().post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(context, token == null || token.isEmpty() ? PushStatus.FAILURE : PushStatus.SUCCESS, token);
            }
        });
    }

    public static void unregister(Context context) {
        // Detects the ROM from the given context; ROMs without a case, including the onlyXG
        // result, have nothing to undo.
        switch (RomDetector.rom(context)) {
            case 1:
                MiuiReceiver.unregister(context);
                break;
            case 2:
                EMHuaWeiPushService.unregister(context);
                break;
            case 8:
                HonorPushService.unregister(context);
                break;
            default:
                break;
        }
    }
}
