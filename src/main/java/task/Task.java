package task;

import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation: completed once, with a result, an exception or a cancel.
 * Listeners added without an executor run on the main thread; continuations run on the thread that
 * completes the task.
 */
public abstract class Task {

    public abstract boolean isComplete();

    /** True when the task completed with a result (neither failed nor cancelled). */
    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    public abstract Object getResult();

    public abstract Exception getException();

    public Task addOnCompleteListener(CompleteListener listener) {
        return addOnCompleteListener(Tasks.uiThread(), listener);
    }

    public abstract Task addOnCompleteListener(Executor executor, CompleteListener listener);

    public Task addOnFailureListener(FailureListener listener) {
        return addOnFailureListener(Tasks.uiThread(), listener);
    }

    public abstract Task addOnFailureListener(Executor executor, FailureListener listener);

    public Task addOnCanceledListener(CancelListener listener) {
        return addOnCanceledListener(Tasks.uiThread(), listener);
    }

    public abstract Task addOnCanceledListener(Executor executor, CancelListener listener);

    /** Returns a task completed with what the continuation computes from this task once it completes. */
    public Task continueWith(Continuation continuation) {
        return continueWith(Tasks.immediate(), continuation);
    }

    public abstract Task continueWith(Executor executor, Continuation continuation);
}
