/*
 * A single shared coroutine dispatcher that hands every block to DefaultScheduler.INSTANCE under
 * TaskDefaults.DISPATCH_CONTEXT.
 */
package app.scheduler;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class Dispatcher extends CoroutineDispatcher {
    public final static Dispatcher instance = new Dispatcher();

    private Dispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, TaskDefaults.DISPATCH_CONTEXT, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        // Same hand-off as dispatch, except that the final flag is true; that flag is the only
        // difference between the two paths.
        DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, TaskDefaults.DISPATCH_CONTEXT, true);
    }

    /**
     * 并行度不小于上限时直接返回自身
     */
    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // checkParallelism first rejects invalid counts. Below the cap, CoroutineDispatcher's
        // default implementation builds the limited view.
        return parallelism >= TaskDefaults.MAX_PARALLELISM ? this : super.limitedParallelism(parallelism);
    }
}
