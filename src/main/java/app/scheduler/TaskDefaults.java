package app.scheduler;

/**
 * Shared task contexts and limits of the scheduler.
 */
final class TaskDefaults {
    /** Mode 0: a task that does not block (the default of DispatchTask). */
    static final TaskContext DEFAULT_CONTEXT = new TaskContextImpl(0);
    /** Mode 1: a task that probably blocks; Dispatcher sends all its tasks with it. */
    static final TaskContext DISPATCH_CONTEXT = new TaskContextImpl(1);
    /** The most worker threads the scheduler starts; at or above it no parallelism limit applies. */
    static final int MAX_PARALLELISM = (1 << 21) - 2;

    private TaskDefaults() {
    }
}
