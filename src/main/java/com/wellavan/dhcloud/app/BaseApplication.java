/*
 * Keeps a static reference to the running application, set in onCreate, so static helpers can hand
 * out its Resources or Context. getI18nContext prefers the current activity, whose base context
 * BaseActivity wraps with the chosen locale, and falls back to the application.
 */
package com.wellavan.dhcloud.app;

import app.core.AppManager;

import android.content.Context;
import android.content.res.Resources;

import androidx.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication instance;

    public static Resources getAppResources() {
        return instance.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment has run, getAppContext and getI18nContext can return null and
        // getAppResources throws a NullPointerException.
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 返回程序上下文
     */
    public static Context getAppContext() {
        return instance;
    }

    //获取多语言上下文，优先使用当前Activity，没有时返回程序上下文
    public static Context getI18nContext() {
        Context context = AppManager.getAppManager().currentActivity();
        if (context == null) {
            return instance;
        }
        return context;
    }
}
