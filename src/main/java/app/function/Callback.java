package app.function;

import K3.BaseFunction;

/**
 * Adds no methods of its own. It only gives BaseFunction a separate type.
 */
public interface Callback extends BaseFunction {
}
