/*
 * Applies a download result to the gate screen. Mode 0 treats the payload as an error message and
 * shows it in red. Any other mode treats the payload as the downloaded file, stores it on the
 * activity, labels the install button with the update's version name and then checks install
 * permission.
 */
package com.wellavan.dhcloud.qguard.license;

import android.graphics.Color;

import com.wellavan.dhcloud.license.LicenseGateActivity;

import java.io.File;

/** Applies the result of an app update download to the gate screen. */
public final class UpdateResultRunnable implements Runnable {
    public final DownloadCallback callback;
    public final int mode;
    public final Object payload;

    public UpdateResultRunnable(DownloadCallback callback, Object payload, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.payload = payload;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                LicenseGateActivity activity0 = callback.activity;
                activity0.continueInstallButton.setEnabled(true);
                activity0.statusText.setTextColor(Color.rgb(185, 52, 52));
                // The payload must be a String here and a File in the other mode, or the cast
                // throws ClassCastException.
                activity0.statusText.setText((String) payload);
                break;
            case 1:
            default:
                LicenseGateActivity activity = callback.activity;
                activity.apkFile = (File) payload;
                activity.continueInstallButton.setEnabled(true);
                activity.continueInstallButton.setText("安装 v" + activity.updateInfo.versionName);
                activity.statusText.setText("新版本已安全下载，正在打开安装器");
                activity.checkInstallPermission();
                break;
        }
    }
}
