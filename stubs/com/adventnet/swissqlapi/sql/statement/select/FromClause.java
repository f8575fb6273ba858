// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the FROM list, its items FromTables in order
// (the first one, then each joined or comma-separated one).
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class FromClause {

    private final Vector fromItemList;

    public FromClause(Vector fromItemList) {
        this.fromItemList = fromItemList;
    }

    public Vector getFromItemList() {
        return fromItemList;
    }

    @Override
    public String toString() {
        StringBuilder from = new StringBuilder();
        for (Object item : fromItemList) {
            if (from.length() > 0) {
                from.append(item instanceof FromTable && ((FromTable) item).getJoinClause() != null ? " " : ", ");
            }
            from.append(item);
        }
        return from.toString();
    }
}
