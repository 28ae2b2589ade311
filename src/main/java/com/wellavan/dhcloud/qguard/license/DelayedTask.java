/*
 * One Runnable serves three jobs, chosen by mode. Mode 0 checks the license for the activity the
 * guard currently holds. Mode 1 sends a usage heartbeat and reposts itself every 60 seconds while
 * the tracker is resumed. Any other mode reports a session end if the tracker is not resumed.
 * Tracker state is read and reported under the UsageTracker class lock, and the guard's flags
 * under the LicenseGuard class lock.
 */
package com.wellavan.dhcloud.qguard.license;

import android.app.Activity;

import com.wellavan.dhcloud.license.LicenseGuard;

/** License check and usage tracking tasks run on the main handler. */
public final class DelayedTask implements Runnable {
    public final int mode;

    public DelayedTask(int mode) {
        this.mode = mode;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                checkCurrentActivity();
                break;
            case 1:
                sendHeartbeat();
                break;
            case 2:
            default:
                synchronized (UsageTracker.class) {
                    if (!UsageTracker.resumed && UsageTracker.appContext != null)
                        UsageTracker.report("end", UsageTracker.getElapsedSeconds());
                }
                break;
        }
    }

    private void checkCurrentActivity() {
        final Activity activity;
        synchronized (LicenseGuard.class) {
            // The scheduled flag is cleared and the activity taken together under the guard lock,
            // so another check can be scheduled from here on.
            LicenseGuard.scheduled = false;
            activity = (Activity) LicenseGuard.currentActivity.get();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!UsageTracker.hasValidLicense(activity)) {
            UsageTracker.clearSession(activity);
            LicenseGuard.redirectToGate(activity);
            return;
        }
        // compareAndSet lets only one recheck thread start at a time; RecheckRunnable resets the
        // flag in its finally block.
        if (LicenseGuard.rechecking.compareAndSet(false, true)) {
            new Thread(new RecheckRunnable(activity, 1), "qince-license-recheck").start();
        }
        LicenseGuard.scheduleRelease();
    }

    private void sendHeartbeat() {
        synchronized (UsageTracker.class) {
            if (!UsageTracker.resumed || UsageTracker.appContext == null)
                return;
            UsageTracker.report("heartbeat", UsageTracker.getElapsedSeconds());
            UsageTracker.mainHandler.postDelayed(this, 60_000L);
        }
    }
}
