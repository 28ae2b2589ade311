/*
 * Tests the shared Dispatcher.instance coroutine dispatcher from plain Java with
 * EmptyCoroutineContext. A dispatched task runs off the caller's thread, a yielded task runs after
 * the task that yielded it, throwing tasks do not stall later work, and limitedParallelism checks
 * its argument.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public class DispatcherTest {

    @Test
    public void dispatchRunsTheTaskOnAWorkerAndYieldRunsAfterIt() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Thread caller = Thread.currentThread();

        Dispatcher.instance.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            // A failure here would be thrown on the worker, not on the test thread; the test would
            // then fail through the latch timeout, since the yield is never reached.
            assertNotSame(caller, Thread.currentThread());
            Dispatcher.instance.dispatchYield(EmptyCoroutineContext.INSTANCE, () -> {
                ran.add("yielded");
                done.countDown();
            });
            // Added after dispatchYield returns, so the expected order "first", "yielded" shows
            // the yielded task did not run inline.
            ran.add("first");
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", "yielded"), ran);
    }

    @Test
    public void aFailingTaskDoesNotStopTheWorkers() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Swallows exceptions escaping the failing tasks; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            for (int i = 0; i < 4; i++) {
                Dispatcher.instance.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                    throw new IllegalStateException("task failed");
                });
            }
            // Queued after the four failing tasks; a countdown within five seconds shows the
            // workers still take work.
            Dispatcher.instance.dispatch(EmptyCoroutineContext.INSTANCE, done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void limitedParallelismChecksItsArgument() throws Exception {
        // Asking for the maximum parallelism is expected to return the dispatcher itself, asking
        // for 0 to throw IllegalArgumentException, and asking for 1 to give a separate dispatcher
        // that still runs tasks.
        assertSame(Dispatcher.instance, Dispatcher.instance.limitedParallelism(TaskDefaults.MAX_PARALLELISM));
        try {
            Dispatcher.instance.limitedParallelism(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        CoroutineDispatcher limited = Dispatcher.instance.limitedParallelism(1);
        assertNotSame(Dispatcher.instance, limited);
        CountDownLatch done = new CountDownLatch(1);
        limited.dispatch(EmptyCoroutineContext.INSTANCE, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
