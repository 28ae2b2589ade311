/*
 * Checks Android runtime permissions, requests any that are missing, and opens the app's system
 * settings page or the dialer. The judge methods return true when the permission is already
 * granted and false after starting a request. The answer to a request arrives later in the
 * activity's onRequestPermissionsResult, under request code 119 for Bluetooth or 68 for storage.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;

public class PermissionUtils {
    public PermissionUtils() {
    }

    /**
     * ACTION_VIEW on a tel: URI opens the dialer with the number filled in and does not place the
     * call, so judgeCallPermission needs no permission check.
     */
    private static void callPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    /**
     * Opens this app's details page in system settings. The result returns to the activity under
     * request code 17, and the flags keep that screen out of history and recents.
     */
    public static void getAppDetailSettingIntent(Activity activity) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), (String)null));

        activity.startActivityForResult(localIntent, 17);
    }

    /**
     * On API 31 and up, all three Bluetooth permissions must be granted (0 is PERMISSION_GRANTED).
     * If any is missing, a toast is shown on the UI thread and all three are requested together.
     * Lower API levels always return true.
     */
    public static boolean judgeBluetoothPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 31) {
            int state1 = ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN");
            int state2 = ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT");
            int state3 = ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_ADVERTISE");
            if (state1 != 0 || state2 != 0 || state3 != 0) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.userstring608), 0).show();
                    }
                };
                activity.runOnUiThread(runnable);
                String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};
                ActivityCompat.requestPermissions(activity, permissions, 119);
                return false;
            }
        }

        return true;
    }

    public static void judgeCallPermission(Activity activity, String phoneNumber) {
        callPhone(activity, phoneNumber);
    }

    /**
     * API 33 replaced the broad storage permission with media ones, so READ_MEDIA_IMAGES is
     * checked there and WRITE_EXTERNAL_STORAGE below it. Unlike the Bluetooth check, both the
     * toast and the request run on the UI thread.
     */
    public static boolean judgeStoragePermission(final Activity activity) {
        String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (Build.VERSION.SDK_INT >= 33) {
            storagePermission = "android.permission.READ_MEDIA_IMAGES";
        }

        int state = ContextCompat.checkSelfPermission(activity, storagePermission);
        if (state != 0) {
            final String realPermission = storagePermission;
            Runnable runnable = new Runnable() {
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.userstring619), 0).show();
                    String[] permissions = new String[]{realPermission};
                    ActivityCompat.requestPermissions(activity, permissions, 68);
                }
            };
            activity.runOnUiThread(runnable);
            return false;
        } else {
            return true;
        }
    }
}
