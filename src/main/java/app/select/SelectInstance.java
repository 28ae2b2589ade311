/*
 * What a clause sees of a running select: completion disposal, the context, selection during
 * registration and trySelect by clause object.
 */
package app.select;

import kotlinx.coroutines.DisposableHandle;

import kotlin.coroutines.CoroutineContext;

public interface SelectInstance {


    void disposeOnCompletion(DisposableHandle disposableHandle);

    CoroutineContext getContext();


    void selectInRegistrationPhase(Object value);


    boolean trySelect(Object clauseObject, Object result);

}
