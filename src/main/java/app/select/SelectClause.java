/*
 * Common shape of a select clause: the clause object plus registration, result-processing and
 * cancellation-constructor functions.
 */
package app.select;

import function.SelectFunction;

//select 子句
public interface SelectClause {


    Object getClauseObject();

    SelectFunction getOnCancellationConstructor();


    SelectFunction getProcessResFunc();


    SelectFunction getRegFunc();

}
