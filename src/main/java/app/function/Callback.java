package app.function;

import kotlin.Function;

/**
 * Adds no methods of its own. It only gives kotlin.Function a separate type.
 */
public interface Callback extends Function {
}
