/*
 * Abstract ConfigOptions store that adds parameter writes, overlays from another source and a
 * route policy setter. Its static factories hand out one SettingsStoreImpl per package name, kept
 * in a shared map guarded by one lock, so every caller asking for the same package name gets the
 * same instance.
 */
package app.prefs2;

import android.content.Context;

import app.options.ConfigOptions;
import app.options.RoutePolicy;
import app.resource2.SettingsStoreImpl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置存储，按包名缓存实例。
 */
public abstract class SettingsStore implements ConfigOptions {
    /**
     * Swaps in the application context when one exists, then keys the store by that context's
     * package name.
     */
    public static SettingsStore fromContext(Context context) {
        Context app = context.getApplicationContext();
        if (app != null) context = app;
        return fromContext(context, context.getPackageName());
    }

    public static SettingsStore fromContext(Context context, String packageName) {
        // The lookup and insert run under the lock, so two threads racing on a new package name
        // still create only one store. The context from the first call is the one the store is
        // built with; contexts passed in later calls are ignored.
        synchronized (lock) {
            SettingsStore store = (SettingsStore) instances.get(packageName);
            if (store == null) {
                store = new SettingsStoreImpl(context, packageName);
                instances.put(packageName, store);
            }
            return store;
        }
    }

    /**
     * 设置参数。
     */
    public abstract void setParam(String key, String value);

    @Override
    public abstract boolean getBoolean(String key);

    @Override
    public abstract boolean getBoolean(String key, boolean defValue);

    @Override
    public abstract int getInt(String key);

    @Override
    public abstract int getInt(String key, int defValue);

    @Override
    public abstract String getString(String key);

    @Override
    public abstract String getString(String key, String defValue);

    /**
     * 用其他来源的配置覆盖当前配置。
     */
    public abstract void overlayWith(StreamLoader loader);

    public abstract void overlayWith(InputStream stream);

    public abstract void setRoutePolicy(RoutePolicy policy);

    @Override
    public abstract Context getContext();

    @Override
    public abstract String getPackageName();

    @Override
    public abstract String getIdentifier();

    @Override
    public abstract RoutePolicy getRoutePolicy();

    private static final Object lock = new Object();
    private static final Map instances = new HashMap();
}
