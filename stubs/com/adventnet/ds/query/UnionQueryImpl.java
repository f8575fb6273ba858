// Stand-in for the maker's query framework: the UNION (or UNION ALL) of two queries.
package com.adventnet.ds.query;

public class UnionQueryImpl implements Query {

    private final Query leftQuery;
    private final Query rightQuery;
    private final boolean retainDuplicates;

    public UnionQueryImpl(Query leftQuery, Query rightQuery, boolean retainDuplicates) {
        this.leftQuery = leftQuery;
        this.rightQuery = rightQuery;
        this.retainDuplicates = retainDuplicates;
    }

    public Query getLeftQuery() {
        return leftQuery;
    }

    public Query getRightQuery() {
        return rightQuery;
    }

    public boolean isRetainDuplicateRows() {
        return retainDuplicates;
    }

    @Override
    public String toString() {
        return SQLGenerator.querySQL(this, null);
    }
}
