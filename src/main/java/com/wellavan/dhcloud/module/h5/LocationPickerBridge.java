package com.wellavan.dhcloud.module.h5;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.view.H5BridgeLay;

/**
 * Last hop of the page's getLocation: the fix that LocationManager found (already in the
 * coordinate system the page asked for) goes back to the waiting page callback, once.
 */
public class LocationPickerBridge {
    private static boolean wgs84;

    public static void setWgs84(boolean wgs84) {
        LocationPickerBridge.wgs84 = wgs84;
    }

    public static void launch(BaseActivity activity, CallBack callBack, String locationJson, H5BridgeLay lay) {
        if (callBack == null) {
            return;
        }
        if (activity.jsBridgeHelper == callBack) {
            activity.jsBridgeHelper = null;
        }
        callBack.onCallBack(locationJson);
    }
}
