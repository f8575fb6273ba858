// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: one predicate: left side, operator and right
// side. The operator and right side are null when the item is a bare expression; the left side is
// null for EXISTS.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WhereItem {

    private final WhereColumn leftWhereExp;
    private final String operator;
    private final WhereColumn rightWhereExp;

    public WhereItem(WhereColumn leftWhereExp, String operator, WhereColumn rightWhereExp) {
        this.leftWhereExp = leftWhereExp;
        this.operator = operator;
        this.rightWhereExp = rightWhereExp;
    }

    public WhereColumn getLeftWhereExp() {
        return leftWhereExp;
    }

    public WhereColumn getRightWhereExp() {
        return rightWhereExp;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return Stream.of(leftWhereExp, operator, rightWhereExp).filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(" "));
    }
}
