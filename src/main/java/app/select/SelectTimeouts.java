package app.select;

import kotlinx.coroutines.DelayKt;

import function.SelectBlock;

public abstract class SelectTimeouts {
    /**
     * Registers a TimeoutClause for timeMillis on the builder, run with selectBlock.
     */
    public static final <R> void onTimeout(SelectBuilder selectBuilder, long timeMillis, final SelectBlock selectBlock) {
        selectBuilder.invoke(new TimeoutClause(timeMillis).getSelectClause(), selectBlock);
    }

    /**
     * Converts the duration with toDelayMillis, then uses the millisecond overload.
     */
    public static final <R> void onTimeout_8Mi8wO0(SelectBuilder selectBuilder, long duration, final SelectBlock selectBlock) {
        onTimeout(selectBuilder, DelayKt.toDelayMillis_LRDsOJo(duration), selectBlock);
    }
}
