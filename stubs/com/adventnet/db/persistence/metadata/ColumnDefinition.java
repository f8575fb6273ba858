// Stand-in for the maker's metadata: one column of a table, read from the JDBC metadata.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

    private final String tableName;
    private final String columnName;
    private final String dataType;
    private final int index;
    private final int maxLength;
    private final boolean nullable;
    private final boolean autoIncrement;

    public ColumnDefinition(String tableName, String columnName, String dataType, int index, int maxLength,
                            boolean nullable, boolean autoIncrement) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.index = index;
        this.maxLength = maxLength;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    /** CHAR, SCHAR (encrypted text), BIGINT, INTEGER, BOOLEAN, TIMESTAMP, DATE, DOUBLE, DECIMAL or BLOB. */
    public String getDataType() {
        return dataType;
    }

    /** The position of the column in its table, from 1. */
    public int index() {
        return index;
    }

    /** The maximum length of a text column; -1 for other columns. */
    public int getMaxLength() {
        return maxLength;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
