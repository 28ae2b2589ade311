package function;

import kotlin.jvm.functions.Function1;

/**
 * The block a select clause without a value runs once it is chosen: it takes the select's
 * Continuation and returns the select's result (or the suspended marker).
 */
public interface SelectBlock extends Function1<Object, Object> {
}
