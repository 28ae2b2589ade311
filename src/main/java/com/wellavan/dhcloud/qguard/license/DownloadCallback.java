package com.wellavan.dhcloud.qguard.license;

import com.wellavan.dhcloud.license.LicenseGateActivity;

/** App update download callback bound to the gate screen. */
public final class DownloadCallback {
    /**
     * The update runnables reach the gate screen's views through this reference.
     */
    public final LicenseGateActivity activity;

    public DownloadCallback(LicenseGateActivity activity) {
        this.activity = activity;
    }
}
