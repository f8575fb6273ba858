// Stand-in for the maker's persistence framework: rows of one or more tables, read from the database or
// built by the caller, with the changes made to them until they are written.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;

import java.util.Iterator;
import java.util.List;

public interface DataObject extends Cloneable {

    void addRow(Row row);

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row);

    void deleteRows(String tableName, Criteria criteria);

    boolean containsTable(String tableName);

    boolean isEmpty();

    int size(String tableName);

    List<String> getTableNames();

    Row getRow(String tableName);

    Row getRow(String tableName, Criteria criteria);

    Row getFirstRow(String tableName);

    Iterator<Row> getRows(String tableName);

    Iterator<Row> getRows(String tableName, Criteria criteria);

    Object getFirstValue(String tableName, String columnName);

    Object getValue(String tableName, String columnName, Criteria criteria);

    void set(String tableName, String columnName, Object value);

    void set(String tableName, String columnName, Object value, Criteria criteria);

    DataObject getDataObject(String tableName, Criteria criteria);

    void sortRows(String tableName, SortColumn[] sortColumns);

    void merge(DataObject dataObject) throws DataAccessException;

    DataObject diff(DataObject newDataObject);

    List<ActionInfo> getOperations();

    Object clone();
}
