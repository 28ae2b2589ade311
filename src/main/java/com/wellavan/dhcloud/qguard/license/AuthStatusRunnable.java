/*
 * Runnable that applies an authorization result to the gate activity: true switches the screen to
 * its authorized state, and false shows the unauthorized state with a message asking the user to
 * re-enter the account and CDK.
 */
package com.wellavan.dhcloud.qguard.license;

import com.wellavan.dhcloud.license.LicenseGateActivity;

/** Shows the result of an authorization check on the gate screen. */
public final class AuthStatusRunnable implements Runnable {
    public final LicenseGateActivity activity;
    public final boolean authorized;

    public AuthStatusRunnable(LicenseGateActivity activity, boolean authorized) {
        this.activity = activity;
        this.authorized = authorized;
    }

    @Override public void run() {
        int state = LicenseGateActivity.gateState;
        if (authorized) {
            activity.showAuthorized();
        } else {
            activity.showUnauthorized("授权已失效，请重新输入账号和 CDK");
        }
    }
}
