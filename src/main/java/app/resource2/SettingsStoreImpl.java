/*
 * Answers configuration keys by checking three layers in turn. params and config are only touched
 * while holding this object's lock. The resource lookup runs outside that lock. Typed getters all
 * go through getString(key, null), so a missing key can be told apart from a present value.
 */
package app.resource2;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.options.RoutePolicy;
import app.prefs2.SettingsStore;
import app.prefs2.StreamLoader;

/**
 * The store behind SettingsStore.fromContext. A key is a path ("client/app_id", a leading "/" is
 * ignored); it is answered from setParam values first, then from the JSON laid over with
 * overlayWith (nested objects flattened to paths, the last overlay wins), then from the app's string
 * resources (HashedResourceLookup), else the default.
 */
public class SettingsStoreImpl extends SettingsStore {
    private static final String TAG = "SettingsStore";

    private final Context context;
    private final String packageName;
    private final StringLookup resourceLookup;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> config = new HashMap<>();
    private RoutePolicy routePolicy = RoutePolicy.UNKNOWN;

    public SettingsStoreImpl(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.resourceLookup = new HashedResourceLookup(context, packageName) {
        };
    }

    /**
     * Strips every leading slash, so "//client/app_id" and "client/app_id" address the same entry;
     * null becomes "" rather than throwing.
     */
    private static String path(String key) {
        if (key == null) {
            return "";
        }
        int i = 0;
        while (i < key.length() && key.charAt(i) == '/') {
            i++;
        }
        return key.substring(i);
    }

    @Override
    public void setParam(String key, String value) {
        synchronized (this) {
            // A null value is stored too, and because getString checks containsKey, it hides the
            // config and resource values for that key.
            params.put(path(key), value);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        String p = path(key);
        synchronized (this) {
            if (params.containsKey(p)) {
                return params.get(p);
            }
            if (config.containsKey(p)) {
                return config.get(p);
            }
        }
        // Reached only when neither map has the key; it runs outside the lock, so resource reads
        // never block setParam or overlayWith.
        return resourceLookup.getStringOrDefault(p, defValue);
    }

    @Override
    public String getString(String key) {
        return getString(key, "");
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // parseBoolean is true only for "true" in any case after trimming, so " TRUE " gives true
        // and "yes" or "1" gives false; only a missing value yields defValue.
        return value == null ? defValue : Boolean.parseBoolean(value.trim());
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            // " 42 " parses to 42; "4.2" or "abc" fall back to defValue rather than throwing.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public void overlayWith(StreamLoader loader) {
        try {
            overlayWith(loader.loadInputStream());
        } finally {
            // The loader is closed even when loadInputStream throws.
            loader.close();
        }
    }

    @Override
    public void overlayWith(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            // The whole stream is read and flattened before the lock is taken, so malformed JSON
            // is logged and leaves config unchanged.
            JSONObject json = new JSONObject(StreamUtils.readText(stream));
            Map<String, String> flat = new HashMap<>();
            flatten("", json, flat);
            synchronized (this) {
                // putAll overwrites existing keys, so a later overlay wins for each key it carries
                // while other keys survive.
                config.putAll(flat);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "configuration not read: " + e.getMessage());
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * Builds slash-joined paths recursively: {"client":{"app_id":"x","n":3}} gives
     * "client/app_id"="x" and "client/n"="3". An empty nested object adds no entry.
     */
    private static void flatten(String prefix, Object value, Map<String, String> out) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                flatten(prefix.isEmpty() ? k : prefix + "/" + k, object.get(k), out);
            }
        } else if (value instanceof JSONArray || value != JSONObject.NULL) {
            out.put(prefix, String.valueOf(value));
        }
    }

    @Override
    public void setRoutePolicy(RoutePolicy policy) {
        // Mapping null to UNKNOWN keeps getRoutePolicy from ever returning null.
        routePolicy = policy == null ? RoutePolicy.UNKNOWN : policy;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getIdentifier() {
        return packageName;
    }

    @Override
    public RoutePolicy getRoutePolicy() {
        return routePolicy;
    }
}
