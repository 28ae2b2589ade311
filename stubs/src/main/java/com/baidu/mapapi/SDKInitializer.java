// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the app only
// agrees to the privacy terms and initialises it; the stand-in refuses initialisation before
// that agreement, as the SDK does.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
    private static boolean agreed;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context context) throws BaiduMapSDKException {
        if (!agreed) {
            throw new BaiduMapSDKException("privacy not agreed");
        }
    }
}
