/*
 * Extends the base application to initialize Realm and to count activity starts and stops. The
 * count tells when the app comes back from the background. On such a return, if a token is stored,
 * the stored expiry time is compared with the clock. An expired token sends the user back to
 * login, and a token with less than half its validity left queues a refresh request on the shared
 * HTTP manager. State lives in public static fields.
 */
package com.wellavan.dhcloud.app;

import app.network.HttpRequestManager;

import app.util.AppUtils;
import app.util.DebugLog;

import login.request.RefreshTokenRequest;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.wellavan.dhcloud.common.print.BluetoothPrinter;

import io.realm.Realm;

public class DHApplication extends BaseApplication {
    /**
     * Starts true so the first activity start after launch skips the token check; that start
     * clears it.
     */
    public static boolean skipNextTokenCheck = true;
    public static String lastScheme = "";
    public static String lastHost = "";
    public static boolean loginChecked = false;
    public static boolean loggedIn = false;
    public static boolean sessionReady = false;
    public static boolean isForeground = false;
    public static boolean networkAvailable = false;
    public static BluetoothPrinter printManager;


    /**
     * Number of activities started but not yet stopped; zero means none is visible.
     */
    public static int activeActivityCount = 0;
    public static long lastActiveTime = 0;

    public static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Runs after super.onCreate, so the static instance behind getAppContext is already set.
        Realm.init(getAppContext());
    }

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        // When the app comes back to the foreground, check the token: back to login if it has expired,
        // request a new one if less than half of its validity is left
        @Override
        public void onActivityStarted(Activity activity) {
            // Tested before the increment below, so the check runs only on the first start after
            // every activity was stopped. The else branch also runs on every start while the app
            // is visible, which keeps the skip flag false.
            if (activeActivityCount == 0 && !skipNextTokenCheck) {
                long eTime = AppUtils.getValidTime();
                long now = AppUtils.getExpireTime();
                long time = System.currentTimeMillis();
                DebugLog.debugTokenMsg("token lifecycle now|expire|valid " + String.format("%s|%s|%s", time, now, eTime));
                if (!TextUtils.isEmpty(AppUtils.getToken())) {
                    if (now < time) {
                        DebugLog.debugTokenMsg("token lifecycle backlogin");
                        AppUtils.backToLogin(); //token is expired, back to login
                    } else if (eTime > 0 && now > 0 && (now - time) < (eTime * 50 / 100)) {
                        DebugLog.debugTokenMsg("token lifecycle send retoken");
                        RefreshTokenRequest request = new RefreshTokenRequest(null);
                        HttpRequestManager.getInstance().addRequest(request);
                    }
                }
            } else {
                skipNextTokenCheck = false;
            }
            activeActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeActivityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
