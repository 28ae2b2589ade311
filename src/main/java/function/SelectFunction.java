package function;

import kotlin.jvm.functions.Function3;

/**
 * The three-argument functions a SelectClause hands on: regFunc (clauseObject, select instance,
 * param), processResFunc (clauseObject, param, clause result) and onCancellationConstructor
 * (select instance, param, internal result).
 */
public interface SelectFunction extends Function3<Object, Object, Object, Object> {
}
