/*
 * Drives the select onTimeout helpers through RecordingSelect, a stub that serves as both the
 * builder and the select instance. It registers a clause by calling the clause's registration
 * function with itself. It records the disposable handle, any value selected during registration,
 * and the clause and time of trySelect. A positive timeout is expected to register a timer and
 * later select its own clause. A zero timeout is expected to select during registration without a
 * timer, and the Duration overload to wait the converted number of milliseconds.
 */
package app.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import function.SelectBlock;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.DisposableHandle;

public class SelectTimeoutsTest {

    /** A select that registers each clause it is given and records what its clauses report. */
    static class RecordingSelect implements SelectBuilder, SelectInstance {
        /**
         * Released by trySelect, so tests wait for the timer without sleeping.
         */
        final CountDownLatch selected = new CountDownLatch(1);
        /**
         * Written by whichever thread runs the clause and read by the test thread.
         */
        volatile Object registeredClause, selectedClause, inRegistration;
        volatile DisposableHandle handle;
        volatile long selectedAt;

        @Override
        public void invoke(SelectClause0 clause, SelectBlock block) {
            registeredClause = clause.getClauseObject();
            // Passing this as the select instance lets the clause call back into
            // disposeOnCompletion, selectInRegistrationPhase and trySelect below.
            clause.getRegFunc().invoke(clause.getClauseObject(), this, null);
        }

        /**
         * Clauses that carry values are not used by these tests and are ignored.
         */
        @Override public <Q> void invoke(SelectClause1 c, function.SelectParam p) { }
        @Override public <P, Q> void invoke(SelectClause2 c, function.SelectParam p) { }
        @Override public <P, Q> void invoke(SelectClause2 c, P param, function.SelectParam p) { }

        @Override
        public void onTimeout(long timeMillis, SelectBlock block) {
            SelectBuilder.SelectBuilderHelper.onTimeout(this, timeMillis, block);
        }

        @Override public void disposeOnCompletion(DisposableHandle h) { handle = h; }
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        @Override public void selectInRegistrationPhase(Object value) { inRegistration = value; }

        @Override
        public boolean trySelect(Object clauseObject, Object result) {
            selectedAt = System.nanoTime();
            selectedClause = clauseObject;
            selected.countDown();
            // Always accepting mirrors a select with no competing clause.
            return true;
        }
    }

    @Test
    public void timeoutClauseRegistersThenSelectsItselfAfterTheDelay() throws Exception {
        RecordingSelect select = new RecordingSelect();
        long start = System.nanoTime();
        select.onTimeout(60, continuation -> "timed out");

        assertNotNull("a timer was registered", select.handle);
        // A positive timeout must not complete during registration.
        assertNull(select.inRegistration);
        assertTrue(select.selected.await(5, TimeUnit.SECONDS));
        assertSame(select.registeredClause, select.selectedClause);
        // Measured from before onTimeout, so the gap must reach the full 60 ms.
        assertTrue(select.selectedAt - start >= TimeUnit.MILLISECONDS.toNanos(60));
    }

    @Test
    public void zeroTimeoutSelectsDuringRegistration() {
        RecordingSelect select = new RecordingSelect();
        select.onTimeout(0, continuation -> null);

        // With zero the clause selects at once, with Unit as the value, and registers no handle.
        assertEquals(kotlin.Unit.INSTANCE, select.inRegistration);
        assertNull(select.handle);
    }

    @Test
    public void durationTimeoutIsConvertedToMillis() throws Exception {
        RecordingSelect select = new RecordingSelect();
        // kotlin.time.Duration raw value for 30 ms held in nanoseconds (value << 1, low bit clear)
        long thirtyMillis = TimeUnit.MILLISECONDS.toNanos(30) << 1;
        long start = System.nanoTime();
        // 30 ms is 30000000 ns, so the raw value is 60000000. Selection after at least 30 ms shows
        // the nanoseconds were turned into milliseconds; read as milliseconds, the timer would not
        // fire within the five-second wait.
        SelectTimeouts.onTimeout_8Mi8wO0(select, thirtyMillis, continuation -> null);

        assertTrue(select.selected.await(5, TimeUnit.SECONDS));
        assertTrue(select.selectedAt - start >= TimeUnit.MILLISECONDS.toNanos(30));
    }
}
