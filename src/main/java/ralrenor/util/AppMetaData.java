package ralrenor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's own manifest meta-data. HMS writes its app id as "appid=NNN"; the prefix is
 * dropped so the bare id comes back.
 */
public class AppMetaData {
    public static String getMetaDataInApp(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            String value = String.valueOf(info.metaData.get(name));
            return value.startsWith("appid=") ? value.substring("appid=".length()) : value;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("meta-data " + name + " not found: " + e.getMessage());
            return null;
        }
    }
}
