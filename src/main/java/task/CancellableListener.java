/*
 * Completion callback for a Task that can itself be canceled.
 */
package task;

public interface CancellableListener {
    void onComplete(Task task);

    void cancel();
}
