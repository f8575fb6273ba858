// Stand-in for the maker's query framework: the rows of a query read one at a time (over a JDBC result).
package com.adventnet.ds.query;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet implements AutoCloseable {

    private final Statement statement;
    private final ResultSet resultSet;
    private final ResultSetMetaData metaData;

    public DataSet(Statement statement, ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        this.metaData = resultSet.getMetaData();
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public int getColumnCount() throws SQLException {
        return metaData.getColumnCount();
    }

    /** The label of the column at the index, counted from 1. */
    public String getColumnName(int index) throws SQLException {
        return metaData.getColumnLabel(index);
    }

    public Object getValue(int index) throws SQLException {
        Object value = resultSet.getObject(index);
        return value instanceof Clob ? resultSet.getString(index) : value;
    }

    public Object getValue(String columnLabel) throws SQLException {
        return getValue(resultSet.findColumn(columnLabel));
    }

    public String getString(int index) throws SQLException {
        return resultSet.getString(index);
    }

    public String getAsString(int index) throws SQLException {
        Object value = getValue(index);
        return value == null ? null : value.toString();
    }

    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
