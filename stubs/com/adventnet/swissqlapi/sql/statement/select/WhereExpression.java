// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: a condition: WhereItems and nested
// WhereExpressions (printed in brackets), joined by AND / OR.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class WhereExpression {

    private final Vector whereItems = new Vector();
    private final Vector<String> operators = new Vector<>();

    public Vector getWhereItems() {
        return whereItems;
    }

    /**
     * Appends a WhereItem or a nested WhereExpression; the operator (AND, OR) joins it to the items
     * before and is not used for the first item.
     */
    public void addWhereItem(String operator, Object whereItem) {
        if (!whereItems.isEmpty()) {
            operators.add(operator);
        }
        whereItems.add(whereItem);
    }

    @Override
    public String toString() {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < whereItems.size(); i++) {
            Object item = whereItems.get(i);
            if (i > 0) where.append(" ").append(operators.get(i - 1)).append(" ");
            where.append(item instanceof WhereExpression ? "(" + item + ")" : item);
        }
        return where.toString();
    }
}
