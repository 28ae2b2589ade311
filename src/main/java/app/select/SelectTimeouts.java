package app.select;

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
        // duration is a kotlin.time.Duration's raw long: the value shifted left by one, the low bit
        // set for milliseconds, clear for nanoseconds (rounded up here to whole milliseconds).
        onTimeout(selectBuilder, duration <= 0 ? 0 : (duration & 1) == 1 ? duration >> 1 : ((duration >> 1) + 999_999L) / 1_000_000L, selectBlock);
    }
}
