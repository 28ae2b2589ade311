/*
 * Registers select clauses, with one overload per clause arity. Type 0 clauses take a SelectBlock,
 * types 1 and 2 take a SelectParam, and onTimeout takes a delay. The nested helper supplies
 * defaults: its clause-2 call forwards a null parameter, and its onTimeout delegates to
 * SelectTimeouts.
 */
package app.select;

import function.SelectBlock;
import function.SelectParam;

public interface SelectBuilder{
    void invoke(SelectClause0 selectClause0, SelectBlock selectBlock);

    <Q> void invoke(SelectClause1 selectClause1, SelectParam selectParam);

    <P, Q> void invoke(SelectClause2 selectClause2, SelectParam selectParam);

    <P, Q> void invoke(SelectClause2 selectClause2, P param, SelectParam selectParam);

    void onTimeout(long timeMillis, SelectBlock selectBlock);

   abstract class SelectBuilderHelper {
        public static  <R, P, Q> void invoke(SelectBuilder selectBuilder, SelectClause2 selectClause2, SelectParam selectParam) {
            selectBuilder.invoke(selectClause2, null, selectParam);
        }

        public static  <R> void onTimeout(SelectBuilder selectBuilder, long timeMillis, SelectBlock selectBlock) {
            SelectTimeouts.onTimeout(selectBuilder, timeMillis, selectBlock);
        }
    }
}
