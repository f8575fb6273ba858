// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: a CASE expression.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class CaseStatement {

    private final SelectColumn caseCondition;
    private final Vector whenClauseList;
    private final SelectColumn elseStatement;

    /**
     * @param caseCondition the value after CASE, null for a searched CASE
     */
    public CaseStatement(SelectColumn caseCondition, Vector whenClauseList, SelectColumn elseStatement) {
        this.caseCondition = caseCondition;
        this.whenClauseList = whenClauseList;
        this.elseStatement = elseStatement;
    }

    public SelectColumn getCaseCondition() {
        return caseCondition;
    }

    public Vector getWhenClauseList() {
        return whenClauseList;
    }

    public SelectColumn getElseStatement() {
        return elseStatement;
    }

    @Override
    public String toString() {
        return "CASE " + (caseCondition == null ? "" : caseCondition + " ") + SelectColumn.join(whenClauseList, " ") + (elseStatement == null ? "" : " ELSE " + elseStatement) + " END";
    }
}
