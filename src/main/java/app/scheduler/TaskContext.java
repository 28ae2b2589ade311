/*
 * Gives each task a mode and a hook that RunnableTask calls after it finishes.
 */
package app.scheduler;

// 用于任务上下文
public interface TaskContext {

    int getTaskMode();

    void afterTask();
}
