// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: the ORDER BY list, its items OrderItems.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class OrderByStatement {

    private final Vector orderItemList;

    public OrderByStatement(Vector orderItemList) {
        this.orderItemList = orderItemList;
    }

    public Vector getOrderItemList() {
        return orderItemList;
    }

    @Override
    public String toString() {
        return SelectColumn.join(orderItemList, ", ");
    }
}
