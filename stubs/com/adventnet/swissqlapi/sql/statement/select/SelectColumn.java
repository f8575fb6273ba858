// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one expression held as a list of tokens:
// TableColumn, FunctionCalls, CaseStatement, SelectQueryStatement, SelectColumn and String (operators,
// literals, brackets and any expression kept as its text).
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;
import java.util.stream.Collectors;

public class SelectColumn {

    private final Vector columnExpression;
    private final String aliasName;

    public SelectColumn(Vector columnExpression, String aliasName) {
        this.columnExpression = columnExpression;
        this.aliasName = aliasName;
    }

    public Vector getColumnExpression() {
        return columnExpression;
    }

    static String join(Vector<?> items, String separator) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    @Override
    public String toString() {
        return join(columnExpression, " ") + (aliasName == null ? "" : " AS " + aliasName);
    }
}
