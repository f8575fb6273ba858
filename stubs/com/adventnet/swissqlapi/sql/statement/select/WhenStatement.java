// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one WHEN ... THEN ... of a CASE.
package com.adventnet.swissqlapi.sql.statement.select;

public class WhenStatement {

    private final WhereExpression whenCondition;
    private final SelectColumn thenStatement;

    public WhenStatement(WhereExpression whenCondition, SelectColumn thenStatement) {
        this.whenCondition = whenCondition;
        this.thenStatement = thenStatement;
    }

    public WhereExpression getWhenCondition() {
        return whenCondition;
    }

    public SelectColumn getThenStatement() {
        return thenStatement;
    }

    @Override
    public String toString() {
        return "WHEN " + whenCondition + " THEN " + thenStatement;
    }
}
