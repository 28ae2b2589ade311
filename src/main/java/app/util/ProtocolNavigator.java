package app.util;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;

/**
 * Opens the server's H5 pages for the agreements, the permission list, the timezone setting and
 * taking coupons, in the H5 container, like the other "/h5fw/#/_react_/..." pages of the app.
 */
public class ProtocolNavigator {

    public static void goUseProtocol(Activity activity) {
        open(activity, "useProtocol");
    }

    public static void goPrivacyProtocol(Activity activity) {
        open(activity, "privacyProtocol");
    }

    public static void goPermission(Activity activity) {
        open(activity, "permissionList");
    }

    public static void toSetTimezone(Activity activity) {
        open(activity, "timezoneSetting");
    }

    public static void takeCoupon(Activity activity) {
        open(activity, "takeCoupon");
    }

    private static void open(Activity activity, String page) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/" + page + "?isFromApp=1");
        activity.startActivity(intent);
    }
}
