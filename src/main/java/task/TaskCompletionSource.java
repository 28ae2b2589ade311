package task;

import task.impl.TaskImpl;

/**
 * A source for an {@link Task Task} that is completed by the holder of this source.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TaskCompletionSource {

    // The single task this source completes; getTask always returns this same instance.
    private final TaskImpl completionSource = new TaskImpl();

    /**
     * Creates a TaskCompletionSource that does not support cancellation.
     */
    public TaskCompletionSource() {
    }

    /**
     * Gets the Task associated with this TaskCompletionSource.
     */
    public Task getTask() {
        return completionSource;
    }

    /**
     * Sets the task into the failed state with the specified failure.
     */
    public void setException(Exception error) {
        completionSource.setException(error);
    }

    /**
     * Sets the task into the success state with the specified result.
     */
    public void setResult(Object result) {
        completionSource.setResult(result);
    }

    // Cancelling the token cancels the task; with the no-argument constructor the task has no
    // cancellation path.
    public TaskCompletionSource(CancellationToken cancellationToken) {
        // cancel the task once the token is cancelled
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                completionSource.cancel();
            }
        });
    }

}
