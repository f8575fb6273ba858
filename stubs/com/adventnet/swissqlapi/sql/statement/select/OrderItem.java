// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one ORDER BY item.
package com.adventnet.swissqlapi.sql.statement.select;

public class OrderItem {

    private final SelectColumn orderSpecifier;
    private final String order;

    /**
     * @param order what follows the expression, such as " DESC NULLS LAST"; "" for nothing
     */
    public OrderItem(SelectColumn orderSpecifier, String order) {
        this.orderSpecifier = orderSpecifier;
        this.order = order;
    }

    public SelectColumn getOrderSpecifier() {
        return orderSpecifier;
    }

    @Override
    public String toString() {
        return orderSpecifier + order;
    }
}
