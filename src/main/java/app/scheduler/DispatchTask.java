/*
 * Base for scheduler tasks: a Runnable that records its submission time and the TaskContext it
 * runs under, from which its mode is read.
 */
package app.scheduler;

public abstract class DispatchTask implements Runnable {
    public long submissionTime;
    public TaskContext taskContext;

    // 获得任务类型
    public final int getMode$kotlinx_coroutines_core() {
        return this.taskContext.getTaskMode();
    }

    public DispatchTask(long submissionTime, TaskContext context) {
        this.submissionTime = submissionTime;
        this.taskContext = context;
    }

    public DispatchTask() {
        this(0, TaskDefaults.DEFAULT_CONTEXT);
    }

}
