// Stand-in for the maker's query framework: a SELECT built from tables, joins, columns and criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query, Cloneable {

    List<Table> getTableList();

    void addSelectColumn(Column column);

    void addSelectColumns(List<Column> columns);

    /** A copy of the select columns. */
    List<Column> getSelectColumns();

    void removeSelectColumn(Column column);

    void addJoin(Join join);

    List<Join> getJoins();

    Criteria getCriteria();

    void setCriteria(Criteria criteria);

    void addSortColumn(SortColumn sortColumn);

    void addSortColumns(List<SortColumn> sortColumns);

    List<SortColumn> getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void setRange(Range range);

    Range getRange();

    void setDistinct(boolean distinct);

    boolean isDistinct();

    Object clone();
}
