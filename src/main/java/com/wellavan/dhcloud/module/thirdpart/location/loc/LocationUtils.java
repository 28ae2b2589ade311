/*
 * Static helpers that report device location state: whether the GPS provider is on, whether the
 * mock-location setting is on, whether the maker is Xiaomi, and a combined "0"/"1"/"2" code that
 * LocationInfo.getLocAddress appends.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

import app.util.PrintHelper;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {

    public static boolean isGpsOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps) {
            return true;
        }
        return false;
    }

    public static boolean isMockSettingsON(Context context) {
        boolean isMock = false;
        // Any stored value other than "0" counts as mock location turned on; no value (newer
        // systems drop the setting) counts as off.
        String mockSetting = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        if (mockSetting != null && !mockSetting.equals("0"))
            isMock = true;
        return isMock;
    }

    /**
     * Exact, case-sensitive match on Build.MANUFACTURER; a value such as "xiaomi" returns false.
     */
    public static boolean isXiaoMi() {
        return android.os.Build.MANUFACTURER.equals("Xiaomi");
    }

    /**
     * return 0 正常，1 模拟，2 root
     */
    public static String mockOrRoot(Context context) {
        // Mock is checked before root, so a rooted device with mock location on reports "1", not
        // "2".
        if (isMockSettingsON(context)) {
            return "1";
        } else if (PrintHelper.isRootSystem()) {
            return "2";
        } else {
            return "0";
        }
    }
}
