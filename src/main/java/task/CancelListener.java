/*
 * Callback invoked when an operation is canceled, with no arguments.
 */
package task;

public interface CancelListener {
    void onCanceled();
}
