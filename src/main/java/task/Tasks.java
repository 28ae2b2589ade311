package task;

import task.impl.AndroidExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Holds the executors used to run tasks.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Tasks {

    // Created when the class loads, so all three executors exist from then on.
    private static final Tasks INSTANCE = new Tasks();

    private final ExecutorService backgroundExecutor = AndroidExecutors.backgroundExecutor();

    private final Executor immediateExecutor = new ImmediateExecutor();

    private final Executor uiExecutor = AndroidExecutors.uiThread();

    private Tasks() {
    }

    /**
     * Returns the executor for background work.
     */
    static ExecutorService getBackgroundExecutor() {
        return INSTANCE.backgroundExecutor;
    }

    /**
     * Returns an executor that runs tasks immediately on the currently running thread.
     */
    public static Executor immediate() {
        return INSTANCE.immediateExecutor;
    }

    /**
     * Returns an executor that runs tasks on the main application thread.
     */
    public static Executor uiThread() {
        return INSTANCE.uiExecutor;
    }

    // Runs the command synchronously on the caller's thread, so anything it throws propagates out
    // of execute.
    final static class ImmediateExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            command.run();
        }
    }

}
