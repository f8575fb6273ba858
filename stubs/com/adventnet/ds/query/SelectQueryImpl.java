// Stand-in for the maker's query framework: the SELECT query the project builds.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

    private List<Table> tables = new ArrayList<>();
    private List<Column> selectColumns = new ArrayList<>();
    private List<Join> joins = new ArrayList<>();
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;
    private Range range;
    private boolean distinct;

    public SelectQueryImpl(Table table) {
        tables.add(table);
    }

    public List<Table> getTableList() {
        return new ArrayList<>(tables);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addSelectColumns(List<Column> columns) {
        selectColumns.addAll(columns);
    }

    public List<Column> getSelectColumns() {
        return new ArrayList<>(selectColumns);
    }

    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
        tables.add(join.getReferencedTable());
    }

    public List<Join> getJoins() {
        return new ArrayList<>(joins);
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public void addSortColumns(List<SortColumn> columns) {
        sortColumns.addAll(columns);
    }

    public List<SortColumn> getSortColumns() {
        return new ArrayList<>(sortColumns);
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    public GroupByClause getGroupByClause() {
        return groupBy;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Range getRange() {
        return range;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public Object clone() {
        SelectQueryImpl copy = new SelectQueryImpl(tables.get(0));
        copy.tables = new ArrayList<>(tables);
        copy.selectColumns = new ArrayList<>(selectColumns);
        copy.joins = new ArrayList<>(joins);
        copy.sortColumns = new ArrayList<>(sortColumns);
        copy.criteria = criteria == null ? null : criteria.clone();
        copy.groupBy = groupBy;
        copy.range = range;
        copy.distinct = distinct;
        return copy;
    }

    @Override
    public String toString() {
        return SQLGenerator.selectSQL(this, null);
    }
}
