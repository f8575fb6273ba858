// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql: a column reference. The table name is the
// qualifier as written (quotes kept), null when the column is not qualified.
package com.adventnet.swissqlapi.sql.statement.select;

public class TableColumn {

    private String tableName;
    private final String columnName;

    public TableColumn(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String toString() {
        return tableName == null ? columnName : tableName + "." + columnName;
    }
}
