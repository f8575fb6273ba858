// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one FROM item. The table name is a String
// (quotes kept) or a SelectQueryStatement for a derived table; the join expression holds the ON
// condition as one WhereExpression.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class FromTable {

    private final String joinClause;
    private Object tableName;
    private final String aliasName;
    private final Vector joinExpression;

    /**
     * @param joinClause the join words, such as LEFT JOIN; null for the first item and a comma-separated one
     * @param joinExpression the ON condition, null when there is none
     */
    public FromTable(String joinClause, Object tableName, String aliasName, Vector joinExpression) {
        this.joinClause = joinClause;
        this.tableName = tableName;
        this.aliasName = aliasName;
        this.joinExpression = joinExpression;
    }

    public String getJoinClause() {
        return joinClause;
    }

    public Object getTableName() {
        return tableName;
    }

    public void setTableName(Object tableName) {
        this.tableName = tableName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public Vector getJoinExpression() {
        return joinExpression;
    }

    @Override
    public String toString() {
        return (joinClause == null ? "" : joinClause + " ")
                + (tableName instanceof SelectQueryStatement ? "(" + tableName + ")" : tableName)
                + (aliasName == null ? "" : " " + aliasName)
                + (joinExpression == null ? "" : " ON " + SelectColumn.join(joinExpression, " "));
    }
}
