// Stand-in for the maker's query framework: the GROUP BY columns (copied when given).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

    private final List<Column> groupByColumns;

    public GroupByClause(List<Column> groupByColumns) {
        this.groupByColumns = new ArrayList<>(groupByColumns);
    }

    public List<Column> getGroupByColumns() {
        return groupByColumns;
    }
}
