/*
 * A lock-free task queue built with its single-consumer flag turned off.
 */
package app.scheduler;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * 任务队列
 */
public final class WorkerQueue extends LockFreeTaskQueue {

    public WorkerQueue() {
        super(false);
    }

}
