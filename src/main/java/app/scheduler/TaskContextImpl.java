/*
 * Returns the mode given at construction on every call and does nothing in afterTask, so finishing
 * a task under it has no side effects.
 */
package app.scheduler;

// 任务类型固定的任务上下文
final class TaskContextImpl implements TaskContext {

    // 任务类型
    private final int taskMode;

    public TaskContextImpl(int taskMode) {
        this.taskMode = taskMode;
    }


    @Override
    public void afterTask() {
        // do nothing
    }

    @Override
    public int getTaskMode() {
        return this.taskMode;
    }
}
