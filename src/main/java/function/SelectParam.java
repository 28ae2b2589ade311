package function;

import kotlin.jvm.functions.Function2;

/**
 * The block a select clause with a value runs once it is chosen: it takes the clause's value and
 * the select's Continuation and returns the select's result (or the suspended marker).
 */
public interface SelectParam extends Function2<Object, Object, Object> {
}
