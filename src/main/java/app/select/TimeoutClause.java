package app.select;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.DisposableHandle;

import function.SelectFunction;

/**
 * The onTimeout clause: registered on a SelectInstance, it selects itself once timeMillis have
 * passed (at once when timeMillis is not positive), unless another clause was selected first.
 */
final class TimeoutClause {
    private final long timeMillis;

    TimeoutClause(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    SelectClause0 getSelectClause() {
        final SelectFunction regFunc = (clauseObject, select, ignoredParam) -> {
            register((SelectInstance) select);
            return Unit.INSTANCE;
        };
        // The clause has no result of its own to process, and nothing to undo on cancellation.
        final SelectFunction processResFunc = (clauseObject, param, clauseResult) -> null;
        return new SelectClause0() {
            @Override
            public Object getClauseObject() {
                return TimeoutClause.this;
            }

            @Override
            public SelectFunction getOnCancellationConstructor() {
                return null;
            }

            @Override
            public SelectFunction getProcessResFunc() {
                return processResFunc;
            }

            @Override
            public SelectFunction getRegFunc() {
                return regFunc;
            }
        };
    }

    private void register(final SelectInstance select) {
        if (timeMillis <= 0) {
            select.selectInRegistrationPhase(Unit.INSTANCE);
            return;
        }
        Runnable action = () -> select.trySelect(TimeoutClause.this, Unit.INSTANCE);
        CoroutineContext context = select.getContext();
        // The context's Delay (its dispatcher's, else the default one) runs the action; the
        // handle is disposed when the select completes, so a lost timeout never fires.
        DisposableHandle handle = DelayKt.getDelay(context).invokeOnTimeout(timeMillis, action, context);
        select.disposeOnCompletion(handle);
    }
}
