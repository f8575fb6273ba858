// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one side of a predicate, held as tokens like
// SelectColumn.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class WhereColumn {

    private final Vector columnExpression;

    public WhereColumn(Vector columnExpression) {
        this.columnExpression = columnExpression;
    }

    public Vector getColumnExpression() {
        return columnExpression;
    }

    @Override
    public String toString() {
        return SelectColumn.join(columnExpression, " ");
    }
}
