// Stand-in for the maker's query framework: a table column, or a COUNT / DISTINCT over one.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.Objects;

public class Column {

    String tableAlias;
    String columnName;
    String columnAlias;
    String function;
    Column inner;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName);
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    private static Column wrap(String function, Column inner) {
        Column column = new Column(null, null);
        column.function = function;
        column.inner = inner;
        return column;
    }

    public Column count() {
        return wrap("COUNT", this);
    }

    public Column distinct() {
        return wrap("DISTINCT", this);
    }

    /** The column a COUNT or DISTINCT is taken over; null for a plain column. */
    public Column getColumn() {
        return inner;
    }

    public String getTableAlias() {
        return inner != null ? inner.getTableAlias() : tableAlias;
    }

    public String getColumnName() {
        return inner != null ? inner.getColumnName() : columnName;
    }

    public String getColumnAlias() {
        if (columnAlias != null) {
            return columnAlias;
        }
        return inner != null ? inner.getColumnAlias() : columnName;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    String getFunction() {
        return function;
    }

    private ColumnDefinition getDefinition() {
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(getTableAlias());
        return td == null ? null : td.getColumnDefinitionByName(getColumnName());
    }

    /** The column's data type from the table metadata (CHAR, BIGINT, INTEGER, BOOLEAN, ...); null when unknown. */
    public String getDataType() {
        ColumnDefinition cd = getDefinition();
        return cd == null ? null : cd.getDataType();
    }

    /** The column's position in its table (1 for the first column); -1 when unknown. */
    public int getColumnIndex() {
        ColumnDefinition cd = getDefinition();
        return cd == null ? -1 : cd.index();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Column)) {
            return false;
        }
        Column c = (Column) o;
        return Objects.equals(function, c.function) && Objects.equals(inner, c.inner)
                && eq(tableAlias, c.tableAlias) && eq(columnName, c.columnName) && eq(columnAlias, c.columnAlias);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(function, inner, columnName == null ? null : columnName.toUpperCase());
    }

    @Override
    public String toString() {
        if (function != null) {
            return "COUNT".equals(function) ? "COUNT(" + inner + ")" : "DISTINCT " + inner;
        }
        return (tableAlias == null ? "" : tableAlias + ".") + columnName;
    }
}
