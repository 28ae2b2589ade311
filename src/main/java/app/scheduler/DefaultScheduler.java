package app.scheduler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker pool behind Dispatcher. Each block is wrapped in a RunnableTask stamped with the
 * clock, queued in a WorkerQueue and run by a daemon worker thread; a new worker starts when a
 * task arrives and none is idle, up to TaskDefaults.MAX_PARALLELISM.
 */
final class DefaultScheduler {
    static final DefaultScheduler INSTANCE = new DefaultScheduler(NanoTimeClock.instance);

    private final Clock clock;
    private final WorkerQueue queue = new WorkerQueue();
    private final AtomicInteger workerIds = new AtomicInteger();
    private final Object lock = new Object();
    private int workers;
    private int idle;

    DefaultScheduler(Clock clock) {
        this.clock = clock;
    }

    /**
     * Queues block with taskContext. A tail dispatch from one of this scheduler's own workers
     * wakes no other worker: the current worker takes the task when its own task ends.
     */
    void dispatchWithContext$kotlinx_coroutines_core(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        queue.addLast(new RunnableTask(block, clock.nanoTime(), taskContext));
        if (tailDispatch && Thread.currentThread() instanceof Worker
                && ((Worker) Thread.currentThread()).scheduler() == this) {
            return;
        }
        synchronized (lock) {
            if (idle > 0) {
                lock.notify();
            } else if (workers < TaskDefaults.MAX_PARALLELISM) {
                workers++;
                new Worker().start();
            }
        }
    }

    private final class Worker extends Thread {
        Worker() {
            super("DefaultScheduler-worker-" + workerIds.incrementAndGet());
            setDaemon(true);
        }

        DefaultScheduler scheduler() {
            return DefaultScheduler.this;
        }

        @Override
        public void run() {
            while (true) {
                DispatchTask task = (DispatchTask) queue.removeFirstOrNull();
                if (task != null) {
                    try {
                        task.run();
                    } catch (Throwable e) {
                        // A failing task goes to the thread's handler; the worker keeps running.
                        getUncaughtExceptionHandler().uncaughtException(this, e);
                    }
                    continue;
                }
                synchronized (lock) {
                    if (!queue.isEmpty()) {
                        continue;
                    }
                    idle++;
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    } finally {
                        idle--;
                    }
                }
            }
        }
    }
}
