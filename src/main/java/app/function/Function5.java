/*
 * Declares a Kotlin-compatible function type that takes five Object arguments and returns an
 * Object.
 */
package app.function;

import kotlin.Function;

public interface Function5 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5);
}
