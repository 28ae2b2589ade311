/*
 * Keeps one completion state (result, exception or cancel) under a single lock, together with the
 * listeners waiting for it. Each add method wraps its callback in an ExecutorListener and queues
 * it, or fires it at once if the task is complete. The winning set call copies and clears the
 * queue, then fires every queued listener outside the lock. continueWith chains a new TaskImpl
 * that such a listener completes.
 */
package task.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import task.CancelListener;
import task.CancellableListener;
import task.CompleteListener;
import task.Continuation;
import task.FailureListener;
import task.Task;

/**
 * The task a TaskCompletionSource completes. The first of setResult, setException and cancel wins;
 * the later ones return false. Each listener is told once, on its executor, when the task completes
 * (at once if it is already complete).
 */
public final class TaskImpl extends Task {

    /**
     * Guards every field below, including the listener list, so a state change and a listener
     * registration never interleave.
     */
    private final Object lock = new Object();
    private final List<CancellableListener> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // setResult(null) still counts as success, and so does setException(null), because
            // only a non-null exception marks failure.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public boolean setResult(Object value) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
        }
        // Runs after the lock is released, so listener code that executes inline on this thread
        // never runs while the task's lock is held.
        notifyListeners();
        return true;
    }

    public boolean setException(Exception error) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = error;
        }
        notifyListeners();
        return true;
    }

    public boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        notifyListeners();
        return true;
    }

    @Override
    public Task addOnCompleteListener(Executor executor, final CompleteListener listener) {
        return addListener(new ExecutorListener(executor) {
            @Override
            void deliver(Task task) {
                listener.onComplete(task);
            }
        });
    }

    @Override
    public Task addOnFailureListener(Executor executor, final FailureListener listener) {
        return addListener(new ExecutorListener(executor) {
            @Override
            void deliver(Task task) {
                // Fires only for a completion with a non-null exception; a cancel or a result
                // skips it.
                if (!task.isSuccessful() && !task.isCanceled()) {
                    listener.onFailure(task.getException());
                }
            }
        });
    }

    @Override
    public Task addOnCanceledListener(Executor executor, final CancelListener listener) {
        return addListener(new ExecutorListener(executor) {
            @Override
            void deliver(Task task) {
                if (task.isCanceled()) {
                    listener.onCanceled();
                }
            }
        });
    }

    @Override
    public Task continueWith(Executor executor, final Continuation continuation) {
        final TaskImpl next = new TaskImpl();
        addListener(new ExecutorListener(executor) {
            @Override
            void deliver(Task task) {
                // A cancel passes straight to next and the continuation is never called; a failed
                // task still reaches the continuation, which must check getException itself.
                if (task.isCanceled()) {
                    next.cancel();
                    return;
                }
                try {
                    next.setResult(continuation.then(task));
                } catch (Exception e) {
                    // An exception thrown by the continuation becomes next's failure instead of
                    // reaching the executor.
                    next.setException(e);
                }
            }
        });
        // Returns the chained task, not this, unlike the add methods.
        return next;
    }

    private Task addListener(CancellableListener listener) {
        boolean now;
        synchronized (lock) {
            // Checking complete and adding under one lock means a listener is either queued before
            // notifyListeners copies the list or sees complete as true, so it is never missed and
            // never told twice.
            now = complete;
            if (!now) {
                listeners.add(listener);
            }
        }
        if (now) {
            listener.onComplete(this);
        }
        return this;
    }

    private void notifyListeners() {
        List<CancellableListener> toTell;
        synchronized (lock) {
            // Clearing the list under the lock ensures each listener is told once; listeners added
            // later take the immediate branch of addListener.
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CancellableListener listener : toTell) {
            listener.onComplete(this);
        }
    }

    /** Hands the completed task to deliver on the executor, unless cancel was called first. */
    private abstract static class ExecutorListener implements CancellableListener {
        private final Executor executor;
        /**
         * Volatile because cancel may be called from any thread while the executor's thread reads
         * it.
         */
        private volatile boolean detached;

        ExecutorListener(Executor executor) {
            this.executor = executor;
        }

        abstract void deliver(Task task);

        @Override
        public void onComplete(final Task task) {
            if (detached) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because cancel can arrive after the runnable is posted
                    // but before it runs, for example while it waits in the main thread's queue.
                    if (!detached) {
                        deliver(task);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            detached = true;
        }
    }
}
