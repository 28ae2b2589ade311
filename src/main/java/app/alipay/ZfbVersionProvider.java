/*
 * Reads the version code of one fixed installed package through the PackageManager of the context
 * given to the constructor.
 */
package app.alipay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ZfbVersionProvider {
    private Context context;

    public ZfbVersionProvider(Context context) {
        this.context = context;
    }

    /**
     *获取支付宝版本号
     */
    public int getZFBAppVersionCode() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.eg.android.AlipayGphone",
                    PackageManager.GET_SIGNATURES);
            return  info.versionCode;
        } catch (Exception e) {
            // Any failure, including the package not being installed, yields 0.
            return  0;
        }
    }
}
