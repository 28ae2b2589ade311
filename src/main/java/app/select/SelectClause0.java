/*
 * Clause kind that SelectBuilder accepts with a SelectBlock; it only redeclares SelectClause's
 * four methods.
 */
package app.select;

import function.SelectFunction;

public interface SelectClause0 extends SelectClause {

    @Override
    Object getClauseObject();

    @Override
    SelectFunction getOnCancellationConstructor();

    @Override
    SelectFunction getProcessResFunc();

    @Override
    SelectFunction getRegFunc();

}
