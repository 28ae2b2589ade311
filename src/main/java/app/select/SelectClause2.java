/*
 * Clause kind that SelectBuilder accepts with an optional parameter, which the helper passes as
 * null; it adds nothing beyond SelectClause.
 */
package app.select;

import function.SelectFunction;

public interface SelectClause2 extends SelectClause {


    @Override
    Object getClauseObject();

    @Override
    SelectFunction getOnCancellationConstructor();

    @Override
    SelectFunction getProcessResFunc();

    @Override
    SelectFunction getRegFunc();

}
