/*
 * Combines SelectInstance with kotlinx's Waiter, so a select can wait in a segment-based
 * structure. invokeOnCancellation receives the segment and slot index to clean up if cancelled.
 */
package app.select;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.internal.Segment;

import kotlin.coroutines.CoroutineContext;

public interface SelectInstanceInternal extends SelectInstance, Waiter {
    @Override
    void disposeOnCompletion(DisposableHandle disposableHandle);

    @Override
    CoroutineContext getContext();

    @Override
    void invokeOnCancellation(Segment segment, int index);

    @Override
    void selectInRegistrationPhase(Object value);

    @Override
    boolean trySelect(Object clauseObject, Object result);
}
