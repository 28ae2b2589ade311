/*
 * Callback that receives a Task once it has completed.
 */
package task;

public interface CompleteListener {
    void onComplete(Task task);
}
