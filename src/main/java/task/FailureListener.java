/*
 * Callback that receives the Exception that made an operation fail.
 */
package task;

public interface FailureListener {
    void onFailure(Exception exception);
}
