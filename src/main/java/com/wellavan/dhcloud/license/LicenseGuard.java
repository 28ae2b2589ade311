package com.wellavan.dhcloud.license;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.wellavan.dhcloud.qguard.license.DelayedTask;
import com.wellavan.dhcloud.qguard.license.UsageTracker;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps every screen behind the licence gate: each resume checks the stored licence and sends the
 * user to the gate when there is none; while a screen is shown, the licence is checked again every
 * few minutes and foreground time is tracked for the usage reports.
 */
public final class LicenseGuard {
    /** How long after a check the next one runs. */
    static final long RECHECK_DELAY_MS = 5 * 60_000L;
    /** How long after the last pause the end of the usage session is reported. */
    static final long END_DELAY_MS = 30_000L;

    /** Whether a DelayedTask check is posted and not yet run. */
    public static boolean scheduled;
    /** The screen last resumed. */
    public static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /** Set while a background recheck runs, so that only one runs. */
    public static final AtomicBoolean rechecking = new AtomicBoolean(false);

    private LicenseGuard() {
    }

    /** Called by each screen's onResume. */
    public static void enforce(Activity activity) {
        if (activity instanceof LicenseGateActivity) {
            return;
        }
        UsageTracker.appContext = activity.getApplicationContext();
        synchronized (LicenseGuard.class) {
            currentActivity = new WeakReference<>(activity);
        }
        if (!UsageTracker.hasValidLicense(activity)) {
            UsageTracker.clearSession(activity);
            redirectToGate(activity);
            return;
        }
        synchronized (UsageTracker.class) {
            UsageTracker.mainHandler.removeCallbacks(UsageTracker.endTask);
            if (!UsageTracker.resumed) {
                boolean newSession = UsageTracker.sessionId.isEmpty();
                if (newSession) {
                    UsageTracker.sessionId = UUID.randomUUID().toString();
                    UsageTracker.foregroundMillis = 0L;
                }
                UsageTracker.resumed = true;
                UsageTracker.resumedAt = SystemClock.elapsedRealtime();
                if (newSession) {
                    UsageTracker.report("start", 0L);
                }
                UsageTracker.mainHandler.postDelayed(UsageTracker.heartbeatTask, 60_000L);
            }
        }
        scheduleRelease();
    }

    /** Called by each screen's onPause: stops the foreground clock and reports the end unless a screen resumes soon. */
    public static void pause(Activity activity) {
        synchronized (UsageTracker.class) {
            if (!UsageTracker.resumed) {
                return;
            }
            UsageTracker.foregroundMillis += Math.max(0L, SystemClock.elapsedRealtime() - UsageTracker.resumedAt);
            UsageTracker.resumed = false;
            UsageTracker.mainHandler.removeCallbacks(UsageTracker.heartbeatTask);
            UsageTracker.mainHandler.postDelayed(UsageTracker.endTask, END_DELAY_MS);
        }
    }

    /** Posts the next licence check, unless one is posted already. */
    public static void scheduleRelease() {
        synchronized (LicenseGuard.class) {
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        UsageTracker.mainHandler.postDelayed(new DelayedTask(0), RECHECK_DELAY_MS);
    }

    /** Closes the screen and its task and opens the gate. */
    public static void redirectToGate(Activity activity) {
        Intent intent = new Intent(activity, LicenseGateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
