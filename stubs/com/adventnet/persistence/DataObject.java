// Stand-in for the maker's persistence framework: rows of one or more tables, read from the database or
// built by the caller, with the changes made to them until they are written.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;

import java.util.Iterator;
import java.util.List;

public interface DataObject extends Cloneable {

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    boolean containsTable(String tableName);

    boolean isEmpty();

    int size(String tableName);

    List<String> getTableNames();

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Iterator<Row> getRows(String tableName) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

    void set(String tableName, String columnName, Object value) throws DataAccessException;

    void set(String tableName, String columnName, Object value, Criteria criteria) throws DataAccessException;

    DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException;

    void sortRows(String tableName, SortColumn[] sortColumns) throws DataAccessException;

    void merge(DataObject dataObject) throws DataAccessException;

    DataObject diff(DataObject newDataObject) throws DataAccessException;

    List<ActionInfo> getOperations();

    Object clone();
}
