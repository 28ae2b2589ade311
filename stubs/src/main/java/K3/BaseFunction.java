package K3;

/**
 * Stand-in for a shrunk name: K3.BaseFunction is kotlin.Function, the marker interface of every
 * Kotlin function type (app.function.Function4/5 copy kotlin.jvm.functions.Function4/5). It adds
 * nothing and hands on to the real one from kotlin-stdlib.
 */
public interface BaseFunction<R> extends kotlin.Function<R> {
}
