package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellavan.dhcloud.app.BaseApplication;

import io.realm.RealmConfiguration;

/**
 * The app's key-value store: tokens, user and supplier data, settings and flags, kept in one
 * SharedPreferences file. Values are written at once (commit), so a value set is read back by the
 * next call, in any thread.
 */
public final class AppContextHolder {

    private static final String PREFS_NAME = "dhcloud_key_value";

    /** The configuration of the Realm that BaseActivity opens for each screen. */
    public static final RealmConfiguration realmConfig =
            new RealmConfiguration.Builder().name("dhcloud.realm").build();

    private AppContextHolder() {
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getKeyValue(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static long getKeyValue(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static boolean getKeyValue(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setKeyValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void setKeyValue(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static void setKeyValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
