/*
 * Adapts a plain Runnable into a DispatchTask so the scheduler can run it and then notify its
 * context.
 */
package app.scheduler;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends DispatchTask {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.runnable = runnable;
    }

    // 任务执行完毕后回调 afterTask
    @Override
    public void run() {
        try {
            this.runnable.run();
        } finally {
            // afterTask runs even when the runnable throws, and the exception still propagates to
            // whoever called run.
            this.taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        Runnable runnable = this.runnable;
        return "Task[" + DebugStringsKt.getClassSimpleName(runnable) + '@' + DebugStringsKt.getHexAddress(runnable) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }

}
