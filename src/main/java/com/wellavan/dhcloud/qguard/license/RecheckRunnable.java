/*
 * The class works in two modes. Mode 1 runs on a background thread and verifies or refreshes the
 * license with the activity's application context. If the check fails, it stops usage tracking,
 * reports the session end and posts a mode 0 instance to the UI thread. Mode 0 takes that mode 1
 * instance as its target and sends its activity to the gate unless the activity is finishing.
 */
package com.wellavan.dhcloud.qguard.license;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.wellavan.dhcloud.license.LicenseGuard;

/** Rechecks the license in the background and sends the user back to the gate if it is no longer valid. */
public final class RecheckRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public RecheckRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                RecheckRunnable recheck = (RecheckRunnable) this.target;
                if (!((Activity) recheck.target).isFinishing()) {
                    LicenseGuard.redirectToGate((Activity) recheck.target);
                }
                break;
            case 1:
            default:
                boolean clearSession = false;
                try {
                    if (!LicenseGate.refreshOrVerify(((Activity) this.target).getApplicationContext())) {
                        clearSession = true;
                    }
                } catch (LicenseException licenseException) {
                    // Only status code 426 clears the session; any other license error leaves it
                    // in place.
                    clearSession = licenseException.statusCode == 426;
                } catch (Exception ignored) {
                    // Other failures leave the session in place.
                } finally {
                    // This reset runs in finally, so even a failed or thrown check lets a later
                    // recheck start.
                    LicenseGuard.rechecking.set(false);
                }

                // The local license check runs even after a successful refresh, and a failure here
                // also forces the session to be cleared.
                if (!UsageTracker.hasValidLicense((Activity) this.target)) {
                    clearSession = true;
                    UsageTracker.clearSession((Activity) this.target);
                }

                if (clearSession) {
                    ((Activity) this.target).getApplicationContext();
                    // Stop usage tracking and report the end of the session.
                    synchronized (UsageTracker.class) {
                        if (UsageTracker.resumed) {
                            // The time since resume is added to the foreground total, clamped at
                            // zero, and the tracker is marked as paused.
                            UsageTracker.foregroundMillis += Math.max(0L, SystemClock.elapsedRealtime() - UsageTracker.resumedAt);
                            UsageTracker.resumed = false;
                        }
                        Handler handler = UsageTracker.mainHandler;
                        // Pending heartbeat and end tasks are removed so that neither fires after
                        // this explicit end report.
                        handler.removeCallbacks(UsageTracker.heartbeatTask);
                        handler.removeCallbacks(UsageTracker.endTask);
                        UsageTracker.report("end", UsageTracker.getElapsedSeconds());
                    }
                    ((Activity) this.target).runOnUiThread(new RecheckRunnable(this, 0));
                }
                break;
        }
    }
}
