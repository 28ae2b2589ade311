/*
 * Finishes the activity on the main thread once five minutes pass without a call to onActivity.
 * onResume arms the timer, onActivity re-arms it while running, and onPause and shutdown disarm
 * it.
 */
package zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes a scanning screen that has decoded nothing for five minutes, to spare the battery.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;
    private boolean running;

    public InactivityTimer(final Activity activity) {
        this.activity = activity;
        this.finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /**
     * Removing before posting keeps at most one pending finish and restarts the five minutes at
     * each call; while paused it only cancels.
     */
    public synchronized void onActivity() {
        handler.removeCallbacks(finisher);
        if (running) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onResume() {
        running = true;
        onActivity();
    }

    public synchronized void onPause() {
        running = false;
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        onPause();
    }
}
