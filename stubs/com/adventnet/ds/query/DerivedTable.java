// Stand-in for the maker's query framework: a sub-query used as a table.
package com.adventnet.ds.query;

public class DerivedTable extends Table {

    private final Query subQuery;

    public DerivedTable(String alias, Query subQuery) {
        super(alias, alias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }
}
