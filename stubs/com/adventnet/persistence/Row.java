// Stand-in for the maker's persistence framework: one row of a table, its values typed from the table's
// metadata, with the values it was read with and the columns changed since.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Row implements Cloneable {

    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final String tableName;
    private final String originalTableName;
    private final TableDefinition definition;
    Map<String, Object> values = new LinkedHashMap<>();
    Map<String, Object> originalValues = new LinkedHashMap<>();
    Set<String> changedColumns = new LinkedHashSet<>();
    int operationIndex;
    boolean stored;
    boolean dirty;
    long order;

    /** A new row of the table; a primary key that the database generates holds a UniqueValueHolder. */
    public Row(String tableName) {
        this(tableName, tableName);
        if (definition != null) {
            for (String pk : definition.getPrimaryKey().getColumnList()) {
                ColumnDefinition cd = definition.getColumnDefinitionByName(pk);
                if (cd.isAutoIncrement()) {
                    values.put(cd.getColumnName(), new UniqueValueHolder(definition.getTableName(), cd.getColumnName()));
                }
            }
        }
        operationIndex = INSERT;
        dirty = true;
    }

    Row(String tableAlias, String tableName) {
        this.definition = MetaDataUtil.getTableDefinitionByName(tableName);
        this.originalTableName = definition != null ? definition.getTableName() : tableName;
        this.tableName = tableAlias.equalsIgnoreCase(tableName) ? originalTableName : tableAlias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getOriginalTableName() {
        return originalTableName;
    }

    TableDefinition getDefinition() {
        return definition;
    }

    private String key(String column) {
        if (definition != null) {
            ColumnDefinition cd = definition.getColumnDefinitionByName(column);
            if (cd != null) {
                return cd.getColumnName();
            }
        }
        return column.toUpperCase();
    }

    public Object get(String columnName) {
        return values.get(key(columnName));
    }

    public Long getLong(String columnName) {
        Object value = UniqueValueHolder.resolve(get(columnName));
        return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString());
    }

    public Integer getInt(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
    }

    public String getString(String columnName) {
        Object value = UniqueValueHolder.resolve(get(columnName));
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    public Object getOriginalValue(String columnName) {
        return stored || operationIndex != INSERT ? originalValues.get(key(columnName)) : null;
    }

    public void set(String columnName, Object value) {
        String key = key(columnName);
        Object converted = convert(key, value);
        if (stored && Objects.equals(values.get(key), converted)) {
            return;
        }
        values.put(key, converted);
        changedColumns.add(key);
        dirty = true;
        if (operationIndex != INSERT) {
            operationIndex = UPDATE;
        }
    }

    /** The value in the type of the column: numbers and booleans from strings, text from other values. */
    private Object convert(String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        ColumnDefinition cd = definition == null ? null : definition.getColumnDefinitionByName(key);
        if (cd == null || value instanceof UniqueValueHolder) {
            return value;
        }
        String type = cd.getDataType();
        String text = value.toString();
        try {
            switch (type) {
                case "BIGINT":
                    return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text.trim());
                case "INTEGER":
                    return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text.trim());
                case "BOOLEAN":
                    return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
                case "CHAR":
                case "SCHAR":
                    return text;
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Value " + value + " does not fit " + type + " column " + originalTableName + "." + key);
        }
    }

    public List<String> getPKColumns() {
        return definition == null ? new ArrayList<>() : new ArrayList<>(definition.getPrimaryKey().getColumnList());
    }

    public List<String> getColumns() {
        return definition == null ? new ArrayList<>(values.keySet()) : definition.getColumnNames();
    }

    public int getOperationIndex() {
        return operationIndex;
    }

    /** The positions (from 1) of the columns changed since the row was read or created. */
    public List<Integer> getChangedColumnIndices() {
        List<Integer> indices = new ArrayList<>();
        for (String column : changedColumns) {
            ColumnDefinition cd = definition == null ? null : definition.getColumnDefinitionByName(column);
            if (cd != null) {
                indices.add(cd.index());
            }
        }
        return indices;
    }

    /** The row as JSON, keyed by lower-case column names. */
    public JSONObject getAsJSON() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            json.put(e.getKey().toLowerCase(), e.getValue() == null ? JSONObject.NULL : UniqueValueHolder.resolve(e.getValue()));
        }
        return json;
    }

    boolean hasSamePK(Row other) {
        if (!originalTableName.equalsIgnoreCase(other.originalTableName)) {
            return false;
        }
        List<String> pks = getPKColumns();
        if (pks.isEmpty()) {
            return this == other;
        }
        for (String pk : pks) {
            Object a = get(pk);
            Object b = other.get(pk);
            if (a instanceof UniqueValueHolder || b instanceof UniqueValueHolder ? a != b : !Objects.equals(a, b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Row clone() {
        Row copy = new Row(tableName, originalTableName);
        copy.values = new LinkedHashMap<>(values);
        copy.originalValues = new LinkedHashMap<>(originalValues);
        copy.changedColumns = new LinkedHashSet<>(changedColumns);
        copy.operationIndex = operationIndex;
        copy.stored = stored;
        copy.dirty = dirty;
        copy.order = order;
        return copy;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
