// Part of the persistence stand-in: turns the query objects into SQL. With a parameter list, values
// become '?' placeholders added to the list; without one (for display and export) they are written
// as escaped literals.
package com.adventnet.ds.query;

import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.List;

public final class SQLGenerator {

    private SQLGenerator() {
    }

    public static String querySQL(Query query, List<Object> params) {
        if (query instanceof UnionQueryImpl) {
            UnionQueryImpl union = (UnionQueryImpl) query;
            return "(" + querySQL(union.getLeftQuery(), params) + ") UNION " + (union.isRetainDuplicateRows() ? "ALL " : "")
                    + "(" + querySQL(union.getRightQuery(), params) + ")";
        }
        return selectSQL((SelectQuery) query, params);
    }

    public static String selectSQL(SelectQuery query, List<Object> params) {
        return selectSQL(query, params, query.getSelectColumns());
    }

    /** The SELECT of the query with the given select columns in place of its own. */
    public static String selectSQL(SelectQuery query, List<Object> params, List<Column> columns) {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (query.isDistinct()) {
            sb.append("DISTINCT ");
        }
        if (columns.isEmpty()) {
            sb.append("*");
        }
        for (int i = 0; i < columns.size(); i++) {
            Column c = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(columnSQL(c, params));
            if (c.columnAlias != null && !"*".equals(c.getColumnName()) && !c.columnAlias.equals(String.valueOf(c.columnName))) {
                sb.append(" AS \"").append(c.columnAlias).append('"');
            }
        }
        List<Table> tables = query.getTableList();
        sb.append(" FROM ").append(tableSQL(tables.get(0), params));
        for (Join join : query.getJoins()) {
            sb.append(join.getJoinType() == Join.INNER_JOIN ? " INNER JOIN " : " LEFT JOIN ")
                    .append(tableSQL(join.getReferencedTable(), params))
                    .append(" ON ").append(criteriaSQL(join.getJoinCriteria(), params));
        }
        if (query.getCriteria() != null) {
            sb.append(" WHERE ").append(criteriaSQL(query.getCriteria(), params));
        }
        GroupByClause groupBy = query.getGroupByClause();
        if (groupBy != null && !groupBy.getGroupByColumns().isEmpty()) {
            sb.append(" GROUP BY ");
            List<Column> groupColumns = groupBy.getGroupByColumns();
            for (int i = 0; i < groupColumns.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(columnSQL(groupColumns.get(i), params));
            }
        }
        List<SortColumn> sorts = query.getSortColumns();
        for (int i = 0; i < sorts.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(columnSQL(sorts.get(i).getColumn(), params))
                    .append(sorts.get(i).isAscending() ? " ASC" : " DESC");
        }
        Range range = query.getRange();
        if (range != null) {
            sb.append(" LIMIT ").append(range.getNumberOfObjects())
                    .append(" OFFSET ").append(Math.max(range.getStartIndex() - 1, 0));
        }
        return sb.toString();
    }

    private static String tableSQL(Table table, List<Object> params) {
        if (table instanceof DerivedTable) {
            return "(" + querySQL(((DerivedTable) table).getSubQuery(), params) + ") " + table.getTableAlias();
        }
        return table.getTableName().equalsIgnoreCase(table.getTableAlias()) ? table.getTableName()
                : table.getTableName() + " " + table.getTableAlias();
    }

    public static String columnSQL(Column c, List<Object> params) {
        if (c instanceof DerivedColumn) {
            return "(" + selectSQL(((DerivedColumn) c).getSubQuery(), params) + ")";
        }
        if (c.function != null) {
            String inner = columnSQL(c.inner, params);
            return "COUNT".equals(c.function) ? "COUNT(" + inner + ")" : "DISTINCT " + inner;
        }
        return c.tableAlias == null ? c.columnName : c.tableAlias + "." + c.columnName;
    }

    public static String criteriaSQL(Criteria c, List<Object> params) {
        if (!c.isLeaf()) {
            return "(" + criteriaSQL(c.getLeftCriteria(), params) + (c.isAnd() ? " AND " : " OR ")
                    + criteriaSQL(c.getRightCriteria(), params) + ")";
        }
        Object value = c.getValue();
        int comparator = c.getComparator();
        String column = columnSQL(c.getColumn(), params);
        if (value instanceof DerivedColumn) {
            return column + (comparator == Criteria.NOT_IN || comparator == Criteria.NOT_EQUAL ? " NOT IN " : " IN ")
                    + columnSQL((Column) value, params);
        }
        if (value instanceof Column) {
            return column + operator(comparator) + columnSQL((Column) value, params);
        }
        List<Object> list = c.getValueList();
        if (list != null || comparator == Criteria.IN || comparator == Criteria.NOT_IN) {
            if (list == null) {
                list = new java.util.ArrayList<>();
                list.add(value);
            }
            boolean negate = comparator == Criteria.NOT_IN || comparator == Criteria.NOT_EQUAL;
            if (list.isEmpty()) {
                return negate ? "1=1" : "1=0";
            }
            StringBuilder sb = new StringBuilder(caseFold(c, column)).append(negate ? " NOT IN (" : " IN (");
            for (int i = 0; i < list.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(caseFold(c, valueSQL(list.get(i), params)));
            }
            return sb.append(')').toString();
        }
        if (value == null) {
            return column + (comparator == Criteria.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        }
        return caseFold(c, column) + operator(comparator) + caseFold(c, valueSQL(value, params));
    }

    private static String caseFold(Criteria c, String sql) {
        return c.isCaseSensitive() ? sql : "UPPER(" + sql + ")";
    }

    private static String operator(int comparator) {
        switch (comparator) {
            case Criteria.NOT_EQUAL:
                return " <> ";
            case Criteria.GREATER_THAN:
                return " > ";
            default:
                return " = ";
        }
    }

    public static String valueSQL(Object value, List<Object> params) {
        value = UniqueValueHolder.resolve(value);
        if (params != null) {
            params.add(value);
            return "?";
        }
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
