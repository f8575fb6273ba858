// Stand-in for the maker's persistence framework: the DataObject implementation. Rows are kept per table
// (or alias) in the order they were read or added; the joins they were read with relate rows of different
// tables when a criteria on one table is evaluated for rows of another.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class WritableDataObject implements DataObject {

    private static long sequence;

    /** A join between two tables of the rows: the aliases and the column pairs. */
    static class RowJoin {
        final String leftTable;
        final String rightTable;
        final String[] leftColumns;
        final String[] rightColumns;

        RowJoin(String leftTable, String rightTable, String[] leftColumns, String[] rightColumns) {
            this.leftTable = leftTable;
            this.rightTable = rightTable;
            this.leftColumns = leftColumns;
            this.rightColumns = rightColumns;
        }
    }

    Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    List<Row> deletedRows = new ArrayList<>();
    List<RowJoin> joins = new ArrayList<>();

    private List<Row> list(String tableName) {
        List<Row> rows = tables.get(tableName);
        return rows == null ? Collections.emptyList() : rows;
    }

    void addLoadedRow(Row row) {
        tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
    }

    public void addRow(Row row) {
        synchronized (WritableDataObject.class) {
            row.order = ++sequence;
        }
        tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
    }

    public void updateRow(Row row) throws DataAccessException {
        for (Row existing : list(row.getTableName())) {
            if (existing == row) {
                return;
            }
            if (existing.hasSamePK(row)) {
                for (Map.Entry<String, Object> e : row.values.entrySet()) {
                    existing.set(e.getKey(), e.getValue());
                }
                return;
            }
        }
        throw new DataAccessException("No row of " + row.getTableName() + " with the primary key of " + row);
    }

    public void deleteRow(Row row) {
        List<Row> rows = tables.get(row.getTableName());
        if (rows == null) {
            return;
        }
        for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
            Row existing = it.next();
            if (existing == row || existing.hasSamePK(row)) {
                it.remove();
                existing.operationIndex = Row.DELETE;
                if (existing.stored) {
                    deletedRows.add(existing);
                }
            }
        }
        if (rows.isEmpty()) {
            tables.remove(row.getTableName());
        }
    }

    public void deleteRows(String tableName, Criteria criteria) {
        for (Row row : matching(tableName, criteria)) {
            deleteRow(row);
        }
    }

    public boolean containsTable(String tableName) {
        return !list(tableName).isEmpty();
    }

    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int size(String tableName) {
        return list(tableName).size();
    }

    public List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    public Row getRow(String tableName) {
        List<Row> rows = list(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String tableName, Criteria criteria) {
        List<Row> rows = matching(tableName, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Row getFirstRow(String tableName) {
        return getRow(tableName);
    }

    public Iterator<Row> getRows(String tableName) {
        return new ArrayList<>(list(tableName)).iterator();
    }

    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        return matching(tableName, criteria).iterator();
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public Object getValue(String tableName, String columnName, Criteria criteria) {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    public void set(String tableName, String columnName, Object value) {
        for (Row row : list(tableName)) {
            row.set(columnName, value);
        }
    }

    public void set(String tableName, String columnName, Object value, Criteria criteria) {
        for (Row row : matching(tableName, criteria)) {
            row.set(columnName, value);
        }
    }

    /** The rows of the table that meet the criteria (all rows when it is null). */
    List<Row> matching(String tableName, Criteria criteria) {
        List<Row> result = new ArrayList<>();
        for (Row row : list(tableName)) {
            if (criteria == null || criteria.matches(column -> valuesOf(row, column))) {
                result.add(row);
            }
        }
        return result;
    }

    /** The values a column has for a row: its own value, or those of the rows of the column's table joined to it. */
    private List<Object> valuesOf(Row row, Column column) {
        List<Object> values = new ArrayList<>();
        String table = column.getTableAlias();
        if (table == null || table.equalsIgnoreCase(row.getTableName()) || table.equalsIgnoreCase(row.getOriginalTableName())) {
            values.add(row.get(column.getColumnName()));
            return values;
        }
        for (Row related : relatedRows(row, table)) {
            values.add(related.get(column.getColumnName()));
        }
        return values;
    }

    /** The rows of another table joined to the row. */
    private List<Row> relatedRows(Row row, String otherTable) {
        List<Row> result = new ArrayList<>();
        for (RowJoin join : joins) {
            String[] mine;
            String[] theirs;
            if (join.leftTable.equalsIgnoreCase(row.getTableName()) && join.rightTable.equalsIgnoreCase(otherTable)) {
                mine = join.leftColumns;
                theirs = join.rightColumns;
            } else if (join.rightTable.equalsIgnoreCase(row.getTableName()) && join.leftTable.equalsIgnoreCase(otherTable)) {
                mine = join.rightColumns;
                theirs = join.leftColumns;
            } else {
                continue;
            }
            for (Row other : list(otherTable)) {
                boolean same = true;
                for (int i = 0; i < mine.length && same; i++) {
                    Object a = UniqueValueHolder.resolve(row.get(mine[i]));
                    Object b = UniqueValueHolder.resolve(other.get(theirs[i]));
                    same = a != null && (Objects.equals(a, b) || (a instanceof Number && b instanceof Number
                            && ((Number) a).longValue() == ((Number) b).longValue()));
                }
                if (same && !result.contains(other)) {
                    result.add(other);
                }
            }
        }
        return result;
    }

    /** A new DataObject with copies of the matching rows and of the rows of other tables joined to them. */
    public DataObject getDataObject(String tableName, Criteria criteria) {
        WritableDataObject result = new WritableDataObject();
        result.joins = new ArrayList<>(joins);
        Set<Row> related = new LinkedHashSet<>();
        for (Row row : matching(tableName, criteria)) {
            result.addLoadedRow(row.clone());
            for (String other : tables.keySet()) {
                if (!other.equalsIgnoreCase(tableName)) {
                    related.addAll(relatedRows(row, other));
                }
            }
        }
        for (Row row : related) {
            result.addLoadedRow(row.clone());
        }
        return result;
    }

    public void sortRows(String tableName, SortColumn[] sortColumns) {
        List<Row> rows = tables.get(tableName);
        if (rows == null) {
            return;
        }
        Comparator<Row> comparator = (a, b) -> 0;
        for (SortColumn sort : sortColumns) {
            String column = sort.getColumn().getColumnName();
            Comparator<Row> byColumn = (a, b) -> compareValues(a.get(column), b.get(column));
            comparator = comparator.thenComparing(sort.isAscending() ? byColumn : byColumn.reversed());
        }
        rows.sort(comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
                : a.toString().compareTo(b.toString());
    }

    /** Brings the rows of the other DataObject into this one: a row with the same key takes its values. */
    public void merge(DataObject dataObject) throws DataAccessException {
        WritableDataObject other = (WritableDataObject) dataObject;
        for (List<Row> rows : other.tables.values()) {
            for (Row row : rows) {
                Row existing = null;
                for (Row mine : list(row.getTableName())) {
                    if (mine == row || mine.hasSamePK(row)) {
                        existing = mine;
                        break;
                    }
                }
                if (existing == null) {
                    addLoadedRow(row);
                } else if (existing != row) {
                    for (Map.Entry<String, Object> e : row.values.entrySet()) {
                        existing.set(e.getKey(), e.getValue());
                    }
                }
            }
        }
        for (Row row : other.deletedRows) {
            deleteRow(row);
        }
        for (RowJoin join : other.joins) {
            if (!joins.contains(join)) {
                joins.add(join);
            }
        }
    }

    /**
     * The changes from this DataObject to the new one: rows of the new one that differ from their twin
     * here (read values from this one, current values from the new one), rows only in the new one as
     * added, and rows only in this one as deleted.
     */
    public DataObject diff(DataObject newDataObject) {
        WritableDataObject newer = (WritableDataObject) newDataObject;
        WritableDataObject result = new WritableDataObject();
        for (List<Row> rows : newer.tables.values()) {
            for (Row row : rows) {
                Row old = null;
                for (Row mine : list(row.getTableName())) {
                    if (mine.hasSamePK(row)) {
                        old = mine;
                        break;
                    }
                }
                if (old == null) {
                    Row added = row.clone();
                    added.operationIndex = Row.INSERT;
                    result.addLoadedRow(added);
                } else if (!old.values.equals(row.values)) {
                    Row changed = old.clone();
                    changed.originalValues = new java.util.LinkedHashMap<>(old.values);
                    changed.operationIndex = Row.UPDATE;
                    for (Map.Entry<String, Object> e : row.values.entrySet()) {
                        if (!Objects.equals(old.values.get(e.getKey()), e.getValue())) {
                            changed.values.put(e.getKey(), e.getValue());
                            changed.changedColumns.add(e.getKey());
                        }
                    }
                    result.addLoadedRow(changed);
                }
            }
        }
        for (List<Row> rows : tables.values()) {
            for (Row row : rows) {
                boolean kept = false;
                for (Row newRow : newer.list(row.getTableName())) {
                    kept |= newRow.hasSamePK(row);
                }
                if (!kept) {
                    Row deleted = row.clone();
                    deleted.operationIndex = Row.DELETE;
                    result.deletedRows.add(deleted);
                }
            }
        }
        return result;
    }

    public List<ActionInfo> getOperations() {
        List<ActionInfo> operations = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            for (Row row : rows) {
                if (row.operationIndex == Row.INSERT || row.operationIndex == Row.UPDATE) {
                    operations.add(new ActionInfo(row, row.operationIndex));
                }
            }
        }
        for (Row row : deletedRows) {
            operations.add(new ActionInfo(row, Row.DELETE));
        }
        return operations;
    }

    @Override
    public Object clone() {
        WritableDataObject copy = new WritableDataObject();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            List<Row> rows = new ArrayList<>();
            for (Row row : e.getValue()) {
                rows.add(row.clone());
            }
            copy.tables.put(e.getKey(), rows);
        }
        for (Row row : deletedRows) {
            copy.deletedRows.add(row.clone());
        }
        copy.joins = new ArrayList<>(joins);
        return copy;
    }

    @Override
    public String toString() {
        return tables.toString();
    }
}
