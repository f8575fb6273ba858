// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: a parsed SELECT (also a sub-query). toString() prints
// the SQL back from these classes, so changes made to their lists show in it.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class SelectQueryStatement {

    private final SelectStatement selectStatement;
    private final FromClause fromClause;
    private final WhereExpression whereExpression;
    private final Vector groupByItemList;
    private final HavingStatement havingStatement;
    private final OrderByStatement orderByStatement;
    private final String limitClause;

    public SelectQueryStatement(SelectStatement selectStatement, FromClause fromClause, WhereExpression whereExpression, Vector groupByItemList, HavingStatement havingStatement, OrderByStatement orderByStatement, String limitClause) {
        this.selectStatement = selectStatement;
        this.fromClause = fromClause;
        this.whereExpression = whereExpression;
        this.groupByItemList = groupByItemList;
        this.havingStatement = havingStatement;
        this.orderByStatement = orderByStatement;
        this.limitClause = limitClause;
    }

    public SelectStatement getSelectStatement() {
        return selectStatement;
    }

    public FromClause getFromClause() {
        return fromClause;
    }

    public WhereExpression getWhereExpression() {
        return whereExpression;
    }

    /**
     * The GROUP BY expressions as SelectColumns; empty when there is no GROUP BY.
     */
    public Vector getGroupByItemList() {
        return groupByItemList;
    }

    public HavingStatement getHavingStatement() {
        return havingStatement;
    }

    public OrderByStatement getOrderByStatement() {
        return orderByStatement;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder(selectStatement.toString());
        if (fromClause != null) sql.append(" FROM ").append(fromClause);
        if (whereExpression != null) sql.append(" WHERE ").append(whereExpression);
        if (!groupByItemList.isEmpty()) sql.append(" GROUP BY ").append(SelectColumn.join(groupByItemList, ", "));
        if (havingStatement != null) sql.append(" HAVING ").append(havingStatement);
        if (orderByStatement != null) sql.append(" ORDER BY ").append(orderByStatement);
        if (!limitClause.isEmpty()) sql.append(" ").append(limitClause);
        return sql.toString();
    }
}
