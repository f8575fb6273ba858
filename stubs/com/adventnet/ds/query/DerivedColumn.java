// Stand-in for the maker's query framework: a sub-query used as a column value (IN / NOT IN).
package com.adventnet.ds.query;

public class DerivedColumn extends Column {

    private final SelectQuery subQuery;

    public DerivedColumn(String name, SelectQuery subQuery) {
        super(null, name);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }
}
