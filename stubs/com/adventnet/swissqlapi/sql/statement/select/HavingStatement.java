// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the HAVING condition.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class HavingStatement {

    private final WhereExpression condition;

    public HavingStatement(WhereExpression condition) {
        this.condition = condition;
    }

    public Vector getHavingItems() {
        return condition.getWhereItems();
    }

    @Override
    public String toString() {
        return condition.toString();
    }
}
