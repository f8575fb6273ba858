// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the SELECT list, its items SelectColumns.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class SelectStatement {

    private final String selectQualifier;
    private final Vector selectItemList;

    /**
     * @param selectQualifier the words between SELECT and the list, such as DISTINCT or TOP 10; "" for none
     */
    public SelectStatement(String selectQualifier, Vector selectItemList) {
        this.selectQualifier = selectQualifier;
        this.selectItemList = selectItemList;
    }

    public Vector getSelectItemList() {
        return selectItemList;
    }

    @Override
    public String toString() {
        return "SELECT " + (selectQualifier.isEmpty() ? "" : selectQualifier + " ") + SelectColumn.join(selectItemList, ", ");
    }
}
