/*
 * Tests the task package's TaskCompletionSource and Task. listen hangs complete, failure and
 * cancel listeners on a task, and each listener appends a line to events. Each test drives the
 * source, runs the main looper and compares the recorded order. Together they show that a task
 * completes once, that listeners wait for the main looper, and that continueWith passes on results
 * and thrown exceptions.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionSourceTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The complete listener fires on every outcome and records the success flag and result, so a
     * failed or cancelled task shows complete:false:null before its own event.
     */
    private Task listen(Task task) {
        task.addOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete(Task t) {
                events.add("complete:" + t.isSuccessful() + ":" + t.getResult());
            }
        });
        task.addOnFailureListener(new FailureListener() {
            @Override
            public void onFailure(Exception e) {
                events.add("failure:" + e.getMessage());
            }
        });
        task.addOnCanceledListener(new CancelListener() {
            @Override
            public void onCanceled() {
                events.add("canceled");
            }
        });
        return task;
    }

    @Test
    public void resultReachesListenersOnMainThreadOnce() {
        TaskCompletionSource source = new TaskCompletionSource();
        Task task = listen(source.getTask());
        source.setResult("ok");
        // This comes after the result, so it is ignored: there is no failure event and
        // getException stays null.
        source.setException(new IllegalStateException("late"));
        // Nothing ran inside setResult, because the listeners are posted to the main looper and
        // wait for idle.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete:true:ok"), events);
        assertTrue(task.isComplete());
        assertNull(task.getException());
    }

    @Test
    public void exceptionReachesFailureListener() {
        TaskCompletionSource source = new TaskCompletionSource();
        Task task = listen(source.getTask());
        IllegalStateException error = new IllegalStateException("boom");
        source.setException(error);
        shadowOf(Looper.getMainLooper()).idle();
        // The complete listener runs first, and getResult of a failed task is null.
        assertEquals(List.of("complete:false:null", "failure:boom"), events);
        assertSame(error, task.getException());
    }

    @Test
    public void cancellingTheTokenCancelsTheTask() {
        CancellationToken token = new CancellationToken();
        TaskCompletionSource source = new TaskCompletionSource(token);
        Task task = listen(source.getTask());
        // Cancelling the token first turns the later setResult into a no-op: the task stays
        // cancelled, gives no failure event and has a null result.
        token.cancel();
        source.setResult("too late");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("complete:false:null", "canceled"), events);
        assertTrue(task.isCanceled());
        assertFalse(task.isSuccessful());
    }

    @Test
    public void continuationComputesFromTheResultAndCarriesItsException() {
        TaskCompletionSource source = new TaskCompletionSource();
        Task doubled = source.getTask().continueWith(new Continuation() {
            @Override
            public Object then(Task t) {
                // setResult(21) stores a boxed Integer, so the cast holds and gives 42.
                return (Integer) t.getResult() * 2;
            }
        });
        Task failed = doubled.continueWith(new Continuation() {
            @Override
            public Object then(Task t) throws Exception {
                throw new Exception("then " + t.getResult());
            }
        });
        source.setResult(21);
        // This is read right after setResult with no looper run, so continuations have already
        // run, unlike listeners.
        assertEquals(42, doubled.getResult());
        // The exception thrown by then becomes the next task's exception, and its message shows
        // that it saw doubled's 42.
        assertEquals("then 42", failed.getException().getMessage());
    }
}
