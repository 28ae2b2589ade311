/*
 * Clause kind that SelectBuilder accepts with a SelectParam; it redeclares SelectClause's methods
 * without adding any.
 */
package app.select;

import function.SelectFunction;

public interface SelectClause1 extends SelectClause {

    @Override
    Object getClauseObject();

    @Override
    SelectFunction getOnCancellationConstructor();

    @Override
    SelectFunction getProcessResFunc();

    @Override
    SelectFunction getRegFunc();

}
