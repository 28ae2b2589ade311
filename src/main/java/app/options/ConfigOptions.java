package app.options;

import android.content.Context;

/**
 * Read access to an app's configuration values, keyed by path ("client/app_id").
 */
public interface ConfigOptions {
    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key);

    int getInt(String key, int defValue);

    String getString(String key);

    String getString(String key, String defValue);

    Context getContext();

    String getPackageName();

    String getIdentifier();

    RoutePolicy getRoutePolicy();
}
