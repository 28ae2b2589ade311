package task;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a cancel request to the tasks that registered on it (see TaskCompletionSource).
 * Actions registered after the cancel run at once.
 */
public class CancellationToken {

    private final List<Runnable> actions = new ArrayList<>();
    private boolean cancellationRequested;

    public boolean isCancellationRequested() {
        synchronized (actions) {
            return cancellationRequested;
        }
    }

    public CancellationToken register(Runnable action) {
        synchronized (actions) {
            if (!cancellationRequested) {
                actions.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    /** Requests cancellation and runs every registered action once. */
    public void cancel() {
        List<Runnable> toRun;
        synchronized (actions) {
            if (cancellationRequested) {
                return;
            }
            cancellationRequested = true;
            toRun = new ArrayList<>(actions);
            actions.clear();
        }
        for (Runnable action : toRun) {
            action.run();
        }
    }
}
