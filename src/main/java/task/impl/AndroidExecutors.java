/*
 * Both factories build a fresh executor on each call rather than sharing one: background threads
 * come from Executors, and main-thread work goes through a Handler bound to the main looper.
 */
package task.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors behind task.Tasks: a cached thread pool for background work and the main looper.
 */
public final class AndroidExecutors {

    private AndroidExecutors() {
    }

    public static ExecutorService backgroundExecutor() {
        return Executors.newCachedThreadPool();
    }

    public static Executor uiThread() {
        return new MainThreadExecutor();
    }

    static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post queues the command, so it runs later on the main thread even when execute is
            // called there.
            handler.post(command);
        }
    }
}
