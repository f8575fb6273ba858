// Stand-in for the maker's query framework: a join between two tables of a query, on column pairs or
// on a criteria. Type 1 is a left outer join, 2 an inner join.
package com.adventnet.ds.query;

public class Join {

    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final Criteria criteria;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, baseTable, referencedTable, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
                String baseAlias, String referencedAlias, int joinType) {
        this(new Table(baseTable, baseAlias), new Table(referencedTable, referencedAlias), baseColumns, referencedColumns, null, joinType);
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), null, null, criteria, joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this(baseTable, referencedTable, null, null, criteria, joinType);
    }

    private Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, Criteria criteria, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public String getBaseTableName() {
        return baseTable.getTableName();
    }

    public String getReferencedTableName() {
        return referencedTable.getTableName();
    }

    public String getBaseTableAlias() {
        return baseTable.getTableAlias();
    }

    public String getReferencedTableAlias() {
        return referencedTable.getTableAlias();
    }

    Table getReferencedTable() {
        return referencedTable;
    }

    /** The condition joining the two tables, as a criteria over both aliases. */
    public Criteria getJoinCriteria() {
        if (criteria != null) {
            return criteria;
        }
        Criteria c = null;
        for (int i = 0; i < baseColumns.length; i++) {
            Criteria pair = new Criteria(Column.getColumn(getBaseTableAlias(), baseColumns[i]),
                    Column.getColumn(getReferencedTableAlias(), referencedColumns[i]), QueryConstants.EQUAL);
            c = c == null ? pair : c.and(pair);
        }
        return c;
    }

    public int getJoinType() {
        return joinType;
    }
}
